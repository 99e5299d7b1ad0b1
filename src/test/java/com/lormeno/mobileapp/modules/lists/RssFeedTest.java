/*
 * Runs the RSS list module and the Bookmarks module end to end under Robolectric. startWithFeed
 * writes a two-item feed and a module config to the test backend and adds a "News" module reading
 * that feed to the app config passed in. It then starts the app and opens News. The tests open an
 * item, bookmark it, and find it again through a "Saved" bookmarks module. startWithFeed calls
 * configure itself, so any extra module must be added to the config before it is called.
 */
package com.lormeno.mobileapp.modules.lists;

import static org.junit.Assert.assertTrue;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.TestApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.modules.lists.rssfeed.RssFeedModule;
import com.lormeno.mobileapp.TestBackend;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class RssFeedTest {

	@Rule
	public TestBackend mBackend = new TestBackend();

	/**
	 * Swaps single quotes for double quotes so the XML and JSON can be written inline. Text
	 * written this way cannot contain an apostrophe.
	 */
	private void write(String name, String text) throws Exception {
		mBackend.write(name, text.replace('\'', '"'));
	}

	private SmartModuleActivity startWithFeed(JSONObject config) throws Exception {
		// Each item has a guid, which the config names as the item's id, plus a title for the list
		// and a description for the detail view.
		write("feed.xml", "<?xml version='1.0'?><rss><channel><title>News</title>"
				+ "<item><guid>n1</guid><title>Rain tomorrow</title><description>Bring an umbrella</description></item>"
				+ "<item><guid>n2</guid><title>Sun on Sunday</title><description>Go out</description></item>"
				+ "</channel></rss>");
		// This template is filled with String.format: first the column, then the y position. The
		// list view shows title and the detail view shows description.
		String label = "{'base':{'datatype':'TextLabel','col_name':'%s'},'theme':{'positionX':0.05,'positionY':%s,'width':0.9,'height':0.3,'colorText':'#000000','textSize':14}}";
		// The detail view also gets a btn_bookmark button whose displayText "Bookmark" is what the
		// bookmark test clicks.
		write("config_9001.json", "{'sourceURL':'" + mBackend.getUrl() + "feed.xml','sharableFields':{},"
				+ "'content_item_meta':{'contentItemXPath':'/rss/channel/item','guid':'/rss/channel/item/guid'},"
				+ "'fields':[{'col_name':'title','code':'/rss/channel/item/title','datatype':'text'},"
				+ "{'col_name':'description','code':'/rss/channel/item/description','datatype':'text'}],"
				+ "'views':{'listView':{'theme':{'rowHeight':40,'colorBg':'#FFFFFF'},'children':[" + String.format(label, "title", "0.1") + "]},"
				+ "'detailView':{'theme':{'colorBg':'#FFFFFF','height':1},'children':[" + String.format(label, "description", "0.1")
				+ ",{'base':{'datatype':'btn_bookmark','displayText':'Bookmark'},'theme':{'positionX':0.05,'positionY':0.5,'width':0.9,'height':0.1,'buttonType':'text'}}]}}}");
		// The module is added to the config the caller supplies, so modules the caller added
		// earlier stay in place.
		AppTestSupport.addModuleWithButton(config, new JSONObject().put("id", "news").put("mboId", "9001")
				.put("dataType", "RSS").put("displayName", "News").put("configUrl", mBackend.getUrl() + "config_9001.json"), "News");
		AppTestSupport.configure(config);
		SmartModuleActivity activity = AppTestSupport.start();
		AppTestSupport.clickText(activity, "News");
		return activity;
	}

	@Test
	public void feedIsFetchedListedAndAnItemOpens() throws Exception {
		SmartModuleActivity activity = startWithFeed(AppTestSupport.shippedConfig());

		// The RSS data type is expected to open an RssFeedModule that lists both feed titles.
		assertTrue(AppTestSupport.currentModule(activity) instanceof RssFeedModule);
		assertTrue(AppTestSupport.texts(activity).toString(), AppTestSupport.texts(activity).contains("Sun on Sunday"));

		AppTestSupport.clickText(activity, "Sun on Sunday");
		assertTrue(AppTestSupport.texts(activity).toString(), AppTestSupport.texts(activity).contains("Go out"));
	}

	@Test
	public void bookmarkedItemIsListedInTheBookmarksAndOpens() throws Exception {
		// The Saved module has no configUrl and is added before startWithFeed configures the app,
		// so its button is on the home screen.
		JSONObject config = AppTestSupport.shippedConfig();
		AppTestSupport.addModuleWithButton(config, new JSONObject().put("id", "saved").put("mboId", "9101")
				.put("dataType", "Bookmarks").put("displayName", "Saved"), "Saved");
		SmartModuleActivity activity = startWithFeed(config);
		AppTestSupport.clickText(activity, "Sun on Sunday");
		// Bookmarking happens on the detail view. Two back presses return through the list to the
		// home screen before Saved is opened.
		AppTestSupport.clickText(activity, "Bookmark");

		activity.onBackPressed();
		AppTestSupport.idle();
		activity.onBackPressed();
		AppTestSupport.idle();
		AppTestSupport.clickText(activity, "Saved");
		// The bookmarks list is expected to show the module's display name and the bookmarked
		// title. Opening the title must reach the same detail text as opening it from the feed.
		assertTrue(AppTestSupport.texts(activity).toString(), AppTestSupport.texts(activity).containsAll(Arrays.asList("News", "Sun on Sunday")));

		AppTestSupport.clickText(activity, "Sun on Sunday");
		assertTrue(AppTestSupport.texts(activity).toString(), AppTestSupport.texts(activity).contains("Go out"));
	}
}
