/*
 * Handles a broadcast in one of two ways, depending on the "down" preference. It either posts a
 * reminder whose tap starts DownloadService, or starts DownloadService directly.
 */
package com.minobex.mitt.schema;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class ReminderReceiver extends BroadcastReceiver
{
	private Notification notification;
	private NotificationManager notificationManager;
	SharedPreferences prefs;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		prefs = context.getSharedPreferences("SharedPrefsFile", Context.MODE_PRIVATE);
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// "down" defaults to true, so with no stored value the user gets the reminder under ID 4
		// rather than an automatic download. Auto-cancel clears the reminder when it is tapped.
		if (prefs.getBoolean("down", true))
		{
			CharSequence tickerText = context.getString(R.string.mitt_schema);
			long when = System.currentTimeMillis();
			notification = new Notification(R.drawable.notif_icon_mitt_schema, tickerText, when);

			CharSequence contentTitle = context.getString(R.string.mitt_schema);
			CharSequence contentText = context.getString(R.string.dags_att_ladda_ner_nya_scheman);
			Intent notificationIntent = new Intent(context, DownloadService.class);
			// FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent with request code 0.
			PendingIntent contentIntent = PendingIntent.getService(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			notificationManager.notify(4, notification);
		}
		else
		{
			context.startService(new Intent(context, DownloadService.class));
		}
	}
}
