package com.lormeno.mobileapp;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.BackendServer;

/** The backend stand-in on a free loopback port, serving a temporary data folder for one test. */
public class TestBackend extends ExternalResource {

	private final TemporaryFolder mFolder = new TemporaryFolder();

	private BackendServer mServer;

	@Override
	protected void before() throws Throwable {
		// The folder must exist before the server takes it as its root. Port 0 asks for any free
		// port.
		mFolder.create();
		mServer = new BackendServer(0, mFolder.getRoot());
	}

	@Override
	protected void after() {
		// The server stops before the folder it serves is deleted.
		mServer.stop();
		mFolder.delete();
	}

	public File getFolder() {
		return mFolder.getRoot();
	}

	public String getUrl() {
		return mServer.getUrl();
	}

	/** Puts a file, in folders of its own if its name has them, into the served folder. */
	public void write(String name, String text) throws IOException {
		File file = new File(getFolder(), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** What the server kept of the first POST it was sent. */
	public String firstPost() throws IOException {
		// Fails unless a posts folder holds at least one file. The listFiles order decides which
		// file counts as first.
		return new String(Files.readAllBytes(new File(getFolder(), "posts").listFiles()[0].toPath()), StandardCharsets.UTF_8);
	}
}
