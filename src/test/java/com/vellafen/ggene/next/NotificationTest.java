/*
 * Checks the game's local notifications. A delayed one is scheduled as an AlarmManager alarm, and
 * its PendingIntent posts the notification when sent. An immediate one is posted at once.
 * Cancel-all clears both posted notifications and pending alarms. Both paths title the
 * notification with the app label Game, not the headline argument.
 */
package com.vellafen.ggene.next;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	@Test
	public void alarmPostsNotificationAndCancelAllClearsBoth() throws Exception {
		UnityActivity activity = Robolectric.setupActivity(UnityActivity.class);
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		long now = System.currentTimeMillis();
		activity.sendNotificationLocalAlarm("Headline", "Stamina is full", 600);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		// A delay of 600 seconds becomes now + 600000 ms, with 5000 ms allowed for the time
		// between taking now and scheduling.
		assertEquals(now + 600000, alarm.triggerAtTime, 5000);

		// Sending the alarm's PendingIntent by hand plays the alarm going off. Idling the main
		// looper lets whatever it starts post the notification.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> posted = shadowOf(notifications).getAllNotifications();
		assertEquals(1, posted.size());
		Notification n = posted.get(0);
		assertEquals("Game", shadowOf(n).getContentTitle().toString());
		assertEquals("Stamina is full", shadowOf(n).getContentText().toString());
		// The alarm path uses the push_icon drawable, while the immediate path below uses the
		// app's icon.
		assertEquals(activity.getResources().getIdentifier("push_icon", "drawable", activity.getPackageName()), n.icon);
		assertEquals(UnityActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// One cancel-all call must remove both the notification already posted and this new
		// pending alarm.
		activity.sendNotificationLocalAlarm("Headline", "Later", 60);
		activity.canselNotificationLocalAll();
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}

	@Test
	public void localNotificationIsPostedAtOnce() {
		UnityActivity activity = Robolectric.setupActivity(UnityActivity.class);
		activity.sendNotificationLocal("Headline", "Event started", 0);
		Notification n = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Game", shadowOf(n).getContentTitle().toString());
		assertEquals("Event started", shadowOf(n).getContentText().toString());
		// The immediate notification carries the application icon, unlike the push_icon of the
		// alarm path.
		assertEquals(activity.getApplicationInfo().icon, n.icon);
	}
}
