/*
 * Covers the schedule download: one test starts it from the main menu, the other starts the
 * service directly with no school saved. Started services are only recorded under Robolectric, so
 * each test hands the Intent to Host.runService to run it, then checks the done notification (id
 * 2), toasts and what the service starts afterwards.
 */
package com.minobex.mitt.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	@Rule
	public final TestRule crashHandler = Host.keepsCrashHandler();

	@Test
	public void menuSyncDownloadsTermAndWeekImages() throws Exception {
		Host.mountStorage();
		Host.startImageServer();
		Host.saveSchoolClassAndSize("10001");
		SchemaMainActivity main = Robolectric.buildActivity(SchemaMainActivity.class).setup().get();

		shadowOf(main).clickMenuItem(R.id.menu_sync);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The menu sync must start DownloadServiceTwo, not the plain DownloadService.
		assertEquals(DownloadServiceTwo.class.getName(), started.getComponent().getClassName());
		Host.runService(DownloadServiceTwo.class, started);

		Host.assertDownloaded();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getNotification(2) != null);
		// After a successful run the ReminderService is the next recorded start.
		assertEquals(ReminderService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void failedDownloadsGiveTheErrorToastAndNoDoneNotice() throws Exception {
		Host.mountStorage();
		Host.startImageServer();
		// An empty school id makes the downloads fail, as the assertions below expect.
		Host.saveSchoolClassAndSize("");

		Host.runService(DownloadServiceTwo.class, new Intent(RuntimeEnvironment.getApplication(), DownloadServiceTwo.class));

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(2));
		assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.det_uppstod_ett_fel)));
	}
}
