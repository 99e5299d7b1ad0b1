/*
 * Configures and starts the app, then hands CustomAlertManager one alert due in an hour. It fires
 * the alarm that Robolectric recorded and checks that exactly one notification is posted, with the
 * alert's text as its title and a content intent aimed at SmartApplicationImpl.
 */
package com.lormeno.mobileapp.components.customeralerts;

import static org.junit.Assert.assertEquals;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.SmartApplicationImpl;
import com.lormeno.mobileapp.TestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

/** An alert set on an item: the alarm goes off at its time, the notification is posted and its tap opens the app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class CustomAlertTest {

	@Test
	public void alertAtItsTimeIsNotified() throws Exception {
		AppTestSupport.configure(null);
		AppTestSupport.start();
		Context app = RuntimeEnvironment.getApplication();
		// Alert times are in epoch seconds, since the alarm is expected at that value times 1000.
		// For example, a clock at 1000 s gives 4600 s here and a trigger time of 4600000 ms.
		long inAnHour = System.currentTimeMillis() / 1000 + 3600;
		ArrayList<CustomAlertMessage> alerts = new ArrayList<CustomAlertMessage>();
		alerts.add(new CustomAlertMessage("1002", "item-1", "Concert starts", inAnHour, 7));

		CustomAlertManager.getInstance(app).updateAutoAlerts(alerts);
		// Reads a recorded alarm from the shadow AlarmManager; if updateAutoAlerts scheduled none,
		// this is null and the next line fails.
		ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(inAnHour * 1000, alarm.getTriggerAtMs());
		// Robolectric does not fire alarms on its own, so the stored PendingIntent is sent by hand
		// to reach whatever it targets.
		alarm.operation.send();
		AppTestSupport.idle();

		List<Notification> posted = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Concert starts", Shadows.shadowOf(posted.get(0)).getContentTitle().toString());
		// getSavedIntent exposes the Intent wrapped in the notification's PendingIntent, so the
		// tap target can be compared by class name.
		assertEquals(SmartApplicationImpl.class.getName(),
				Shadows.shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
