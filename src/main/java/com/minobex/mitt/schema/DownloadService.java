/*
 * Runs as a started Android service that downloads schedule images from the schedule generator's
 * web address. onCreate reads the school, the schedule id, the image size and the week range from
 * two preference stores, and it builds the notifications. Each onStartCommand first checks that
 * external storage is mounted and that a network is connected. It then shows the progress
 * notification and queues one DownloadTask per image: the autumn term, the spring term, and a span
 * of weeks around today. Each DownloadTask gets a URL and a file name. Last, it posts the start id
 * to DownloadServiceHandler, which runs on a background HandlerThread.
 */
package com.minobex.mitt.schema;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;
import java.util.Calendar;

@SuppressLint("HandlerLeak")
public class DownloadService extends Service {

	/**
	 * Looper of the background thread made in onCreate; onDestroy quits it so the thread can end.
	 */
	private Looper workerLooper;
	private DownloadServiceHandler serviceHandler;
	/**
	 * Weeks to fetch before and after the current one, read from string preferences; totalWeeks is
	 * their sum plus one for the current week.
	 */
	int weeksBefore = 0;
	int weeksAfter = 0;
	int totalWeeks = 0;
	/**
	 * Number of downloads queued by the latest start command; reset to zero on each start.
	 */
	int downloadCount = 0;
	/**
	 * Week of the year taken once, at creation, from the device calendar in its default locale.
	 */
	int currentWeek;
	int imageWidth;
	int imageHeight;
	String schoolId;
	String personId;
	String classId;
	String scheduleId;
	/**
	 * Only one of the two progress notifications is built, chosen by API level in onCreate: this
	 * one below Honeycomb, progressNotification from Honeycomb up.
	 */
	private Notification legacyProgressNotification;
	NotificationManager notificationManager;
	int pendingDownloads;
	SharedPreferences prefs;
	android.support.v4.app.NotificationCompat.Builder notificationBuilder;
	private Notification progressNotification;
	Notification doneNotification;

	@Override
	public IBinder onBind(Intent i) {
		return null;
	}

