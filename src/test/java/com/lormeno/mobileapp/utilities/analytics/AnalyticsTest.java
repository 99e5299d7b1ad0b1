/*
 * Configures one Countly analytics agent whose host is the test backend. It checks that launching
 * the app leads to a post the backend keeps under a name starting with "analytics".
 */
package com.lormeno.mobileapp.utilities.analytics;

import static org.junit.Assert.assertTrue;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.TestApplication;
import com.lormeno.mobileapp.TestBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class AnalyticsTest {

	@Rule
	public TestBackend mBackend = new TestBackend();

	@Test
	public void appLaunchReachesTheConfiguredCountlyServer() throws Exception {
		JSONObject config = AppTestSupport.shippedConfig();
		// replaceAll strips a single trailing slash from the backend URL before it becomes
		// hostUrl.
		config.getJSONObject("application").getJSONObject("configuration").put("analytics", new JSONObject()
				.put("analyticsEnabled", true).put("analyticsAgents", new JSONArray().put(new JSONObject()
						.put("agentName", "Countly").put("apiKey", "app-key").put("hostUrl", mBackend.getUrl().replaceAll("/$", "")))));
		AppTestSupport.configure(config);

		AppTestSupport.start();

		File posts = new File(mBackend.getFolder(), "posts");
		// Polls for up to 100 rounds of 100 ms, about ten seconds, and stops as soon as the posts
		// folder exists and holds any file; idle is called each round.
		for (int i = 0; i < 100 && !(posts.isDirectory() && posts.list().length > 0); i++) {
			Thread.sleep(100); // Countly sends from a thread of its own
			AppTestSupport.idle();
		}
		// Only the first name in the listing is checked.
		assertTrue(posts.isDirectory() && posts.list()[0].startsWith("analytics"));
	}
}
