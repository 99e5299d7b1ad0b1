/*
 * Starts the app under Robolectric with TestApplication and checks where launch ends up. With the
 * shipped configuration, or with one whose instructional module id names no module, launch reaches
 * the home screen module. The bottom bar has three tabs, each drawing its own non-empty icon, and
 * the third tab opens the settings module. When the app lock is on and the device is secure, a
 * device-credential confirmation is started and the home screen is not shown. Every test calls
 * AppTestSupport.configure before AppTestSupport.start, so the configuration is in place when the
 * activity is created.
 */
package com.lormeno.mobileapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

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
	public void startWithAnInstructionModuleMissingFromTheModulesStillReachesTheHomeScreen() throws Exception {
		// Only instructionalModuleID is changed, to an id that no module has, so the test checks
		// that launch falls back to the home screen with that one value broken.
		JSONObject config = AppTestSupport.shippedConfig();
		config.getJSONObject("application").getJSONObject("configuration").put("instructionalModuleID", "gone");
		AppTestSupport.configure(config);
		SmartModuleActivity activity = AppTestSupport.start();

		assertTrue(AppTestSupport.currentModule(activity) instanceof HomeScreenModule);
	}

	/** The tab bar's icons as they are drawn on screen. */
	private static void tabIcons(View view, List<Bitmap> pictures) {
		// Walks the tree depth first and renders each ImageView into a bitmap of its laid-out
		// size, in tree order; leaves that are not ImageViews are skipped. Bitmap.createBitmap
		// throws for a width or height of 0, so the views must already be laid out.
		if (view instanceof ImageView) {
			Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(picture));
			pictures.add(picture);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				tabIcons(((ViewGroup) view).getChildAt(i), pictures);
			}
		}
	}

	/**
	 * NATIVE graphics mode makes draw() paint real pixels, so the icon bitmaps can be inspected
	 * and compared.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void bottomTabOpensItsModule() throws Exception {
		AppTestSupport.configure(null);
		SmartModuleActivity activity = AppTestSupport.start();

		BottomNavigationView tabs = (BottomNavigationView) activity.findViewById(R.id.bottom_nav_view);
		assertEquals(3, tabs.getMenu().size());
		List<Bitmap> icons = new ArrayList<>();
		tabIcons(tabs, icons);
		// Exactly three ImageViews are expected in the bar; any other image inside it would shift
		// the indices that the loop below pairs with tabs.
		assertEquals(3, icons.size());
		for (int i = 0; i < 3; i++) { // each tab shows a picture of its own
			int shown = 0;
			for (int x = 0; x < icons.get(i).getWidth(); x++) {
				for (int y = 0; y < icons.get(i).getHeight(); y++) {
					// getPixel returns ARGB, and the unsigned shift by 24 leaves only the alpha
					// byte, e.g. 0x80FF0000 >>> 24 = 0x80 = 128. A pixel counts as drawn when its
					// alpha is above 0.
					shown += icons.get(i).getPixel(x, y) >>> 24 > 0 ? 1 : 0;
				}
			}
			assertTrue("tab " + i + " shows no icon", shown > 0);
			// (i + 1) % 3 wraps, so tab 2 is compared with tab 0. The three checks cover the pairs
			// 0-1, 1-2 and 2-0, which is every pair of three tabs.
			assertTrue("tab " + i + " looks like the next", !icons.get(i).sameAs(icons.get((i + 1) % 3)));
		}
		// Item index 2 is the third tab, which is expected to open the settings module.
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
		// The device is marked secure before start, so that during launch the app lock has a
		// device credential to ask for.
		Shadows.shadowOf(keyguard).setIsDeviceSecure(true);

		SmartModuleActivity activity = AppTestSupport.start();

		// getNextStartedActivity returns null when nothing was started, hence the null check in
		// the assertion.
		Intent lock = Shadows.shadowOf(activity).getNextStartedActivity();
		assertTrue(lock != null && "android.app.action.CONFIRM_DEVICE_CREDENTIAL".equals(lock.getAction()));
		assertTrue(!(AppTestSupport.currentModule(activity) instanceof HomeScreenModule)); // not before unlocking
	}
}
