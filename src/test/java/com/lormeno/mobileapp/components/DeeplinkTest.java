/*
 * Builds a VIEW intent with the app's own scheme, aimed at SmartModuleActivity, and passes it to
 * AppTestSupport.start as the launch intent; on this cold start the link must open a custom text
 * module.
 */
package com.lormeno.mobileapp.components;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.TestApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.modules.customtext.CustomTextModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class DeeplinkTest {

	@Test
	public void linkWithTheAppsSchemeOpensItsModuleFromAColdStart() throws Exception {
		AppTestSupport.configure(null);
		// The id after launch/ has to resolve to a module in the configuration set by
		// configure(null), and the assertion expects that module to be a CustomTextModule.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lormenodemo://launch/1003"),
				RuntimeEnvironment.getApplication(), SmartModuleActivity.class);

		SmartModuleActivity activity = AppTestSupport.start(link);

		// The current module's string form is the failure message, so a wrong landing reports what
		// opened instead.
		assertTrue(String.valueOf(AppTestSupport.currentModule(activity)), AppTestSupport.currentModule(activity) instanceof CustomTextModule);
	}
}
