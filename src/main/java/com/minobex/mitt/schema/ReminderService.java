package com.minobex.mitt.schema;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

@SuppressLint("HandlerLeak")
public class ReminderService extends Service {

	long lastUpdateTime;
	SharedPreferences prefs;

	/**
	 * Retrieves the length of time since the service last ran
	 * 
	 * @return time since the service last ran
	 */
	private long timeSinceLastUpdate() {

		// Elapsed milliseconds since the stored run time. With nothing stored the default of 0
		// makes this the full epoch time, and Math.abs keeps it non-negative if the stored time is
		// ahead of the clock.
		return Math.abs(System.currentTimeMillis()
				- prefs.getLong("lastUpdateTime", 0));
	}

	private long timeUntilNextUpdate() {

		// The period pref is in days, converted with long arithmetic. The default 6 gives 6 *
		// 86,400,000 = 518,400,000 ms.
		return Math.abs((prefs.getInt("period", 6) * AlarmManager.INTERVAL_DAY)
				- timeSinceLastUpdate());
	}

	private Looper serviceLooper;
	private ReminderServiceHandler serviceHandler;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	@SuppressLint("HandlerLeak")
	public void onCreate() {
		super.onCreate();

		prefs = getSharedPreferences("SharedPrefsFile", Context.MODE_PRIVATE);

		HandlerThread thread = new HandlerThread("ServiceStartArguments",
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		// Get the HandlerThread's Looper and use it for our Handler
		serviceLooper = thread.getLooper();
		serviceHandler = new ReminderServiceHandler(this, serviceLooper);

	}

	@Override
	public void onDestroy() {
		serviceLooper.quit();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		lastUpdateTime = prefs.getLong("lastUpdateTime", 0);

		// Replace any previously scheduled alarm for the reminder receiver
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent serviceIntent = new Intent(this, ReminderReceiver.class);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0,
				serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		long updatePeriod = prefs.getInt("period", 6) * AlarmManager.INTERVAL_DAY;

		// The PendingIntent matches any earlier one for the same receiver and request code 0, so
		// this removes the old alarm before one of the branches below sets a new one.
		alarmManager.cancel(alarmIntent);

		// The default of 0 means no run has been recorded, so the first alarm fires now.
		if (lastUpdateTime == 0) {
			alarmManager.setRepeating(AlarmManager.RTC, // type of alarm
														// (uses the system
														// clock)
					System.currentTimeMillis(), // time to start the alarm
										// (first time)
					updatePeriod, // interval between alarms
					alarmIntent); // what to do when the alarm triggers
		} else if (timeSinceLastUpdate() < updatePeriod) {
			// If service ran within the update period, wait until the next alarm.

			alarmManager.setRepeating(AlarmManager.RTC, // type of alarm (uses
														// the system clock)
					System.currentTimeMillis() + timeUntilNextUpdate(), // time
																		// to
																		// start
																		// the
																		// alarm
					updatePeriod, // interval between alarms
					alarmIntent); // what to do when the alarm triggers

		} 
		else if (timeSinceLastUpdate() >= updatePeriod) {
			// If service did not run within the update period, start the alarm
			// immediately

			alarmManager.setRepeating(AlarmManager.RTC, // type of alarm (uses
														// the system clock)
					System.currentTimeMillis(), // time to start the alarm
					updatePeriod, // interval between alarms
					alarmIntent); // what to do when the alarm triggers
		}

		// For each start request, send a message to start a job and deliver the
		// start ID so we know which request we're stopping when we finish the
		// job
		Message msg = serviceHandler.obtainMessage();
		// The handler gets the start ID in arg1 so it can tell which start request it is
		// finishing.
		msg.arg1 = startId;
		serviceHandler.sendMessage(msg);

		// If we get killed, after returning from here, restart
		return START_STICKY;

	}

}
