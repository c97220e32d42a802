/*
 * Runs the download service end to end under Robolectric. The cases are the tap intent of a
 * reminder notice, missing storage or network, a server error, and a week range that reaches into
 * the previous year. Host supplies the mounted card, the local image server reached through the
 * JVM's HTTP proxy setting, the saved school, class and 320x240 size, and the run of a started
 * service. Each test then checks the files in dir and the notices posted under their ids.
 */
package com.minobex.mitt.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * The folder on the emulated card where the service writes its Mitt_Schema_<name>.png files.
	 */
	private final File dir = new File(Environment.getExternalStorageDirectory(), ".Mitt Schema/Downloads");

	@Test
	public void reminderNoticeTapDownloadsSchedulesAndOpensMainScreen() throws Exception {
		Host.mountStorage();
		Host.startImageServer();
		Host.saveSchoolClassAndSize("10001");

		new ReminderReceiver().onReceive(app, new Intent(app, ReminderReceiver.class));
		// The reminder receiver posts its notice under id 4, and that notice's content intent is
		// what a tap would send.
		Notification reminder = shadowOf(notices).getNotification(4);
		Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
		assertEquals(DownloadService.class.getName(), tap.getComponent().getClassName());
		Host.runService(DownloadService.class, tap);

		Host.assertDownloaded();
		assertNotNull(shadowOf(notices).getNotification(2));
		assertEquals(SchemaMainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noStorageOrNoNetworkGivesItsNoticeAndNoDownload() {
		Host.saveSchoolClassAndSize("10001");
		// Storage is still unmounted at this point, so this run must end at the notice with id 56.
		Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
		assertNotNull(shadowOf(notices).getNotification(56));

		Host.mountStorage();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Storage is now mounted and mobile reports disconnected, so the second run must post id
		// 55 instead.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		Robolectric.buildService(DownloadService.class).create().startCommand(0, 2);
		assertNotNull(shadowOf(notices).getNotification(55));

		// Neither run posted anything under id 48.
		assertNull(shadowOf(notices).getNotification(48));
	}

	@Test
	public void serverErrorLeavesNoFileButRunFinishes() throws Exception {
		Host.mountStorage();
		Host.startImageServer();
		// An empty school id produces the server error this test is named for.
		Host.saveSchoolClassAndSize("");

		DownloadService service = Host.runService(DownloadService.class, new Intent(app, DownloadService.class));

		// The service must still stop itself, and neither the HT file nor the notice with id 2 may
		// appear.
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertFalse(new File(dir, "Mitt_Schema_Ht.png").exists());
		assertNull(shadowOf(notices).getNotification(2));
	}

	@Test
	public void weeksBeforeTheYearsFirstAreLastYearsWeeks() throws Exception {
		Host.mountStorage();
		Host.startImageServer();
		Host.saveSchoolClassAndSize("10001");
		String week = Host.week(0);
		// Sets the weeks-before count to the current week number and weeks-after to 0, so the
		// range starts that many weeks back, in the previous year. For example, in week 10 the
		// range starts ten weeks earlier, in a late-December week.
		app.getSharedPreferences("SharedPrefsFile", 0).edit().putString("Vecka_sync_INNAN", week).putString("Vecka_sync_EFTER", "0").commit();

		Host.runService(DownloadService.class, new Intent(app, DownloadService.class));

		assertFalse(new File(dir, "Mitt_Schema_0.png").exists());
		// The file takes the calendar's number for that earlier week, such as 52, and not week 0.
		assertTrue(new File(dir, "Mitt_Schema_" + Host.week(-Integer.parseInt(week)) + ".png").exists());
		assertNotNull(shadowOf(notices).getNotification(2));
	}
}
