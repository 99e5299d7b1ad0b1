package com.lormeno.mobileapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.TestApplication;
import com.lormeno.mobileapp.modules.hs.HomeScreenModule;
import com.lormeno.mobileapp.modules.settings.SettingsModule;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class AppStartTest {

	@Test
	public void startReachesTheHomeScreen() throws Exception {
		AppTestSupport.configure(null);
		SmartModuleActivity activity = AppTestSupport.start();

		assertTrue(AppTestSupport.currentModule(activity) instanceof HomeScreenModule);
		assertTrue(AppTestSupport.texts(activity).contains("About")); // a button of the home screen
	}

	@Test
	public void bottomTabOpensItsModule() throws Exception {
		AppTestSupport.configure(null);
		SmartModuleActivity activity = AppTestSupport.start();

		BottomNavigationView tabs = (BottomNavigationView) activity.findViewById(R.id.bottom_nav_view);
		assertEquals(3, tabs.getMenu().size());
		for (int i = 0; i < 3; i++) {
			assertTrue(tabs.getMenu().getItem(i).getIcon() != null);
		}
		tabs.setSelectedItemId(tabs.getMenu().getItem(2).getItemId());
		AppTestSupport.idle();

		assertTrue(AppTestSupport.currentModule(activity) instanceof SettingsModule);
	}

	@Test
	public void appLockAsksForTheDeviceCredentials() throws Exception {
		JSONObject config = AppTestSupport.shippedConfig();
		config.getJSONObject("application").getJSONObject("configuration")
				.getJSONObject("appLock").put("isEnabled", true);
		AppTestSupport.configure(config);
		KeyguardManager keyguard = (KeyguardManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.KEYGUARD_SERVICE);
		Shadows.shadowOf(keyguard).setIsDeviceSecure(true);

		SmartModuleActivity activity = AppTestSupport.start();

		Intent lock = Shadows.shadowOf(activity).getNextStartedActivity();
		assertTrue(lock != null && "android.app.action.CONFIRM_DEVICE_CREDENTIAL".equals(lock.getAction()));
		assertTrue(!(AppTestSupport.currentModule(activity) instanceof HomeScreenModule)); // not before unlocking
	}
}
