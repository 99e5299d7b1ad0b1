package com.lormeno.mobileapp.modules.webapplet;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.TestApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class WebAppletTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private BackendServer mBackend;

	@After
	public void tearDown() {
		mBackend.stop();
	}

	@Test
	public void appletIsDownloadedUnzippedAndShownWithItsBridge() throws Exception {
		mBackend = new BackendServer(0, mFolder.getRoot());
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(mFolder.getRoot(), "applet.zip")));
		zip.putNextEntry(new ZipEntry("index.html"));
		zip.write("<html><body>Applet</body></html>".getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		Files.write(new File(mFolder.getRoot(), "config_7001.json").toPath(), ("{\"sharableFields\":{},\"sourceZipURL\":\""
				+ mBackend.getUrl() + "applet.zip\",\"sourceZipVersion\":1}").getBytes(StandardCharsets.UTF_8));
		JSONObject config = AppTestSupport.shippedConfig();
		AppTestSupport.addModuleWithButton(config, new JSONObject().put("id", "applet").put("mboId", "7001")
				.put("dataType", "Applet").put("displayName", "Applet").put("configUrl", mBackend.getUrl() + "config_7001.json"), "Play");
		AppTestSupport.configure(config);
		SmartModuleActivity activity = AppTestSupport.start();

		AppTestSupport.clickText(activity, "Play");

		assertTrue(AppTestSupport.currentModule(activity) instanceof WebAppletModule);
		WebView webView = (WebView) activity.findViewById(R.id.generic_webpage);
		String url = Shadows.shadowOf(webView).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/applets/7001/index.html"));
		assertTrue(new File(url.replace("file://", "")).isFile());
		assertNotNull(Shadows.shadowOf(webView).getJavascriptInterface("MOST"));
	}
}
