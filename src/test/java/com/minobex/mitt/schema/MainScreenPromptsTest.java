/*
 * Covers the prompts that the main screen and its debug screen show, and what each choice starts.
 * These are the pending-changes dialog on resume, the three debug buttons that start the download
 * or start and stop the reminder, and the retry button on a page's load-error view. Services are
 * only recorded by the shadow application, so assertions read the next started or stopped service
 * in order.
 */
package com.minobex.mitt.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MainScreenPromptsTest {

	@Rule
	public final TestRule crashHandler = Host.keepsCrashHandler();
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SharedPrefsFile", Context.MODE_PRIVATE);

	/**
	 * Mounts storage and saves school 10001 and class 7A, so the screen set up next goes past
	 * first-run setup.
	 */
	private ActivityController<SchemaMainActivity> startMainScreen() {
		Host.mountStorage();
		prefs.edit().putString("schid", "10001").commit();
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(RuntimeEnvironment.getApplication().getString(R.string.prefs_klass_key), "7A").commit();
		return Robolectric.buildActivity(SchemaMainActivity.class).setup();
	}

	private static String started(android.content.Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void pendingChangesPromptSyncsOrIgnores() {
		// The flag is set before start, so the first resume shows the prompt.
		prefs.edit().putBoolean("syncChanges", true).commit();
		ActivityController<SchemaMainActivity> main = startMainScreen();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DownloadService.class.getName(), started(app.getNextStartedService()));
		// Syncing clears the flag, so the next resume after the reset shows no dialog.
		assertFalse(prefs.getBoolean("syncChanges", true));
		ShadowAlertDialog.reset();
		main.pause().resume();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		prefs.edit().putBoolean("syncChanges", true).commit();
		// With the flag raised again, the prompt returns on a resume alone, without a new create.
		main.pause().resume();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Ignoring starts no service but clears the flag all the same.
		assertNull(app.getNextStartedService());
		assertFalse(prefs.getBoolean("syncChanges", true));
	}

	@Test
	public void debugScreenButtonsStartDownloadAndStartOrStopReminder() {
		// The debug activity is named Test, so it is written in full to keep it apart from the
		// JUnit annotation.
		com.minobex.mitt.schema.Test debug = Robolectric.buildActivity(com.minobex.mitt.schema.Test.class).setup().get();

		debug.findViewById(R.id.button1).performClick();
		assertEquals(DownloadService.class.getName(), started(app.getNextStartedService()));
		debug.findViewById(R.id.button2).performClick();
		assertEquals(ReminderService.class.getName(), started(app.getNextStartedService()));
		debug.findViewById(R.id.button3).performClick();
		assertEquals(ReminderService.class.getName(), started(app.getNextStoppedService()));
	}

	@Test
	public void pageLoadErrorShowsErrorViewWhoseRetrySyncs() {
		SchemaMainActivity main = startMainScreen().get();
		WebView page = null;
		for (int i = 0; i < main.pager.getChildCount(); i++) {
			// The HT page: the fragment's WebView in the frame the fragment manager wraps it in.
			View inner = ((ViewGroup) main.pager.getChildAt(i)).getChildAt(0);
			// The last WebView child found is kept, and pages that aren't WebViews leave page
			// unchanged.
			page = inner instanceof WebView ? (WebView) inner : page;
		}

		// -2 is WebViewClient.ERROR_HOST_LOOKUP, and the client answers it by adding its error
		// view inside the WebView.
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", page.getUrl());

		View retry = page.findViewById(R.id.bS);
		// The retry button sits in a layout whose parent is the WebView itself.
		assertEquals(page, ((ViewGroup) retry.getParent()).getParent());
		retry.performClick();
		// Retry starts DownloadServiceTwo, not DownloadService.
		assertEquals(DownloadServiceTwo.class.getName(), started(app.getNextStartedService()));
	}
}
