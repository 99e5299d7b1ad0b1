/*
 * Exercises two pieces of list code directly. ListXmlParser turns cached RSS XML into
 * ContentValues through a minimal ConfigJsonDCMData, and SmartBookmarks toggles bookmarks keyed by
 * module id and item id.
 */
package com.lormeno.mobileapp.modules.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.TestApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.SmartBookmarks;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.content_xml.CacheXmlFile;
import com.lormeno.mobileapp.content_xml.ListXmlParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The rules under the list modules: reading a feed's items, and bookmarking them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class ListRulesTest {

	private static ArrayList<ContentValues> parse(String xml) throws Exception {
		// The config names only the item XPath, the guid XPath and one title field, so each parsed
		// item carries the title column.
		ConfigJsonDCMData config = new ConfigJsonDCMData(new JSONObject(("{'content_item_meta':{'contentItemXPath':'/rss/channel/item',"
				+ "'guid':'/rss/channel/item/guid'},'fields':[{'col_name':'title','code':'/rss/channel/item/title','datatype':'text'}]}")
				.replace('\'', '"')), false);
		// The XML is stored in a CacheXmlFile first, because the parser reads from that file and
		// not from a string.
		CacheXmlFile file = new CacheXmlFile(RuntimeEnvironment.getApplication(), null, null);
		file.storeCacheXml(xml);
		return new ListXmlParser(config).parseXmlContentData(file, true, config.contentItemMeta.mContentItemXPath);
	}

	@Test
	public void feedItemsAreReadAndAMalformedFeedGivesNone() throws Exception {
		ArrayList<ContentValues> items = parse("<rss><channel><item><guid>a</guid><title>One</title></item>"
				+ "<item><guid>b</guid><title>Two</title></item></channel></rss>");
		assertEquals(2, items.size());
		assertEquals("Two", items.get(1).getAsString("title"));

		// This feed leaves a title unclosed. The test accepts either a null or an empty result.
		ArrayList<ContentValues> broken = parse("<rss><channel><item><guid>a</guid><title>One</item></channel>");
		assertTrue(broken == null || broken.isEmpty());
	}

	@Test
	public void bookmarkTogglesPerModuleAndAGroupIsDeletedWhole() throws Exception {
		// Passing null to configure is enough here, since the activity only serves as the context
		// for SmartBookmarks.
		AppTestSupport.configure(null);
		SmartModuleActivity activity = AppTestSupport.start();
		SmartBookmarks bookmarks = new SmartBookmarks(activity);

		// Each press toggles one module and item pair. The same item id under m2 stays
		// unbookmarked, and a second press on g1 removes it.
		bookmarks.onBookmarkPressed("m1", "g1");
		bookmarks.onBookmarkPressed("m1", "g2");
		assertTrue(bookmarks.isBookmarked("m1", "g1"));
		assertFalse(bookmarks.isBookmarked("m2", "g1"));

		bookmarks.onBookmarkPressed("m1", "g1");
		assertFalse(bookmarks.isBookmarked("m1", "g1"));

		// deleteGroup drops every bookmark of m1. Since g1 was already toggled off, the store is
		// empty afterwards.
		bookmarks.deleteGroup("m1");
		assertFalse(bookmarks.isBookmarked("m1", "g2"));
		assertTrue(bookmarks.isBookmarksEmpty());
	}
}
