/*
 * Checks the applet module end to end. A zip holding one index.html is written to the backend
 * folder, and the config points sourceZipURL at it with version 1. Tapping Play must then leave a
 * WebView showing that page from a local file, with a JavaScript interface named MOST added.
 */
package com.lormeno.mobileapp.modules.webapplet;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.TestApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.TestBackend;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class WebAppletTest {

	@Rule
	public TestBackend mBackend = new TestBackend();

	@Test
	public void appletIsDownloadedUnzippedAndShownWithItsBridge() throws Exception {
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(mBackend.getFolder(), "applet.zip")));
		zip.putNextEntry(new ZipEntry("index.html"));
		zip.write("<html><body>Applet</body></html>".getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		// Closing writes the zip's central directory; without it the archive the app downloads
		// cannot be read.
		zip.close();
		mBackend.write("config_7001.json", "{\"sharableFields\":{},\"sourceZipURL\":\""
				+ mBackend.getUrl() + "applet.zip\",\"sourceZipVersion\":1}");
		JSONObject config = AppTestSupport.shippedConfig();
		AppTestSupport.addModuleWithButton(config, new JSONObject().put("id", "applet").put("mboId", "7001")
				.put("dataType", "Applet").put("displayName", "Applet").put("configUrl", mBackend.getUrl() + "config_7001.json"), "Play");
		AppTestSupport.configure(config);
		SmartModuleActivity activity = AppTestSupport.start();

		AppTestSupport.clickText(activity, "Play");

		assertTrue(AppTestSupport.currentModule(activity) instanceof WebAppletModule);
		WebView webView = (WebView) activity.findViewById(R.id.generic_webpage);
		String url = Shadows.shadowOf(webView).getLastLoadedUrl();
		// The loaded path ends in the mboId, 7001, followed by the entry name, so the archive was
		// unpacked under applets/7001.
		assertTrue(url, url.endsWith("/applets/7001/index.html"));
		// Removing the file scheme leaves a filesystem path, and it must point at an existing
		// file.
		assertTrue(new File(url.replace("file://", "")).isFile());
		assertNotNull(Shadows.shadowOf(webView).getJavascriptInterface("MOST"));
	}
}
