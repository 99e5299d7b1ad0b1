/*
 * Opens the built-in Settings module from the home screen, with one extra module added straight to
 * the config's modules array without a home button or configUrl. One test sets the feed refresh
 * list preference through the SettingsFragment and reads it back through SettingsPrefs. The other
 * taps the Registration entry while no registration exists and checks that the screen stays on
 * Settings.
 */
package com.lormeno.mobileapp.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.ListPreference;
import android.support.v4.app.Fragment;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.TestApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.preferences.SettingsPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class SettingsTest {

	@Test
	public void feedRefreshSettingIsKeptAndReadBack() throws Exception {
		JSONObject config = AppTestSupport.shippedConfig();
		config.getJSONArray("modules").put(new JSONObject().put("id", "news").put("mboId", "4001")
				.put("dataType", "RSS").put("displayName", "News"));
		AppTestSupport.configure(config);
		SmartModuleActivity activity = AppTestSupport.start();

		AppTestSupport.clickText(activity, "Settings");
		assertTrue(AppTestSupport.currentModule(activity) instanceof SettingsModule);
		assertTrue(AppTestSupport.texts(activity).contains("Refresh feeds"));

		SettingsFragment settings = null;
		// Keeps the last SettingsFragment found in the fragment manager. If there is none,
		// settings stays null and the findPreference call fails.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof SettingsFragment) {
				settings = (SettingsFragment) f;
			}
		}
		ListPreference refresh = (ListPreference) settings.findPreference(activity.getString(R.string.key_settings_auto_refresh_interval));
		// ListPreference.setValue also persists the string, and getAutoRefreshIntervalMillis must
		// return the same number, 900000, as a long.
		refresh.setValue("900000");

		assertEquals(900000L, SettingsPrefs.getAutoRefreshIntervalMillis(activity));
	}

	@Test
	public void registrationEntryDoesNothingBeforeARegistration() throws Exception {
		JSONObject config = AppTestSupport.shippedConfig();
		config.getJSONArray("modules").put(new JSONObject().put("id", "register").put("mboId", "3001")
				.put("dataType", "Registration").put("displayName", "Register"));
		AppTestSupport.configure(config);
		SmartModuleActivity activity = AppTestSupport.start();
		AppTestSupport.clickText(activity, "Settings");

		// With only a bare Registration module and no registration saved, this tap must leave the
		// current module unchanged.
		AppTestSupport.clickText(activity, "Registration");

		assertTrue(AppTestSupport.currentModule(activity) instanceof SettingsModule);
		assertTrue(AppTestSupport.texts(activity).toString(), AppTestSupport.texts(activity).contains("Registration"));
	}
}
