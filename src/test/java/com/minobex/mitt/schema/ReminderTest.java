/*
 * Tests the reminder path. The service schedules a repeating alarm from the saved period and last
 * update time. The receiver either posts its notice or, with notices turned off, starts the
 * download itself.
 */
package com.minobex.mitt.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void alarmRepeatsEveryPeriodCountedFromLastUpdate() throws Exception {
		// One day in milliseconds as a long, so 30 * day below is computed in long arithmetic.
		long day = 24L * 3600 * 1000;
		long last = System.currentTimeMillis() - day;
		// 30 days of milliseconds no longer fit in an int.
		app.getSharedPreferences("SharedPrefsFile", 0).edit().putInt("period", 30).putLong("lastUpdateTime", last).commit();

		Host.runService(ReminderService.class, new Intent(app, ReminderService.class));

		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The interval is 30 days, and the first trigger comes 30 days after the last update,
		// which is 29 days from now, within a second.
		assertEquals(30 * day, alarm.getIntervalMs());
		assertEquals(last + 30 * day, alarm.getTriggerAtMs(), 1000);
		// The alarm fires the reminder receiver.
		assertEquals(ReminderReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void receiverStartsDownloadItselfWhenNoticeIsOff() {
		// down set to false turns the notice off.
		app.getSharedPreferences("SharedPrefsFile", 0).edit().putBoolean("down", false).commit();

		new ReminderReceiver().onReceive(app, new Intent(app, ReminderReceiver.class));

		// No notice is posted under id 4, and the download is started directly instead.
		assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(4));
		assertEquals(DownloadService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}
}
