/*
 * Exercises the screen that shows one day's schedule image for a picked date, opened from the main
 * menu. It checks the loaded URL's week, day, size, period and fixed parameters, the weekend and
 * no-network toasts, the load-error view and the up button. pick drives the date picker and
 * returns the URL the WebView last loaded. Robolectric's WebView records that URL without fetching
 * it, so only the first test starts the image server and fetches the URL itself.
 */
package com.minobex.mitt.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SchemaByDateTest {

	@Rule
	public final TestRule crashHandler = Host.keepsCrashHandler();

	@Test
	public void datePickedFromMainMenuLoadsThatDaysImage() throws Exception {
		Host.startImageServer();
		SchemaByDate byDate = openFromMainMenu();

		String url = pick(byDate, 2014, 9, 15); // a Wednesday in week 42
		// The school and class come from the saved preferences, week 42 comes from the date, and
		// the period is empty.
		assertTrue(url, url.contains("schoolid=10001/sv-se&type=1&id=7A&period=&week=42&"));
		// Wednesday gives day 4, and the size is the saved 320 by 240.
		assertTrue(url, url.contains("&day=4&width=320&height=240&"));
		// The proxy properties send this request to the local server, which must answer with a PNG
		// of exactly that size.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		assertEquals("image/png", conn.getContentType());
		try (InputStream in = conn.getInputStream()) {
			Bitmap png = BitmapFactory.decodeStream(in);
			assertEquals(320, png.getWidth());
			assertEquals(240, png.getHeight());
		}

		// The action bar's home item goes up to the main screen and clears the activities above
		// it.
		shadowOf(byDate).clickMenuItem(android.R.id.home);
		Intent up = shadowOf(byDate).getNextStartedActivity();
		assertEquals(SchemaMainActivity.class.getName(), up.getComponent().getClassName());
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void weekendsAndNoNetworkShowTheirToastAndStillLoad() {
		SchemaByDate byDate = openFromMainMenu();

		// 18 October 2014 is a Saturday. It gives day 32 and a toast, but the URL is still loaded.
		assertTrue(pick(byDate, 2014, 9, 18).contains("&week=42&mode=0&printer=0&colors=32&head=0&clock=0&foot=0&day=32&"));
		assertEquals(byDate.getString(R.string.ingen_skola_lordag), ShadowToast.getTextOfLatestToast());
		// The Sunday after it gives day 64 and its own toast.
		assertTrue(pick(byDate, 2014, 9, 19).contains("&day=64&"));
		assertEquals(byDate.getString(R.string.ingen_skola_sondag), ShadowToast.getTextOfLatestToast());

		ShadowConnectivityManager net = shadowOf((ConnectivityManager) byDate.getSystemService(Context.CONNECTIVITY_SERVICE));
		// With no active network and mobile disconnected, the device counts as offline.
		net.setActiveNetworkInfo(null);
		net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
		// 4 February 2015 (month 1 is February) is a Wednesday in week 6.
		assertTrue(pick(byDate, 2015, 1, 4).contains("&week=6&mode=0&printer=0&colors=32&head=0&clock=0&foot=0&day=4&"));
		// Offline, the URL still loads, but a toast appears and a notice is posted under id 53.
		assertEquals(byDate.getString(R.string.ingen_natuppkoppling), ShadowToast.getTextOfLatestToast());
		NotificationManager nm = (NotificationManager) byDate.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getNotification(53) != null);
	}

	@Test
	public void noPeriodLeavesTheWeekOut() {
		SchemaByDate byDate = openFromMainMenu();
		// The flag is set after the screen is open, and the next pick already reads it.
		byDate.getSharedPreferences("SharedPrefsFile", 0).edit().putBoolean("noPeriod", true).commit();

		// With noPeriod set, the week value is left empty.
		assertTrue(pick(byDate, 2014, 9, 15).contains("&period=&week=&mode=0"));
	}

	@Test
	public void loadErrorShowsTheErrorView() {
		SchemaByDate byDate = openFromMainMenu();
		WebView page = (WebView) byDate.findViewById(R.id.webView1);
		WebViewClient client = shadowOf(page).getWebViewClient();

		// Reports a host-lookup failure for the URL just picked.
		client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "host not found", pick(byDate, 2014, 9, 15));
		// The error view is added as the WebView's only child and shows the no-schedule text.
		assertEquals(1, page.getChildCount());
		assertEquals(byDate.getString(R.string.inget_schema), ((TextView) page.getChildAt(0)).getText().toString());
	}

	/** Starts the main screen for school 10001, class 7A at 320x240 and opens its menu_partic screen. */
	private static SchemaByDate openFromMainMenu() {
		Host.mountStorage();
		Host.saveSchoolClassAndSize("10001");
		SchemaMainActivity main = Robolectric.buildActivity(SchemaMainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_partic);
		Intent started = shadowOf(main).getNextStartedActivity();
		// The screen is built from the intent the menu item started, so it receives whatever
		// extras the main screen put in.
		return Robolectric.buildActivity(SchemaByDate.class, started).setup().get();
	}

	/** Opens the date picker from the menu, sets the date (month zero-based) and presses OK; gives the URL loaded. */
	private static String pick(SchemaByDate byDate, int year, int month, int day) {
		shadowOf(byDate).clickMenuItem(R.id.menu_show);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.getDatePicker().updateDate(year, month, day);
		dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Idles so that any load the OK button posted has run before the URL is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((WebView) byDate.findViewById(R.id.webView1)).getLastLoadedUrl();
	}
}
