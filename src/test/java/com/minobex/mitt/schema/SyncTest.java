package com.minobex.mitt.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void restoreCrashHandler() {
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	@Test
	public void menuSyncDownloadsTermAndWeekImages() throws Exception {
		Host.mountStorage();
		Host.startImageServer();
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("SharedPrefsFile", 0).edit().putString("schid", "10001").putInt("customWidth", 320).putInt("customHeight", 240).commit();
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.prefs_klass_key), "7A").commit();
		SchemaMainActivity main = Robolectric.buildActivity(SchemaMainActivity.class).setup().get();

		shadowOf(main).clickMenuItem(R.id.menu_sync);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadServiceTwo.class.getName(), started.getComponent().getClassName());
		Host.runService(DownloadServiceTwo.class, started);

		File dir = new File(Environment.getExternalStorageDirectory(), ".Mitt Schema/Downloads");
		int week = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
		for (String name : new String[] {"Ht", "Vt", String.valueOf(week - 2), String.valueOf(week + 2)}) {
			BitmapFactory.Options size = new BitmapFactory.Options();
			size.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(new File(dir, "Mitt_Schema_" + name + ".png").getPath(), size);
			assertEquals(320, size.outWidth);
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getNotification(2) != null);
		assertEquals(ReminderService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}
}
