package com.lormeno.mobileapp.modules;

import static org.junit.Assert.assertTrue;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.TestApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.modules.customtext.CustomTextModule;
import com.lormeno.mobileapp.modules.lists.menulist.MenuListModule;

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
}
