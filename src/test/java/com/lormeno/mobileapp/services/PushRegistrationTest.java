/*
 * Starts the app with a config that points push registration and the cellforce device registration
 * at the test backend, then reads back what the backend kept from each post. The JSON edits must
 * be made before configure and start, because start is the step expected to register.
 */
package com.lormeno.mobileapp.services;

import static org.junit.Assert.assertTrue;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.TestApplication;
import com.lormeno.mobileapp.TestBackend;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The app registers for push messages at its start; the token goes to the backend and to Cellforce. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class PushRegistrationTest {

	@Rule
	public TestBackend mBackend = new TestBackend();

	/**
	 * Joins, as UTF-8, every file under the backend's posts folder whose name starts with prefix.
	 * A missing folder makes listFiles return null, which yields an empty string, so the
	 * assertions fail with a message rather than a NullPointerException.
	 */
	private String kept(String prefix) throws Exception {
		File[] posts = new File(mBackend.getFolder(), "posts").listFiles();
		StringBuilder text = new StringBuilder();
		for (File post : posts == null ? new File[0] : posts) {
			if (post.getName().startsWith(prefix)) {
				text.append(new String(Files.readAllBytes(post.toPath()), StandardCharsets.UTF_8));
			}
		}
		return text.toString();
	}

	@Test
	public void tokenIsRegisteredWithTheBackendAndCellforce() throws Exception {
		JSONObject config = AppTestSupport.shippedConfig();
		config.getJSONObject("application").getJSONObject("configuration").put("gcmSenderID", "12345")
				.put("backOfficeGCMRegistrationURL", mBackend.getUrl() + "push/register");
		config.getJSONObject("appFeatures").put("cellforce", new JSONObject().put("enabled", true).put("apiKey", "cf-key")
				.put("deviceRegistrationURL", mBackend.getUrl() + "cellforce/register")
				.put("customTargetListURL", mBackend.getUrl() + "cellforce/targets")
				.put("customLocationURL", mBackend.getUrl() + "cellforce/location"));
		AppTestSupport.configure(config);

		AppTestSupport.start();

		String push = kept("push-register");
		// The collected text doubles as the assertion message, so a failure shows what was
		// actually posted.
		assertTrue(push, push.contains("\"deviceId\""));
		String cellforce = kept("cellforce-cellforce-register");
		// Both the pushtoken key and an add action must appear, either in one post or across
		// several, since kept joins them.
		assertTrue(cellforce, cellforce.contains("\"pushtoken\"") && cellforce.contains("\"action\":\"add\""));
	}
}
