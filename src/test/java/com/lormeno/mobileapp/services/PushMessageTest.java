/*
 * Drives the push path in Robolectric. deliver starts the app's listener service with message
 * extras, and each test then checks what the user would see. The two tests differ only in whether
 * the activity is left first, which decides between a posted notification and an alert dialog.
 */
package com.lormeno.mobileapp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.TestApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.services.gcm.MSGcmMessageListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** A push message handed to the app's listener service, as the messaging service does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class PushMessageTest {

	/**
	 * GcmListenerService.onStartCommand takes "from" out of these extras and passes the remaining
	 * Message and Badge to onMessageReceived.
	 */
	private static void deliver(String message) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MSGcmMessageListenerService.class);
		intent.putExtra("from", "12345");
		intent.putExtra("Message", message);
		intent.putExtra("Badge", "1");
		RuntimeEnvironment.getApplication().startService(intent);
		AppTestSupport.idle();
	}

	@Test
	public void messageInTheBackgroundIsNotified() throws Exception {
		AppTestSupport.configure(null);
		SmartModuleActivity activity = AppTestSupport.start();
		AppTestSupport.leave(activity);

		deliver("Sale today");

		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = Shadows.shadowOf(manager).getAllNotifications();
		// Exactly one notification is expected, so a second post for the same message would fail
		// here.
		assertEquals(1, posted.size());
		assertEquals("Sale today", Shadows.shadowOf(posted.get(0)).getContentText().toString());
	}

	@Test
	public void messageWhileTheAppShowsIsAlerted() throws Exception {
		AppTestSupport.configure(null);
		AppTestSupport.start();

		deliver("Doors open at nine");

		// Only containment is checked, so the dialog may wrap the message in other text.
		assertTrue(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Doors open at nine"));
	}
}
