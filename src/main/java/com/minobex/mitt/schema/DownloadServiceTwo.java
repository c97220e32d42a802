/*
 * Runs a schedule sync for each start request. onCreate reads the school ID, the person or class
 * ID and the sync settings from shared preferences, then builds the notifications and a background
 * HandlerThread. onStartCommand checks storage and network, posts the ongoing download notice, may
 * wipe the old download folder, and starts one DownloadTask for each Ht, Vt or week image. Each
 * request pairs a URL to the schedule generator, carrying the stored pixel size, with the file
 * name the image is saved under. downloadCount records how many images a start requested, and a
 * message carrying startId is then queued to DownloadServiceTwoHandler on the worker looper.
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
public class DownloadServiceTwo extends Service
{
	NotificationManager notificationManager;
	Notification doneNotification;
	SharedPreferences prefs;
	String personId, classId;
	String schoolId;
	/**
	 * Built only on API 11 and later. Older releases get downloadNotification instead.
	 */
	android.support.v4.app.NotificationCompat.Builder progressBuilder;

	/**
	 * On the running release only one of these two is built, and onStartCommand posts that one
	 * under ID 48.
	 */
	private Notification downloadNotification;
	private Notification progressNotification;

	String selectedId;
	/**
	 * Weeks to fetch before and after the current week. They are parsed from string preferences in
	 * onCreate, and totalWeeks adds one for the current week.
	 */
	int weeksBefore = 0, weeksAfter = 0, totalWeeks = 0;

	/**
	 * Read once in onCreate, so a service instance that lives across a week change keeps the old
	 * week number.
	 */
	int currentWeek;

	/**
	 * Number of images requested by the latest onStartCommand. It is reset to zero at creation and
	 * at each start.
	 */
	int downloadCount = 0, pendingCount;

	/**
	 * Pixel size read in onCreate (default 300 wide, 600 high). It is sent as both width/height
	 * and maxwidth/maxheight in every URL.
	 */
	int customWidth, customHeight;

	// For Service:
	private Looper workerLooper;
	/**
	 * Bound to the HandlerThread's Looper, so the messages it handles run off the main thread.
	 */
	private DownloadServiceTwoHandler workerHandler;

	/**
	 * Deletes depth-first, children before their directory, because File.delete fails on a
	 * non-empty directory. A path that doesn't exist is not a directory, so it only gets a delete
	 * call that returns false.
	 */
	private void deleteRecursively(File curFile)
	{
		if (curFile.isDirectory()) {
			File[] files = curFile.listFiles();
			for (File file : files)
			{
				deleteRecursively(file);
			}
		}
		curFile.delete();
	}

	// HT - SCHEDULE //
	private void downloadHtSchedule(String schId, String selId)
	{
		// path[0] holds the image URL and path[1] the file name. DownloadTask receives both as its
		// execute arguments.
		String[] path = new String[2];
		
		// The period is picked by precedence: noPeriod sends an empty period, else specialHPeriod
		// sends HP, else Ht. The three URLs differ only in that value.
		if(prefs.getBoolean("noPeriod", false))
			path[0] = "http://www.novasoftware.se/ImgGen/schedulegenerator.aspx?format=png&schoolid=" + schId + "/sv-se&type=1&id=" + selId + "&period=&week=&mode=0&printer=0&colors=32&head=0&clock=0&foot=0&day=0&width=" + String.valueOf(customWidth) + "&height=" + String.valueOf(customHeight) + "&maxwidth=" + String.valueOf(customWidth) + "&maxheight=" + String.valueOf(customHeight);
		else if(prefs.getBoolean("specialHPeriod", false))
			path[0] = "http://www.novasoftware.se/ImgGen/schedulegenerator.aspx?format=png&schoolid=" + schId + "/sv-se&type=1&id=" + selId + "&period=HP&week=&mode=0&printer=0&colors=32&head=0&clock=0&foot=0&day=0&width=" + String.valueOf(customWidth) + "&height=" + String.valueOf(customHeight) + "&maxwidth=" + String.valueOf(customWidth) + "&maxheight=" + String.valueOf(customHeight);
		else
			path[0] = "http://www.novasoftware.se/ImgGen/schedulegenerator.aspx?format=png&schoolid=" + schId + "/sv-se&type=1&id=" + selId + "&period=Ht&week=&mode=0&printer=0&colors=32&head=0&clock=0&foot=0&day=0&width=" + String.valueOf(customWidth) + "&height=" + String.valueOf(customHeight) + "&maxwidth=" + String.valueOf(customWidth) + "&maxheight=" + String.valueOf(customHeight);
		
		path[1] = "Mitt_Schema_Ht.png";

		// Each call creates a new DownloadTask with this service as its context, so every image is
		// a separate task.
		new DownloadTask(this).execute(path);
	}

	// WEEK - SCHEDULE //
	private void downloadWeekSchedule(String schId, String selId, String aWeek)
	{
		String[] path = new String[2];
		
		// With noPeriod set, the week value is left empty in the URL and only the file name
		// carries it.
		if(prefs.getBoolean("noPeriod", false))
			path[0] = "http://www.novasoftware.se/ImgGen/schedulegenerator.aspx?format=png&schoolid=" + schId + "/sv-se&type=1&id=" + selId + "&period=&week=&mode=0&printer=0&colors=32&head=0&clock=0&foot=0&day=0&width=" + String.valueOf(customWidth) + "&height=" + String.valueOf(customHeight) + "&maxwidth=" + String.valueOf(customWidth) + "&maxheight=" + String.valueOf(customHeight);
		else 
			path[0] = "http://www.novasoftware.se/ImgGen/schedulegenerator.aspx?format=png&schoolid=" + schId + "/sv-se&type=1&id=" + selId + "&period=&week=" + aWeek + "&mode=0&printer=0&colors=32&head=0&clock=0&foot=0&day=0&width=" + String.valueOf(customWidth) + "&height=" + String.valueOf(customHeight) + "&maxwidth=" + String.valueOf(customWidth) + "&maxheight=" + String.valueOf(customHeight);
		
		// For example aWeek "12" gives Mitt_Schema_12.png, so every week gets its own file while
		// the Ht and Vt files keep fixed names.
		path[1] = "Mitt_Schema_" + aWeek + ".png";

		new DownloadTask(this).execute(path);
	}

	// VT - SCHEDULE //
	private void downloadVtSchedule(String schId, String selId)
	{
		// Same precedence as downloadHtSchedule, with "VP" and "Vt" in place of "HP" and "Ht".
		String[] path = new String[2];
		
		if(prefs.getBoolean("noPeriod", false))
			path[0] = "http://www.novasoftware.se/ImgGen/schedulegenerator.aspx?format=png&schoolid=" + schId + "/sv-se&type=1&id=" + selId + "&period=&week=&mode=0&printer=0&colors=32&head=0&clock=0&foot=0&day=0&width=" + String.valueOf(customWidth) + "&height=" + String.valueOf(customHeight) + "&maxwidth=" + String.valueOf(customWidth) + "&maxheight=" + String.valueOf(customHeight);
		else if(prefs.getBoolean("specialHPeriod", false))
			path[0] = "http://www.novasoftware.se/ImgGen/schedulegenerator.aspx?format=png&schoolid=" + schId + "/sv-se&type=1&id=" + selId + "&period=VP&week=&mode=0&printer=0&colors=32&head=0&clock=0&foot=0&day=0&width=" + String.valueOf(customWidth) + "&height=" + String.valueOf(customHeight) + "&maxwidth=" + String.valueOf(customWidth) + "&maxheight=" + String.valueOf(customHeight);
		else
			path[0] = "http://www.novasoftware.se/ImgGen/schedulegenerator.aspx?format=png&schoolid=" + schId + "/sv-se&type=1&id=" + selId + "&period=Vt&week=&mode=0&printer=0&colors=32&head=0&clock=0&foot=0&day=0&width=" + String.valueOf(customWidth) + "&height=" + String.valueOf(customHeight) + "&maxwidth=" + String.valueOf(customWidth) + "&maxheight=" + String.valueOf(customHeight);
		
		path[1] = "Mitt_Schema_Vt.png";

		new DownloadTask(this).execute(path);
	}

	// CHECK NETWORK //
	private boolean checkNetwork(Context context)
	{
		// One connected network is enough. The loop checks them all, but any single match makes
		// the result true.
		boolean haveConnection = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
		for (NetworkInfo networkInfoI : networkInfo)
		{
			if (networkInfoI.isConnected())
			{
				haveConnection = true;
			}
		}
		// With no connection, it clears notification ID 1 and posts the no-internet notice under
		// ID 55. Tapping the notice starts DownloadService, and auto-cancel removes it on that
		// tap.
		if (haveConnection == false)
		{
			NotificationManager NM_inter = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			NM_inter.cancel(1);

			CharSequence tickerText = context.getString(R.string.nedladdningen_avbrots);
			long when = System.currentTimeMillis();

			Notification no_internet_Notification = new Notification(R.drawable.notif_icon_noconn, tickerText, when);

			CharSequence contentTitle = context.getString(R.string.mitt_schema);
			CharSequence contentText = context.getString(R.string.kunde_inte_na_internet);
			Intent notificationIntent = new Intent(context, DownloadService.class);
			// FLAG_CANCEL_CURRENT drops any earlier matching PendingIntent with request code 0
			// before making this one.
			PendingIntent contentIntent = PendingIntent.getService(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			no_internet_Notification.flags |= Notification.FLAG_AUTO_CANCEL;

			no_internet_Notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
			
			NM_inter.notify(55, no_internet_Notification);
		}
		return haveConnection;
	}

	// CHECK SD-CARD AVAILABILITY //
	private boolean checkStorage(Context context)
	{
		// Only MEDIA_MOUNTED counts as available. Read-only and every other state leave the flag
		// false.
		boolean externalStorageAvailable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			externalStorageAvailable = true;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			externalStorageAvailable = false;
		}

		if (externalStorageAvailable == false)
		{
			// Clears IDs 1 and 55, so a storage failure replaces an older no-internet notice with
			// the no-storage notice under ID 56.
			NotificationManager NM_inter = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			NM_inter.cancel(1);
			NM_inter.cancel(55);

			CharSequence tickerText = context.getString(R.string.sd_kort_inte_tillgangligt);
			long when = System.currentTimeMillis();

			Notification noStorageNotification = new Notification(R.drawable.notif_icon_nosd, tickerText, when);

			CharSequence contentTitle = context.getString(R.string.mitt_schema);
			CharSequence contentText = context.getString(R.string.kunde_inte_hitta_sd_kortet);
			Intent notificationIntent = new Intent(context, DownloadService.class);
			PendingIntent contentIntent = PendingIntent.getService(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			noStorageNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			noStorageNotification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
			
			NM_inter.notify(56, noStorageNotification);
			return false;
		}
		else
		{
			return true;
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	@SuppressLint("HandlerLeak")
	public void onCreate()
	{
		super.onCreate();

		// The app-private file holds the school ID, image size and sync settings. The person and
		// class IDs and the switch come from the default preferences.
		prefs = getSharedPreferences("SharedPrefsFile", Context.MODE_PRIVATE);
		SharedPreferences prefU = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		boolean personSwitch = prefU.getBoolean(getResources().getString(R.string.prefs_switch_key), false);
		schoolId = prefs.getString("schid", "");

		personId = prefU.getString(getResources().getString(R.string.prefs_pers_key), "");
		classId = prefU.getString(getResources().getString(R.string.prefs_klass_key), "");

		// Week numbers depend on the default locale's Calendar rules. The weeks before and after
		// are counted across year ends (DownloadService.weekFrom).
		currentWeek = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);

		customHeight = prefs.getInt("customHeight", 600);
		customWidth = prefs.getInt("customWidth", 300);
		
		// Stored as strings and parsed here. A value that isn't a whole number makes parseInt
		// throw, and onCreate fails.
		weeksBefore = Integer.parseInt(prefs.getString("Vecka_sync_INNAN", "2"));
		weeksAfter = Integer.parseInt(prefs.getString("Vecka_sync_EFTER", "2"));
		// Example: 2 weeks before and 3 after gives 3 + 1 + 2 = 6 week images.
		totalWeeks = weeksAfter + 1 + weeksBefore;

		// The switch decides which ID every URL uses: true selects the person ID, false the class
		// ID.
		if (personSwitch == true)
		{
			selectedId = personId;

		}
		else
		{
			selectedId = classId;

		}
		prefs.edit().putInt("asp", 0).commit();
		downloadCount = 0;

		// **********Preparing for the post-download notification **********
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Removes every notification this app has posted, including earlier no-internet (55) and
		// no-storage (56) notices.
		notificationManager.cancelAll();

		CharSequence if_done_tickerText = getString(R.string.nedladdningen_r_klar);
		long if_done_when = System.currentTimeMillis();
		doneNotification = new Notification(R.drawable.notif_icon_done, if_done_tickerText, if_done_when);

		CharSequence if_done_contentTitle = getString(R.string.mitt_schema);
		CharSequence if_done_contentText = getString(R.string.de_nya_schemana_r_nu_redo);
		// Tapping the done notice opens SchemaMainActivity. FLAG_ACTIVITY_CLEAR_TOP brings an
		// existing instance forward and closes the activities above it.
		Intent if_done_notificationIntent = new Intent(this, SchemaMainActivity.class);
		if_done_notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent if_done_contentIntent = PendingIntent.getActivity(this, 0, if_done_notificationIntent, 0);

		doneNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		doneNotification.setLatestEventInfo(this, if_done_contentTitle, if_done_contentText, if_done_contentIntent);

		// ********** Prepare download notification **********
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			CharSequence tickerTextProg = getString(R.string.nya_scheman_laddas_ned);
			CharSequence contentTitleProg = getString(R.string.mitt_schema);
			CharSequence contentTextProg = getString(R.string.nya_scheman_laddas_ned___);
			progressBuilder = new android.support.v4.app.NotificationCompat.Builder(this);

			// setProgress(0, 0, false) shows no progress bar, and setOngoing keeps the notice from
			// being swiped away while downloads run.
			progressBuilder.setTicker(tickerTextProg).setOngoing(true).setContentTitle(contentTitleProg).setContentText(contentTextProg).setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.notif_icon_download)).setSmallIcon(R.drawable.notif_icon_download).setProgress(0, 0, false);

			progressNotification = progressBuilder.build();
			progressNotification.flags |= Notification.FLAG_ONGOING_EVENT;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
			{
				progressNotification.flags |= Notification.FLAG_ONGOING_EVENT;
			}
		}
		else
		{
			CharSequence tickerText_inter = getString(R.string.nya_scheman_laddas_ned);
			long when_inter = System.currentTimeMillis();

			downloadNotification = new Notification(R.drawable.notif_icon_download, tickerText_inter, when_inter);

			CharSequence contentTitle_inter = getString(R.string.mitt_schema);
			CharSequence contentText_inter = getString(R.string.nya_scheman_laddas_ned___);
			downloadNotification.flags |= Notification.FLAG_ONGOING_EVENT;

			downloadNotification.setLatestEventInfo(this, contentTitle_inter, contentText_inter, null);
		}

		HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
		// start() has to come before getLooper. getLooper returns null for a thread that isn't
		// alive and otherwise waits until the thread has created its Looper.
		thread.start();

		// Get the HandlerThread's Looper and use it for our Handler
		workerLooper = thread.getLooper();

		workerHandler = new DownloadServiceTwoHandler(this, workerLooper);
	}

	@Override
	public void onDestroy()
	{
		// **********Start the reminder service once, after the first download**********
		if (prefs.getBoolean("firstSettings3", true))
		{
			// firstSettings3 defaults to true, so only the first destroy of this service starts
			// ReminderService; after that the flag is stored as false.
			startService(new Intent(this, ReminderService.class));
			
			prefs.edit().putBoolean("firstSettings3", false).commit();
		}
		// Quitting ends the worker thread, and any messages still queued on it are dropped.
		workerLooper.quit();
		super.onDestroy();
	}

	// ********************* WHEN SERVICE IS STARTED *********************//
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Both counters in the shared file start from zero on every start request, and so does
		// downloadCount.
		prefs.edit().putInt("asp", 0).putInt("aspFailed", 0).commit();
		downloadCount = 0;
		// Storage is checked first and && short-circuits, so when storage is missing the network
		// check and its notice never run.
		if (checkStorage(this) && checkNetwork(this))
		{
			// *********Show a notification if possible ***********
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			{
				// Both branches use ID 48, so a later start replaces the same notice rather than
				// adding one.
				notificationManager.notify(48, progressNotification);
			}
			else
			{
				notificationManager.notify(48, downloadNotification);
			}
			Toast.makeText(this, R.string.nedladdning_paborjas___, Toast.LENGTH_SHORT).show();

			// When delete_unsynced is set, the whole Downloads folder under the hidden .Mitt
			// Schema directory on external storage is removed before new files arrive.
			if(prefs.getBoolean("delete_unsynced", false))
			{
				// Erase old schedules //
				String extRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
				String appRoot = extRoot + File.separator + ".Mitt Schema";
				String schemaRoot = appRoot + File.separator + "Downloads";
				deleteRecursively(new File(schemaRoot));
			}
			
			// Each sync flag defaults to true. Ht and Vt add one each, and weeks add totalWeeks at
			// once, so with all flags on and 2 weeks each side downloadCount is 1 + 1 + 5 = 7.
			if (prefs.getBoolean("HT_sync_state", true))
			{
				downloadHtSchedule(schoolId, selectedId);

				downloadCount++;
			}
			if (prefs.getBoolean("VT_sync_state", true))
			{
				downloadVtSchedule(schoolId, selectedId);

				downloadCount++;
			}
			if (prefs.getBoolean("Vecka_sync_state", true))
			{
				downloadCount = downloadCount + totalWeeks;

				// Earlier weeks are requested nearest first. With weeksBefore 2 the offsets are -1
				// then -2, and DownloadService.weekFrom turns each offset into a week string.
				for (int i = 1; i < weeksBefore + 1; i++) // For the requested
				// number of weeks //
				// before the current //
				// week //
				{
					downloadWeekSchedule(schoolId, selectedId, DownloadService.weekFrom(-i));
				}

				// For the current week (We aren't looping this one...)
				downloadWeekSchedule(schoolId, selectedId, String.valueOf(currentWeek));

				// Later weeks follow with offsets +1 up to +weeksAfter. A count of zero skips its
				// loop, leaving only the current week.
				for (int i = 1; i < weeksAfter + 1; i++) // For the requested
				// number of weeks //
				// after the current //
				// week //
				{
					downloadWeekSchedule(schoolId, selectedId, DownloadService.weekFrom(i));
				}
			}

			// Queued only after every task has been started. arg1 carries this request's startId
			// to the handler on the worker thread.
			Message msg = workerHandler.obtainMessage();
			msg.arg1 = startId;
			workerHandler.sendMessage(msg);
		}// IF-checkStorage ENDING //
		else
		{
			// Nothing was queued, so no message will stop the service.
			stopSelf(startId);
		}
		// With START_NOT_STICKY, the system does not recreate the service for this request if the
		// process is killed.
		return Service.START_NOT_STICKY;
	}// ///////////////////END OF ONSTARTCOMMAND()////////////////////////////
}
