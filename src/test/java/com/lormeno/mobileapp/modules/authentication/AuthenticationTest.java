package com.lormeno.mobileapp.modules.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.TestApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.modules.hs.HomeScreenModule;
import com.lormeno.mobileapp.TestBackend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The app restricted to signed-in users: the sign-in module shows first, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class AuthenticationTest {

	@Rule
	public TestBackend mBackend = new TestBackend();
	private SmartModuleActivity mActivity;

	@Before
	public void setUp() throws Exception {
		mBackend.write("users.txt", "ann:secret\n");
		mBackend.write("config_5001.json", "{\"sharableFields\":{}}");

		JSONObject config = AppTestSupport.shippedConfig();
		config.getJSONArray("modules").put(new JSONObject().put("id", "login").put("mboId", "5001")
				.put("dataType", "UserAuthentication").put("displayName", "Sign in").put("authType", "token")
				.put("authUrl", mBackend.getUrl() + "auth/login").put("sessionTimeout", "60")
				.put("configUrl", mBackend.getUrl() + "config_5001.json"));
		config.getJSONObject("application").getJSONObject("configuration")
				.put("AccessRestricted", 1).put("AccessRestrictedModuleId", "login");
		AppTestSupport.configure(config);
		mActivity = AppTestSupport.start();
	}

	private void signIn(String user, String password) {
		((EditText) mActivity.findViewById(R.id.authenticationUserName)).setText(user);
		((EditText) mActivity.findViewById(R.id.authenticationPassword)).setText(password);
		mActivity.findViewById(R.id.buttonAuthenticationSubmit).performClick();
		AppTestSupport.idle();
	}

	@Test
	public void goodCredentialsGiveTheTokenAndOpenTheApp() throws Exception {
		assertTrue(AppTestSupport.currentModule(mActivity) instanceof AuthenticationModule);

		signIn("ann", "secret");

		assertEquals(mActivity.getString(R.string.authentication_successful), ShadowToast.getTextOfLatestToast());
		assertTrue(AppTestSupport.currentModule(mActivity) instanceof HomeScreenModule);
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		signIn("ann", "guess");

		assertEquals(mActivity.getString(R.string.authentication_failure), ShadowToast.getTextOfLatestToast());
		assertTrue(AppTestSupport.currentModule(mActivity) instanceof AuthenticationModule);
	}
}
