/*
 * Tests action modules and media buttons. Each test adds a module with a home button, or a button
 * alone, to a copy of the shipped configuration; open() then starts the app, taps the button and
 * returns the next activity the tap started. Call dials the configured number only when CALL_PHONE
 * is granted. Email opens a resolvable mail app, or shows the invalid address toast when no
 * address is set. Map opens a geo URI, and url_audio and url_video buttons start their media with
 * an audio or video type.
 */
package com.lormeno.mobileapp.modules.activitylauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.TestApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class ActionModulesTest {

	private JSONObject mConfig;

	@Before
	public void setUp() throws Exception {
		// Every test gets a fresh copy, which it edits before open() configures the app with it.
		mConfig = AppTestSupport.shippedConfig();
		// Telephony is reported present in every test, so the two call tests differ only in the
		// CALL_PHONE grant.
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
	}

	/**
	 * Must be called after the test has edited mConfig, since it configures and starts the app
	 * itself. It returns null when the tap started nothing.
	 */
	private Intent open(String buttonText) throws Exception {
		AppTestSupport.configure(mConfig);
		SmartModuleActivity activity = AppTestSupport.start();
		// Removes the first activity started during launch, if there is one, so the value returned
		// below comes from the tap.
		Shadows.shadowOf(activity).getNextStartedActivity(); // nothing before the tap
		AppTestSupport.clickText(activity, buttonText);
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void callDialsTheConfiguredNumber() throws Exception {
		// The permission is granted before open(), so it holds when the tap is handled.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		AppTestSupport.addModuleWithButton(mConfig, new JSONObject().put("id", "call").put("mboId", "2001")
				.put("dataType", "ActionCall").put("displayName", "Call").put("phoneNumber", "tel:5551234"), "Call us");

		Intent dial = open("Call us");

		assertEquals("android.intent.action.DIAL", dial.getAction());
		assertEquals(Uri.parse("tel:5551234"), dial.getData());
	}

	@Test
	public void callWithoutThePermissionDialsNothing() throws Exception {
		AppTestSupport.addModuleWithButton(mConfig, new JSONObject().put("id", "call").put("mboId", "2001")
				.put("dataType", "ActionCall").put("displayName", "Call").put("phoneNumber", "tel:5551234"), "Call us");

		Intent started = open("Call us");

		// Without the grant, either nothing starts or whatever starts is not a dial.
		assertTrue(started == null || !"android.intent.action.DIAL".equals(started.getAction()));
	}

	@Test
	public void emailOpensTheMailApp() throws Exception {
		Intent mail = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:info@example.com"));
		android.content.pm.ResolveInfo mailApp = new android.content.pm.ResolveInfo();
		mailApp.activityInfo = new android.content.pm.ActivityInfo();
		mailApp.activityInfo.packageName = "com.example.mail";
		mailApp.activityInfo.name = "com.example.mail.Compose";
		mailApp.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		mailApp.activityInfo.applicationInfo.packageName = "com.example.mail";
		// Registers a handler for the same VIEW action and mailto URI that the module is expected
		// to send, so the intent resolves to an app.
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(mail, mailApp);
		AppTestSupport.addModuleWithButton(mConfig, new JSONObject().put("id", "mail").put("mboId", "2002")
				.put("dataType", "ActionEmail").put("displayName", "Mail").put("emailAddress", "mailto:info@example.com"), "Mail us");

		Intent started = open("Mail us");

		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse("mailto:info@example.com"), started.getData());
	}

	@Test
	public void emailWithoutAnAddressSaysSo() throws Exception {
		AppTestSupport.addModuleWithButton(mConfig, new JSONObject().put("id", "mail").put("mboId", "2002")
				.put("dataType", "ActionEmail").put("displayName", "Mail"), "Mail us");

		// With no address, nothing starts and the latest toast is the Invalid_address string.
		assertNull(open("Mail us"));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Invalid_address), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mapShowsTheConfiguredPlace() throws Exception {
		AppTestSupport.addModuleWithButton(mConfig, new JSONObject().put("id", "map").put("mboId", "2003")
				.put("dataType", "ActionMap").put("displayName", "Map").put("location", "geo:0,0?q=1+Main+St"), "Find us");

		Intent started = open("Find us");

		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// Only the scheme is checked, not the query of the configured place.
		assertEquals("geo", started.getData().getScheme());
	}

	@Test
	public void audioButtonPlaysItsMedia() throws Exception {
		// a url_ button's text is its URL
		AppTestSupport.addHomeButton(mConfig, "http://127.0.0.1/a.mp3", "url_audio", new JSONObject());
		// The button's text is its URL, so the same string is tapped; the extra JSON object is
		// empty.
		Intent audio = open("http://127.0.0.1/a.mp3");
		assertEquals("audio/*", audio.getType());
		assertEquals(Uri.parse("http://127.0.0.1/a.mp3"), audio.getData());
	}

	@Test
	public void videoButtonPlaysItsMedia() throws Exception {
		AppTestSupport.addHomeButton(mConfig, "http://127.0.0.1/v.mp4", "url_video", new JSONObject());
		Intent video = open("http://127.0.0.1/v.mp4");
		assertEquals("video/*", video.getType());
		assertEquals(Uri.parse("http://127.0.0.1/v.mp4"), video.getData());
	}
}
