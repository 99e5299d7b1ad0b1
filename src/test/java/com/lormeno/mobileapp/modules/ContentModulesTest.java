package com.lormeno.mobileapp.modules;

import static org.junit.Assert.assertTrue;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.TestApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.modules.customtext.CustomTextModule;
import com.lormeno.mobileapp.modules.lists.menulist.MenuListModule;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class ContentModulesTest {

	@Test
	public void homeScreenButtonOpensTheMenuListWhoseRowOpensItsModule() throws Exception {
		AppTestSupport.configure(null);
		SmartModuleActivity activity = AppTestSupport.start();

		AppTestSupport.clickText(activity, "Menu");
		assertTrue(AppTestSupport.currentModule(activity) instanceof MenuListModule);
		AppTestSupport.clickText(activity, "About");
		assertTrue(AppTestSupport.currentModule(activity) instanceof CustomTextModule);
	}

	@Test
	public void customNativeModuleOpensAndTheBackKeyReturnsHome() throws Exception {
		JSONObject config = AppTestSupport.shippedConfig();
		AppTestSupport.addModuleWithButton(config, new JSONObject().put("id", "native").put("mboId", "9601")
				.put("dataType", "CustomNative").put("displayName", "Native"), "Native");
		AppTestSupport.configure(config);
		SmartModuleActivity activity = AppTestSupport.start();

		AppTestSupport.clickText(activity, "Native");
		assertTrue(String.valueOf(AppTestSupport.currentModule(activity)),
				AppTestSupport.currentModule(activity) instanceof com.lormeno.mobileapp.modules.customnative.CustomNativeModule);

		activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		AppTestSupport.idle();
		assertTrue(String.valueOf(AppTestSupport.currentModule(activity)),
				AppTestSupport.currentModule(activity) instanceof com.lormeno.mobileapp.modules.hs.HomeScreenModule);
	}
}