	@Override
	@SuppressLint("HandlerLeak")
	public void onCreate() {
		super.onCreate();
		prefs = getSharedPreferences("SharedPrefsFile", Context.MODE_PRIVATE);

		// Get parameters from preferences
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		// When this switch is on, the schedule id is the person id, otherwise the class id.
		boolean loginType = sharedPrefs.getBoolean(getResources().getString(
				R.string.prefs_switch_key), false);
		schoolId = prefs.getString("schid", "");
		personId = sharedPrefs.getString(getResources().getString(
				R.string.prefs_pers_key), "");
		classId = sharedPrefs.getString(getResources().getString(
				R.string.prefs_klass_key), "");
		currentWeek = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
		// Sizes default to 600 high and 300 wide; the same values are sent as both size and
		// maximum size in every URL.
		imageHeight = prefs.getInt("customHeight", 600);
		imageWidth = prefs.getInt("customWidth", 300);
		// The stored strings must parse as integers, or parseInt throws and creation fails. With
		// both defaults of "2", totalWeeks is 2 + 1 + 2 = 5.
		weeksBefore = Integer.parseInt(prefs.getString(
				"Vecka_sync_INNAN", "2"));
		weeksAfter = Integer.parseInt(prefs.getString(
				"Vecka_sync_EFTER", "2"));
		totalWeeks = weeksAfter + 1 + weeksBefore;

		if (loginType) {
			scheduleId = personId;
		} else {
			scheduleId = classId;
		}
		
		prefs.edit().putInt("asp", 0).commit();
		downloadCount = 0;

		// Get the Notification manager
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears every notification this app has posted, including any storage or network error
		// left from an earlier run.
		notificationManager.cancelAll();

		// Create a default Notification which will be used after the downloads
		// are finished.

		String doneNotiText = getString(R.string.nedladdningen_r_klar);
		long when = System.currentTimeMillis();

		doneNotification = new Notification(R.drawable.notif_icon_done,
				doneNotiText, when);

		CharSequence doneContentTitle = getString(R.string.mitt_schema);
		CharSequence doneContentText = getString(R.string.de_nya_schemana_r_nu_redo);

		Intent notificationIntent = new Intent(this, SchemaMainActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Tapping the finished notification opens SchemaMainActivity; FLAG_ACTIVITY_CLEAR_TOP
		// reuses an existing instance of it in the task instead of stacking a new one.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);

		// Auto-cancel removes the notification once it is tapped.
		doneNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		doneNotification.setLatestEventInfo(this, doneContentTitle,
				doneContentText, contentIntent);

		// Create the default Notification which will be shown after a
		// synchronization is triggered.

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			CharSequence progressTickerText = getString(R.string.nya_scheman_laddas_ned);
			CharSequence progressContentTitle = getString(R.string.mitt_schema);
			CharSequence progressContentText = getString(R.string.nya_scheman_laddas_ned___);

			notificationBuilder = new android.support.v4.app.NotificationCompat.Builder(this);
			notificationBuilder.setTicker(progressTickerText)
					.setOngoing(true).setContentTitle(progressContentTitle)
					.setContentText(progressContentText)
					.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notif_icon_download))
					.setSmallIcon(R.drawable.notif_icon_download)
					.setProgress(0, 0, false);
			progressNotification = notificationBuilder.build();
			// An ongoing event can't be swiped away by the user, so the progress notification
			// stays until the code cancels it.
			progressNotification.flags |= Notification.FLAG_ONGOING_EVENT;
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				progressNotification.flags |= Notification.FLAG_ONGOING_EVENT;
			}
		} else {
			CharSequence legacyTickerText = getString(R.string.nya_scheman_laddas_ned);
			long legacyWhen = System.currentTimeMillis();

			legacyProgressNotification = new Notification(R.drawable.notif_icon_download,
					legacyTickerText, legacyWhen);

			CharSequence legacyContentTitle = getString(R.string.mitt_schema);
			CharSequence legacyContentText = getString(R.string.nya_scheman_laddas_ned___);

			legacyProgressNotification.flags |= Notification.FLAG_ONGOING_EVENT;

			legacyProgressNotification.setLatestEventInfo(this, legacyContentTitle,
					legacyContentText, null);
		}

		// Background priority keeps the handler's work from competing with the UI thread.
		HandlerThread thread = new HandlerThread("ServiceStartArguments",
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		// Get the HandlerThread's Looper and use it for our Handler
		workerLooper = thread.getLooper();
		serviceHandler = new DownloadServiceHandler(this, workerLooper);

	}

	@Override
	public void onDestroy() {
		workerLooper.quit();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Both counters in the shared store and the local count restart at zero, so a second start
		// doesn't add to the totals of the first.
		prefs.edit().putInt("asp", 0).putInt("aspFailed", 0).commit();
		downloadCount = 0;
		// The && short-circuits, so when storage is missing the network is never checked and only
		// the storage notification appears.
		if (checkExternalStorage(this) && checkNetwork(this)) {

			// progressNotification is built only on API 11 and up, and legacyProgressNotification
			// below it.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				// Both branches post under id 48, so a repeated start replaces the visible
				// progress notification instead of adding another.
				notificationManager.notify(48, progressNotification);
			} else {
				notificationManager.notify(48, legacyProgressNotification);
			}
			
			Toast.makeText(this, R.string.nedladdning_paborjas___, Toast.LENGTH_SHORT)
					.show();

			// Removes the whole Downloads folder, the folder included, before any new file is
			// queued. Files under ".Mitt Schema" outside that folder are kept.
			if (prefs.getBoolean("delete_unsynced", false)) {

				File dir = new File(
						Environment.getExternalStorageDirectory()
								.getAbsolutePath()
								+ File.separator
								+ ".Mitt Schema"
								+ File.separator + "Downloads");
				deleteRecursively(dir);
			}

			if (prefs.getBoolean("HT_sync_state", true)) {
				downloadHtSchedule(schoolId, scheduleId);
				downloadCount++;
			}

			if (prefs.getBoolean("VT_sync_state", true)) {
				downloadVtSchedule(schoolId, scheduleId);
				downloadCount++;
			}

			if (prefs.getBoolean("Vecka_sync_state", true)) {
				// Adds the count for the weeks in one step. It equals the calls made by the three
				// week calls below: weeksBefore + 1 + weeksAfter.
				downloadCount += totalWeeks;

				// This covers weeks currentWeek - weeksBefore up to currentWeek - 1, counted across
				// the year's end. With week 10 and the defaults, the three loops queue weeks 9, 8,
				// 10, 11 and 12.
				for (int i = 1; i < weeksBefore + 1; i++) {
					downloadWeekSchedule(schoolId, scheduleId, weekFrom(-i));
				}

				downloadWeekSchedule(schoolId, scheduleId, String.valueOf(currentWeek));

				for (int i = 1; i < weeksAfter + 1; i++) {
					downloadWeekSchedule(schoolId, scheduleId, weekFrom(i));
				}

			}

			// Sent only after every download has been queued, carrying the start id of this
			// command.
			Message msg = serviceHandler.obtainMessage();
			msg.arg1 = startId;
			serviceHandler.sendMessage(msg);
		} else {
			// Nothing was queued, so no message will stop the service.
			stopSelf(startId);
		}
		// After the system kills the service, it isn't recreated for this start; only a new start
		// intent runs it again.
		return START_NOT_STICKY;
	}

	/** The number of the week offset weeks from now, as the calendar counts it across years. */
	static String weekFrom(int offset) {
		// Calendar.add rolls over into the year, so an offset of -1 in week 1 gives the last week
		// of the previous year (52 or 53, depending on the calendar's rules).
		Calendar week = Calendar.getInstance();
		week.add(Calendar.WEEK_OF_YEAR, offset);
		return String.valueOf(week.get(Calendar.WEEK_OF_YEAR));
	}

	/**
	 * Returns true only for MEDIA_MOUNTED. Read-only media and every other state give false.
	 */
	private boolean checkExternalStorage(Context context) {
		boolean extAvailable = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			extAvailable = true;
		} else if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED_READ_ONLY)) {
			extAvailable = false;
		}

		if (!extAvailable) {

			NotificationManager mgr = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Drops notifications 1 and 55 so that only the storage error stays visible.
			mgr.cancel(1);
			mgr.cancel(55);
			CharSequence contentext = context.getString(R.string.sd_kort_inte_tillgangligt);
			long when = System.currentTimeMillis();
			Notification noti = new Notification(R.drawable.notif_icon_nosd,
					contentext, when);
			CharSequence contentTitle = context.getString(R.string.mitt_schema);
			CharSequence contentText = context.getString(R.string.kunde_inte_hitta_sd_kortet);

			Intent notificationIntent = new Intent(context,
					DownloadService.class);
			// Tapping the error notification starts this service again, which repeats the whole
			// check. FLAG_CANCEL_CURRENT replaces any earlier pending intent for the same service.
			PendingIntent contentIntent = PendingIntent.getService(context, 0,
					notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			noti.flags |= Notification.FLAG_AUTO_CANCEL;
			noti.setLatestEventInfo(context, contentTitle, contentText,
					contentIntent);
			// Id 56 keeps this error apart from the network error, which uses 55.
			mgr.notify(56, noti);
		}

		return extAvailable;
	}

	private boolean checkNetwork(Context context) {
		boolean allowDownload = false;
		// Check for ordinary network
		ConnectivityManager connec = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Any single connected network of any type is enough; the loop stops at the first one
		// found.
		NetworkInfo[] netInfo = connec.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.isConnected()) {
				allowDownload = true;
				break;
			}
		}

		if (!allowDownload) {
			NotificationManager mgr = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mgr.cancel(1);
			CharSequence contentext = context
					.getString(R.string.nedladdningen_avbrots);
			long when = System.currentTimeMillis();
			Notification noti = new Notification(R.drawable.notif_icon_noconn,
					contentext, when);
			CharSequence contentTitle = context.getString(R.string.mitt_schema);
			CharSequence contentText = context
					.getString(R.string.kunde_inte_na_internet);

			Intent notificationIntent = new Intent(context,
					DownloadService.class);
			PendingIntent contentIntent = PendingIntent.getService(context, 0,
					notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			noti.flags |= Notification.FLAG_AUTO_CANCEL;
			noti.setLatestEventInfo(context, contentTitle, contentText,
					contentIntent);
			// Posted under 55, so a repeated failure replaces the earlier network notification.
			mgr.notify(55, noti);
		}
		return allowDownload;

	}

	/**
	 * Builds the autumn-term URL from the school and schedule ids. noPeriod wins over
	 * specialHPeriod and sends an empty period. specialHPeriod sends "HP", and otherwise "Ht" is
	 * sent. The week parameter stays empty in every case.
	 */
	private void downloadHtSchedule(String school, String schedule) {
		String htUrl = "http://www.novasoftware.se/ImgGen/schedulegenerator.aspx?format=png&schoolid=" + school
				+ "/sv-se&type=1&id=" + schedule;

		if (prefs.getBoolean("noPeriod", false)) {
			htUrl += "&period=&week=&mode=0&printer=0&colors=32&head=0&clock=0&foot=0&day=0&width="
					+ String.valueOf(imageWidth)
					+ "&height="
					+ String.valueOf(imageHeight)
					+ "&maxwidth="
					+ String.valueOf(imageWidth)
					+ "&maxheight=" + String.valueOf(imageHeight);
		}

		else if (prefs.getBoolean("specialHPeriod", false)) {
			htUrl += "&period=HP&week=&mode=0&printer=0&colors=32&head=0&clock=0&foot=0&day=0&width="
					+ String.valueOf(imageWidth)
					+ "&height="
					+ String.valueOf(imageHeight)
					+ "&maxwidth="
					+ String.valueOf(imageWidth)
					+ "&maxheight=" + String.valueOf(imageHeight);
		} else {
			htUrl += "&period=Ht&week=&mode=0&printer=0&colors=32&head=0&clock=0&foot=0&day=0&width="
					+ String.valueOf(imageWidth)
					+ "&height="
					+ String.valueOf(imageHeight)
					+ "&maxwidth="
					+ String.valueOf(imageWidth)
					+ "&maxheight=" + String.valueOf(imageHeight);
		}

		// First element is the URL and second the file name, the pair DownloadTask receives. The
		// fixed name means each run overwrites the last autumn image.
		String[] htDataToSend = { htUrl, "Mitt_Schema_Ht.png" };

		// A new DownloadTask is made for every download, so several can be queued by one start
		// command.
		new DownloadTask(this).execute(htDataToSend);
	}

	/**
	 * Same as the autumn-term method, except the periods are "VP" and "Vt" and the file is
	 * Mitt_Schema_Vt.png.
	 */
	private void downloadVtSchedule(String school, String schedule) {
		String vtUrl = "http://www.novasoftware.se/ImgGen/schedulegenerator.aspx?format=png&schoolid=" + school
				+ "/sv-se&type=1&id=" + schedule;

		if (prefs.getBoolean("noPeriod", false)) {
			vtUrl += "&period=&week=&mode=0&printer=0&colors=32&head=0&clock=0&foot=0&day=0&width="
					+ String.valueOf(imageWidth)
					+ "&height="
					+ String.valueOf(imageHeight)
					+ "&maxwidth="
					+ String.valueOf(imageWidth)
					+ "&maxheight=" + String.valueOf(imageHeight);
		}

		else if (prefs.getBoolean("specialHPeriod", false)) {
			vtUrl += "&period=VP&week=&mode=0&printer=0&colors=32&head=0&clock=0&foot=0&day=0&width="
					+ String.valueOf(imageWidth)
					+ "&height="
					+ String.valueOf(imageHeight)
					+ "&maxwidth="
					+ String.valueOf(imageWidth)
					+ "&maxheight=" + String.valueOf(imageHeight);
		} else {
			vtUrl += "&period=Vt&week=&mode=0&printer=0&colors=32&head=0&clock=0&foot=0&day=0&width="
					+ String.valueOf(imageWidth)
					+ "&height="
					+ String.valueOf(imageHeight)
					+ "&maxwidth="
					+ String.valueOf(imageWidth)
					+ "&maxheight=" + String.valueOf(imageHeight);
		}

		String[] vtDataToSend = { vtUrl, "Mitt_Schema_Vt.png" };

		new DownloadTask(this).execute(vtDataToSend);
	}

	private void downloadWeekSchedule(String school, String schedule, String week) {
		String url = "http://www.novasoftware.se/ImgGen/schedulegenerator.aspx?format=png&schoolid=" + school
				+ "/sv-se&type=1&id=" + schedule;

		// When noPeriod is on, the week is left out of the URL and only the file name changes with
		// the week. For weeks 9 to 12 that means the same request saved under four names.
		if (prefs.getBoolean("noPeriod", false)) {
			url += "&period=&week=&mode=0&printer=0&colors=32&head=0&clock=0&foot=0&day=0&width="
					+ String.valueOf(imageWidth)
					+ "&height="
					+ String.valueOf(imageHeight)
					+ "&maxwidth="
					+ String.valueOf(imageWidth)
					+ "&maxheight=" + String.valueOf(imageHeight);
		}

		else {
			url += "&period=&week=" + week
					+ "&mode=0&printer=0&colors=32&head=0&clock=0&foot=0&day=0&width="
					+ String.valueOf(imageWidth) + "&height="
					+ String.valueOf(imageHeight) + "&maxwidth="
					+ String.valueOf(imageWidth) + "&maxheight=" + String.valueOf(imageHeight);
		}

		// Week 9 is saved as Mitt_Schema_9.png. The number isn't padded, and weeks from different
		// years share a name.
		String[] dataToSend = { url, "Mitt_Schema_" + week + ".png" };

		new DownloadTask(this).execute(dataToSend);
	}

	/**
	 * Children are deleted depth first because File.delete can't remove a directory that still has
	 * entries. A path that doesn't exist is not a directory, so its delete just returns false and
	 * nothing is thrown.
	 */
	private void deleteRecursively(File file) {
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {
				deleteRecursively(child);
			}
		}
		file.delete();
	}

}
