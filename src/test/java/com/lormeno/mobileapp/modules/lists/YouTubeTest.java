/*
 * Runs the app under Robolectric with a YouTube-type module whose channel feed, config and video
 * link all point at the TestBackend rule's URL. The test walks from the home button to the feed
 * list, then the entry detail, then the video button, in that order. It checks that the last tap
 * starts an activity whose data is the video link taken from the feed entry.
 */
package com.lormeno.mobileapp.modules.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.TestApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.modules.lists.socialmedia.YouTubeModule;
import com.lormeno.mobileapp.ui.views.ExternalButtonComponent;
import com.lormeno.mobileapp.TestBackend;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class YouTubeTest {

	@Rule
	public TestBackend mBackend = new TestBackend();

	/**
	 * Writes a backend file after turning every single quote into a double quote, so JSON and XML
	 * can be typed without escapes. For example {'a':1} is stored as {"a":1}, which means text
	 * values here cannot hold an apostrophe.
	 */
	private void write(String name, String text) throws Exception {
		mBackend.write(name, text.replace('\'', '"'));
	}

	@Test
	public void channelFeedIsListedAndAVideoPlays() throws Exception {
		// This is a static field and is set before the app starts. Together with sourceURL 'chan1'
		// it has to reach the users/chan1/uploads file written next, so the three must change
		// together.
		YouTubeModule.UPLOAD_URL = mBackend.getUrl() + "users/"; // the channel feeds' server
		String video = mBackend.getUrl() + "v/1.mp4";
		write("users/chan1/uploads", "<?xml version='1.0'?><feed><entry><id>v1</id><title>First steps</title><link>" + video
				+ "</link></entry></feed>");
		// String.format fills in datatype, column name and positionY. The list row shows the title
		// column as a TextLabel, and the detail view shows the link column as url_video.
		String label = "{'base':{'datatype':'%s','col_name':'%s'},'theme':{'positionX':0.05,'positionY':%s,'width':0.9,'height':0.3,'buttonType':'text','colorText':'#000000'}}";
		write("config_9201.json", "{'sourceURL':'chan1','sharableFields':{},"
				+ "'content_item_meta':{'contentItemXPath':'/feed/entry','guid':'/feed/entry/id'},"
				+ "'fields':[{'col_name':'title','code':'/feed/entry/title','datatype':'text'},{'col_name':'link','code':'/feed/entry/link','datatype':'text'}],"
				+ "'views':{'listView':{'theme':{'rowHeight':40},'children':[" + String.format(label, "TextLabel", "title", "0.1") + "]},"
				+ "'detailView':{'theme':{'height':1},'children':[" + String.format(label, "url_video", "link", "0.1") + "]}}}");
		JSONObject config = AppTestSupport.shippedConfig();
		AppTestSupport.addModuleWithButton(config, new JSONObject().put("id", "videos").put("mboId", "9201")
				.put("dataType", "YouTube").put("displayName", "Videos").put("configUrl", mBackend.getUrl() + "config_9201.json"), "Videos");
		AppTestSupport.configure(config);
		SmartModuleActivity activity = AppTestSupport.start();

		AppTestSupport.clickText(activity, "Videos");
		assertTrue(AppTestSupport.currentModule(activity) instanceof YouTubeModule);
		AppTestSupport.clickText(activity, "First steps");
		// The detail view has a single child, the url_video view, so the first
		// ExternalButtonComponent found is taken as the video button.
		AppTestSupport.tap(activity, AppTestSupport.views(activity, ExternalButtonComponent.class).get(0));

		// The intent started by the tap must carry as its data exactly the URL written in the
		// feed's link element.
		Intent play = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.parse(video), play.getData());
	}
}
