/*
 * Turns an alarm broadcast into a status-bar notification. The message comes from the
 * "com.vellafen.ggene.next.text" extra, the title is the app label, and the large icon is the app
 * icon. Tapping the notification brings the Unity activity to the front. If the activity class or
 * the app info cannot be found, no notification is posted.
 */
package com.vellafen.ggene.next;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

public class AlarmReceiveActivity extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent alarmIntent) {
		String text = alarmIntent.getStringExtra("com.vellafen.ggene.next.text");

		Class<?> c = null;
		try {
			// The activity class is looked up by name at run time, so a missing class ends the
			// receiver quietly instead of crashing it.
			c = context.getApplicationContext().getClassLoader().loadClass("com.vellafen.ggene.next.UnityActivity");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return;
		}

		// Gives an id from 1 to 10000, so earlier notifications usually stay visible; a repeated
		// id replaces the one already shown.
		int id = (int) (Math.random() * 10000) + 1;
		Intent intent = new Intent(context, c);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
		// PendingIntent, which is updated in place.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				0,
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		PackageManager manager = context.getPackageManager();
		ApplicationInfo appInfo = null;
		String appName = null;
		try {
			appInfo = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			appName = appInfo.loadLabel(manager).toString();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		int appIconResId = appInfo.icon;
		Bitmap appIconBitmap = BitmapFactory.decodeResource(context.getResources(), appIconResId);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentIntent(pendingIntent);
		builder.setTicker(text);
		// getIdentifier returns 0 when no drawable named push_icon exists.
		int imageId = context.getResources().getIdentifier("push_icon", "drawable", context.getPackageName());
        builder.setSmallIcon(imageId);
		builder.setContentTitle(appName);
		builder.setContentText(text);
		builder.setLargeIcon(appIconBitmap);
		builder.setWhen(System.currentTimeMillis());
		builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
		// Removes the notification once the user taps it.
		builder.setAutoCancel(true);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = builder.build();

		notificationManager.notify(id, notification);
	}
}
