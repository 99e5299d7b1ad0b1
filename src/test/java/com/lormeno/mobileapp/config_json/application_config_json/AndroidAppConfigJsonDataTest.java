/*
 * Builds AndroidAppConfigJsonData from a small inline configuration and checks module lookups by
 * id and by type, tab and page fields, and the feature settings. It also checks that a modules
 * value that is not an array leaves no modules. Finally, the shipped raw configuration, saved
 * through AppConfigDataPrefs, can be read back and reaches the modules table.
 */
package com.lormeno.mobileapp.config_json.application_config_json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.database.DatabaseManager;
import com.lormeno.mobileapp.database.tables.ConfigJsonModulesTable;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.FileIOUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidAppConfigJsonDataTest {

	/**
	 * Two modules, one tab pointing at the second module, one page and a feature block; version
	 * 2.5 checks that the value is read as a double.
	 */
	private static final String CONFIG = "{"
			+ "\"modules\":[{\"id\":\"home\",\"mboId\":\"11\",\"dataType\":\"CustomModule\",\"displayName\":\"Home\",\"version\":2.5},"
			+ "{\"id\":\"news\",\"mboId\":\"12\",\"dataType\":\"RSS\",\"configUrl\":\"http://127.0.0.1/c.json\"}],"
			+ "\"tabs\":[{\"id\":\"news\",\"tabDisplayName\":\"News\",\"tabIcon\":\"icon\"}],"
			+ "\"pages\":[{\"pageId\":\"p1\",\"dataType\":\"RESTPage\",\"displayName\":\"Page\",\"configUrl\":\"http://127.0.0.1/p1.json\"}],"
			+ "\"appFeatures\":{\"gimbal\":{\"enabled\":true,\"optInUrl\":\"http://127.0.0.1/optin\",\"mboId\":\"77\"}}}";

	@Test
	public void readsModulesTabsPagesAndFeatures() throws Exception {
		AndroidAppConfigJsonData data = new AndroidAppConfigJsonData(new JSONObject(CONFIG), false);

		// Lookup by id is expected to ignore case: "NEWS" finds the module with id "news".
		assertEquals("12", data.getModuleConfigDataById("NEWS").mboId);
		assertEquals("home", data.getModuleConfigDataByType("CustomModule").id);
		assertEquals(2.5, data.getModuleConfigDataById("home").version, 0.0);
		// A type that no module has gives null rather than an exception.
		assertNull(data.getModuleConfigDataByType("YouTube"));
		assertEquals("News", data.tabsConfigData[0].tabDisplayName);
		assertEquals("http://127.0.0.1/p1.json", data.pagesConfigData[0].configUrl);
		assertEquals("77", data.appFeaturesConfigData.mGimbalConfig.mMboId);
	}

	@Test
	public void malformedModuleListLeavesNoModules() throws Exception {
		// Here modules is a string instead of an array, so parsing leaves modulesConfigData null
		// and every id lookup returns null.
		AndroidAppConfigJsonData data = new AndroidAppConfigJsonData(new JSONObject("{\"modules\":\"none\"}"), false);

		assertNull(data.modulesConfigData);
		assertNull(data.getModuleConfigDataById("home"));
	}

	@Test
	public void shippedConfigurationReachesTheModulesTable() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The database is initialized before saving, because the save must also fill
		// ConfigJsonModulesTable, which is read at the end.
		DatabaseManager.initialize(context, null); // as SmartApplication.onCreate does
		String json = FileIOUtils.readTextFileFromInputStream(context.getResources().openRawResource(R.raw.android_app_config));
		AppConfigDataPrefs prefs = AppConfigDataPrefs.getInstance(context);
		prefs.saveAppConfigJsonToPrefs(json);

		assertEquals("Settings", prefs.getModuleConfigDataFromPrefsById("settings").dataType);
		assertNotNull(prefs.getTabArrConfigDataFromPrefs());
		// The home screen module id is read from the table, and the shipped configuration's home
		// screen module is expected to be "home".
		assertEquals("home", ConfigJsonModulesTable.getInstance(context).getHsModuleId());
	}
}
