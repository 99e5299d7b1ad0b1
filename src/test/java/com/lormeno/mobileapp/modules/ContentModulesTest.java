/*
 * Drives content modules from the home screen. The Menu button opens a menu list whose About row
 * opens a custom text page loaded from a bundled asset. A CustomNative module finds its fragment
 * class through an asset added at run time, and the back key returns home. A carousel button on
 * the home screen shows rows fetched from an XML feed through a FlexModule configuration served by
 * the test backend.
 */
package com.lormeno.mobileapp.modules;

import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.TestApplication;
import com.lormeno.mobileapp.TestBackend;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.modules.customtext.CustomTextModule;
import com.lormeno.mobileapp.modules.lists.menulist.MenuListModule;
import com.lormeno.mobileapp.utilities.FileIOUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class ContentModulesTest {

	@Rule
	public TestBackend mBackend = new TestBackend();

	@Test
	public void homeScreenButtonOpensTheMenuListWhoseRowOpensItsModule() throws Exception {
		AppTestSupport.configure(null);
		SmartModuleActivity activity = AppTestSupport.start();

		AppTestSupport.clickText(activity, "Menu");
		assertTrue(AppTestSupport.currentModule(activity) instanceof MenuListModule);
		AppTestSupport.clickText(activity, "About");
		assertTrue(AppTestSupport.currentModule(activity) instanceof CustomTextModule);
		String page = Shadows.shadowOf(AppTestSupport.views(activity, WebView.class).get(0)).getLastLoadedUrl();
		String shipped = FileIOUtils.readTextFileFromInputStream(activity.getAssets().open(page.replace("file:///android_asset/", "")));
		assertTrue(shipped, shipped.contains("Lormeno"));
	}

	@Test
	public void customNativeModuleOpensAndTheBackKeyReturnsHome() throws Exception {
		JSONObject config = AppTestSupport.shippedConfig();
		// The button's text, Native, is the text that clickText taps below.
		AppTestSupport.addModuleWithButton(config, new JSONObject().put("id", "native").put("mboId", "9601")
				.put("dataType", "CustomNative").put("displayName", "Native"), "Native");
		AppTestSupport.configure(config);
		SmartModuleActivity activity = AppTestSupport.start();
		// the app's asset naming the module's class, in an asset path of the test's own
		File assets = new File(mBackend.getFolder(), "cna.zip");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(assets));
		// The entry name ends in 9601, the same mboId as the module added above.
		zip.putNextEntry(new ZipEntry("assets/cna_config_9601.json"));
		zip.write("{'FragmentClassName':'com.lormeno.mobileapp.modules.customnative.CustomNativeModule','greeting':'Hello'}".getBytes("UTF-8"));
		zip.close();
		// The asset path is added after start but before the click, so the asset exists when the
		// module is opened.
		activity.getAssets().addAssetPath(assets.getPath());

		AppTestSupport.clickText(activity, "Native");
		assertTrue(String.valueOf(AppTestSupport.currentModule(activity)),
				AppTestSupport.currentModule(activity) instanceof com.lormeno.mobileapp.modules.customnative.CustomNativeModule);
		// The json_config argument carries the asset's content, which is checked by its greeting
		// value.
		String json = AppTestSupport.currentModule(activity).getArguments().getString("json_config");
		assertTrue(json, json != null && json.contains("Hello"));

		// A KEYCODE_BACK down event is sent to the activity directly, and idle() lets the
		// resulting change finish before the module is checked.
		activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		AppTestSupport.idle();
		assertTrue(String.valueOf(AppTestSupport.currentModule(activity)),
				AppTestSupport.currentModule(activity) instanceof com.lormeno.mobileapp.modules.hs.HomeScreenModule);
	}

	@Test
	public void carouselOnTheHomeScreenShowsTheItemsOfItsModule() throws Exception {
		// The feed has two items, with guids d1 and d2, and each item's name is the text the rows
		// should show.
		mBackend.write("deals.xml", "<?xml version='1.0'?><items><item><guid>d1</guid><name>Two for one</name></item>"
				+ "<item><guid>d2</guid><name>Half price</name></item></items>");
		// A text label bound to the name column, used in both the list view and the carousel view.
		String label = "{'base':{'datatype':'TextLabel','col_name':'name'},'theme':{'positionX':0.05,'positionY':0.1,'width':0.9,'height':0.5,'colorText':'#000000'}}";
		// The feed URL is deals.xml; contentItemXPath picks out each item, and the guid and the
		// name field are mapped from it by XPath.
		mBackend.write("config_9701.json", ("{'rootView':'listView','LastContentUpdate':1765400000,'sharableFields':{},'dcmOptions':{'dcmType':'StandardList','isList':1,"
				+ "'retrieve':{'url':'" + mBackend.getUrl() + "deals.xml'},'create':{},'update':{},'delete':{}},'content_item_meta':{'contentItemXPath':'/items/item','guid':'/items/item/guid'},"
				+ "'fields':[{'col_name':'name','code':'/items/item/name','datatype':'text'}],'views':{'listView':{'theme':{'rowHeight':40},'children':[" + label + "]},"
				+ "'carouselView':{'base':{'itemCount':5},'theme':{'colorBg':'#FFFFFF'},'children':[" + label + "]}}}").replace('\'', '"'));
		JSONObject config = AppTestSupport.shippedConfig();
		config.getJSONArray("modules").put(new JSONObject().put("id", "deals").put("mboId", "9701").put("dataType", "FlexModule")
				.put("displayName", "Deals").put("configUrl", mBackend.getUrl() + "config_9701.json"));
		// The home button uses lower-case mboid and configurl keys, unlike the module entry, and
		// its id and mboid match the module added above.
		AppTestSupport.addHomeButton(config, "", "ToolCarousel", new JSONObject().put("id", "deals").put("mboid", "9701")
				.put("configurl", mBackend.getUrl() + "config_9701.json"));
		AppTestSupport.configure(config);

		SmartModuleActivity activity = AppTestSupport.start();

		// The first item's name must be among the screen's texts straight after start, so the
		// carousel has to load during launch.
		assertTrue(AppTestSupport.texts(activity).toString(), AppTestSupport.texts(activity).contains("Two for one"));
	}
}
