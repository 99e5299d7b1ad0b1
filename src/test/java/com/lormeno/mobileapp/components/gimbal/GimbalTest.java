/*
 * Tests the places feature with a custom opt-in screen. setUp writes an opt-in view definition to
 * the test backend, enables the feature in the shipped configuration with that opt-in URL, adds a
 * Places module and button, and starts the activity. The tests answer the opt-in, deliver
 * communications through CommunicationManager, and check for in-app dialogs, posted notifications
 * and started intents. reboot() rebuilds the application and broadcasts BOOT_COMPLETED, so opt-in
 * answers and settings choices have to survive it for the after-reboot checks to pass.
 */
package com.lormeno.mobileapp.components.gimbal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.TestApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.TestBackend;

import com.ralrelix.android.Communication;
import com.ralrelix.android.CommunicationManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Places (Gimbal) enabled in the configuration, with the custom opt-in screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class GimbalTest {

	@Rule
	public TestBackend mBackend = new TestBackend();
	private SmartModuleActivity mActivity;
	private JSONObject mConfig;

	@Before
	public void setUp() throws Exception {
		// Template for one view, with %s filling datatype, displayText and positionY in that
		// order. Single quotes are swapped for double quotes afterwards so the JSON can sit inside
		// a Java string.
		String view = "{'base':{'datatype':'%s','displayText':'%s'},'theme':{'positionX':0.1,'positionY':%s,'width':0.8,'height':0.1,'buttonType':'text','colorText':'#000000'}}";
		// Three views stacked at y 0.1, 0.4 and 0.6: the question label, then the btn_optin_submit
		// button labelled Yes and the btn_cancel button labelled No, which the tests tap by text.
		mBackend.write("optin.json", ("{'sharableFields':{},'views':{'optinView':{'theme':{'height':1},'children':["
				+ String.format(view, "TextLabel", "Use your location for offers?", "0.1") + ","
				+ String.format(view, "btn_optin_submit", "Yes", "0.4") + "," + String.format(view, "btn_cancel", "No", "0.6") + "]}}}")
				.replace('\'', '"'));
		// mConfig keeps the edited configuration so that a test can change it further and
		// configure again.
		JSONObject config = mConfig = AppTestSupport.shippedConfig();
		// The opt-in URL points at the file written above, and the feature's mboId matches the
		// Places module added on the next line.
		config.getJSONObject("appFeatures").put("gimbal", new JSONObject().put("enabled", true).put("apiKey", "key")
				.put("optInUrl", mBackend.getUrl() + "optin.json").put("mboId", "9401"));
		AppTestSupport.addModuleWithButton(config, new JSONObject().put("id", "places").put("mboId", "9401").put("dataType", "GimbalMgr")
				.put("displayName", "Places").put("configUrl", mBackend.getUrl() + "optin.json"), "Places");
		AppTestSupport.configure(config);
		mActivity = AppTestSupport.start();
	}

	@Test
	public void optInIsAskedOnceAndItsAnswerStartsTheService() throws Exception {
		assertTrue(AppTestSupport.texts(mActivity).toString(), AppTestSupport.texts(mActivity).contains("Use your location for offers?"));

		AppTestSupport.clickText(mActivity, "Yes");

		assertFalse(AppTestSupport.texts(mActivity).contains("Use your location for offers?"));
		// After the Yes tap, both the one-shot opt-in flag and the active state read true from the
		// context.
		assertTrue(GimbalPrefs.isOneShotOptInTaken(mActivity));
		assertTrue(GimbalUtils.shouldGimbalActive(mActivity));
		// A second start must not ask the question again, so the answer has to persist beyond the
		// first activity.
		SmartModuleActivity again = AppTestSupport.start();
		assertFalse(AppTestSupport.texts(again).contains("Use your location for offers?"));
	}

	@Test
	public void communicationAtAPlaceShowsInTheAppAndItsNotificationOpensItsLink() throws Exception {
		AppTestSupport.clickText(mActivity, "Yes");
		// The link URI in this communication is what the notification tap is expected to open.
		Communication offer = new Communication("c1", "Coffee", "Half price until noon", "myapp://module/9401", null, System.currentTimeMillis(), 0);

		CommunicationManager.getInstance().deliver(mActivity, offer, null, 7);
		// While the activity is in front, delivery shows an alert dialog that carries the
		// communication's description text.
		assertTrue(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Half price until noon"));

		AppTestSupport.leave(mActivity);
		CommunicationManager.getInstance().notificationClicked(offer);
		// The started intent is read from the application's shadow, because the activity has been
		// left before the click.
		Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Uri.parse("myapp://module/9401"), opened.getData());
	}

	@Test
	public void afterARebootPlacesOnReportTheirCommunications() throws Exception {
		AppTestSupport.clickText(mActivity, "Yes");

		reboot();

		// deliverOffer is true only if a notification was posted, so places must be active again
		// after the restart without a new opt-in.
		assertTrue(deliverOffer());
	}

	@Test
	public void settingsSwitchPlacesOffAndTheyStayOffAfterAReboot() throws Exception {
		AppTestSupport.clickText(mActivity, "Yes");
		AppTestSupport.clickText(mActivity, "Places");

		android.widget.ListView preferences = AppTestSupport.views(mActivity, android.widget.ListView.class).get(0);
		// The first list row on the Places screen is the on/off preference, and tapping it once
		// switches places off.
		AppTestSupport.tap(mActivity, preferences.getChildAt(0));

		assertFalse(deliverOffer());
		// Off means neither a notification nor an in-app dialog for the delivered communication.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		reboot();
		// The off choice must still hold after the restart.
		assertFalse(deliverOffer());
	}

	@Test
	public void withoutACustomOptInSettingsSwitchPlacesOffAndBackOn() throws Exception {
		// Removing optInUrl and configuring again drops the custom opt-in screen, so the Places
		// setting is reached directly. The activity from setUp goes unused here.
		mConfig.getJSONObject("appFeatures").getJSONObject("gimbal").remove("optInUrl");
		AppTestSupport.configure(mConfig);
		SmartModuleActivity activity = AppTestSupport.start();
		AppTestSupport.clickText(activity, "Places");

		android.widget.ListView preferences = AppTestSupport.views(activity, android.widget.ListView.class).get(0);
		// The first tap switches places off, and the delivery that follows must show no dialog;
		// its return value is ignored.
		AppTestSupport.tap(activity, preferences.getChildAt(0));
		deliverOffer();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		// The second tap switches places back on, so the next delivery's Free refill text appears
		// in a dialog.
		AppTestSupport.tap(activity, preferences.getChildAt(0));

		deliverOffer();
		assertTrue(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Free refill"));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// The test goes back and reopens Places to check that the checkbox still reads on.
		activity.onBackPressed();
		AppTestSupport.idle();
		AppTestSupport.clickText(activity, "Places");
		assertTrue(AppTestSupport.views(activity, android.widget.CheckBox.class).get(0).isChecked());
	}

	/** The place SDK hands the app a communication; whether it was posted. */
	private static boolean deliverOffer() {
		android.content.Context app = RuntimeEnvironment.getApplication();
		// This communication has no link, and its text Free refill is what the dialog checks look
		// for.
		CommunicationManager.getInstance().deliver(app, new Communication("c2", "Tea", "Free refill", null, null, System.currentTimeMillis(), 0), null, 8);
		AppTestSupport.idle();
		// Counts every notification held by the manager, so it relies on nothing having been
		// posted earlier in the test.
		return Shadows.shadowOf((NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).size() > 0;
	}

	/** The device restarts: in a new process (the app's and the SDK's statics as new, the configuration kept) BOOT_COMPLETED arrives. */
	private static void reboot() throws Exception {
		// Stops the SDK's delivery from before the restart, runs the application's onCreate again
		// after configure(null), then broadcasts BOOT_COMPLETED; idle() follows so any receivers
		// have run before the caller checks.
		CommunicationManager.getInstance().stopReceivingCommunications();
		AppTestSupport.configure(null);
		RuntimeEnvironment.getApplication().onCreate();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppTestSupport.idle();
	}
}
