/*
 * Checks sign-in when the app is restricted to signed-in users, covering both a username/password
 * sign-in that gets a token and an OAuth sign-in through a web page. Each test first calls start,
 * which writes the user list and module config to the backend, adds a sign-in module to the
 * shipped config, names it as the access-restricted module, and launches the activity. The tests
 * then drive the sign-in screen and check the toast text, the stored OAuth token and whether the
 * current module is still the sign-in module or has become the home screen.
 */
package com.lormeno.mobileapp.modules.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import android.widget.EditText;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.TestApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.modules.hs.HomeScreenModule;
import com.lormeno.mobileapp.TestBackend;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

/** The app restricted to signed-in users: the sign-in module shows first, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class AuthenticationTest {

	/**
	 * JUnit builds a fresh test instance for each test, so each test gets its own backend, and the
	 * rule runs the backend's setup and teardown around that test.
	 */
	@Rule
	public TestBackend mBackend = new TestBackend();
	private SmartModuleActivity mActivity;

	/**
	 * The backend files are written before the app is configured and started, so the user list and
	 * the module's configUrl point at content that is already there.
	 */
	private void start(JSONObject signIn) throws Exception {
		mBackend.write("users.txt", "ann:secret\n");
		mBackend.write("config_5001.json", "{\"sharableFields\":{}}");

		JSONObject config = AppTestSupport.shippedConfig();
		// JSONObject.put returns the same object, so the chained calls fill in the caller's signIn
		// object. Its id "login" must equal AccessRestrictedModuleId below, or the restriction
		// would name a module that does not exist.
		config.getJSONArray("modules").put(signIn.put("id", "login").put("mboId", "5001")
				.put("dataType", "UserAuthentication").put("displayName", "Sign in").put("sessionTimeout", "60")
				.put("configUrl", mBackend.getUrl() + "config_5001.json"));
		config.getJSONObject("application").getJSONObject("configuration")
				.put("AccessRestricted", 1).put("AccessRestrictedModuleId", "login");
		AppTestSupport.configure(config);
		mActivity = AppTestSupport.start();
	}

	private void startWithTokenSignIn() throws Exception {
		start(new JSONObject().put("authType", "token").put("authUrl", mBackend.getUrl() + "auth/login"));
	}

	private void signIn(String user, String password) {
		((EditText) mActivity.findViewById(R.id.authenticationUserName)).setText(user);
		((EditText) mActivity.findViewById(R.id.authenticationPassword)).setText(password);
		// idle runs after the click so the assertions that follow see the result of the submission
		// rather than a request still pending.
		mActivity.findViewById(R.id.buttonAuthenticationSubmit).performClick();
		AppTestSupport.idle();
	}

	@Test
	public void goodCredentialsGiveTheTokenAndOpenTheApp() throws Exception {
		startWithTokenSignIn();
		assertTrue(AppTestSupport.currentModule(mActivity) instanceof AuthenticationModule);

		signIn("ann", "secret");

		// The expected toast comes from the app's string resource, so the check holds in any
		// locale the resources provide.
		assertEquals(mActivity.getString(R.string.authentication_successful), ShadowToast.getTextOfLatestToast());
		assertTrue(AppTestSupport.currentModule(mActivity) instanceof HomeScreenModule);
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		startWithTokenSignIn();
		signIn("ann", "guess");

		assertEquals(mActivity.getString(R.string.authentication_failure), ShadowToast.getTextOfLatestToast());
		assertTrue(AppTestSupport.currentModule(mActivity) instanceof AuthenticationModule);
	}

	/** Signs in on the provider's page that the sign-in loaded, and gives the address it sends the browser back to. */
	private String signInAtTheOAuthProvider(WebView page) throws Exception {
		// Reopens the authorize address the WebView last loaded, with the app's query parameters,
		// as a plain HTTP request outside the WebView.
		HttpURLConnection providerPage = (HttpURLConnection) new URL(Shadows.shadowOf(page).getLastLoadedUrl()).openConnection();
		providerPage.setInstanceFollowRedirects(false);
		providerPage.setDoOutput(true);
		// Writing a body with doOutput set makes the request a POST; these credentials match the
		// ann:secret line in users.txt.
		providerPage.getOutputStream().write("username=ann&password=secret".getBytes("UTF-8"));
		return providerPage.getHeaderField("Location");
	}

	private WebView startWithOAuthSignIn() throws Exception {
		start(new JSONObject().put("authType", "OAuth").put("authorizeURL", mBackend.getUrl() + "oauth/authorize")
				.put("accessTokenURL", mBackend.getUrl() + "oauth/token").put("consumerKey", "mobileapp")
				.put("redirectUri", "mobileapp://oauth-callback").put("responseType", "code"));
		// The sign-in module's page is taken to be the first WebView found in the activity.
		return AppTestSupport.views(mActivity, WebView.class).get(0);
	}

	@Test
	public void signInAtTheOAuthProviderGivesTheTokenAndOpensTheApp() throws Exception {
		WebView page = startWithOAuthSignIn();

		// the user signs in on the provider's page, which sends the browser back to the app
		String callback = signInAtTheOAuthProvider(page);
		// Calling the client's onPageStarted directly stands for the WebView starting to load the
		// callback address, which is how the module sees the provider's answer.
		Shadows.shadowOf(page).getWebViewClient().onPageStarted(page, callback, null);
		AppTestSupport.idle();

		assertFalse(AuthenticationManager.getOAuthTokenValue(mActivity).isEmpty());
		assertTrue(AppTestSupport.currentModule(mActivity) instanceof HomeScreenModule);
	}

	@Test
	public void anOAuthCallbackFromAnotherSignInIsRefused() throws Exception {
		WebView page = startWithOAuthSignIn();

		// the provider's answer comes back with the state of another sign-in than the one this page started
		String callback = signInAtTheOAuthProvider(page).replaceAll("state=[^&]*", "state=earlier");
		Shadows.shadowOf(page).getWebViewClient().onPageStarted(page, callback, null);
		AppTestSupport.idle();

		// An empty token value shows that nothing was stored from the refused callback.
		assertTrue(AuthenticationManager.getOAuthTokenValue(mActivity).isEmpty());
		assertEquals(mActivity.getString(R.string.authentication_failure), ShadowToast.getTextOfLatestToast());
		assertTrue(AppTestSupport.currentModule(mActivity) instanceof AuthenticationModule);
	}
}
