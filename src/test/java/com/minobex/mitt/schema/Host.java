/*
 * Shared helpers that set up the device side before the app code runs. They set the storage state,
 * start the local schedule image server, save preferences, and run a started service synchronously
 * by idling the main looper until the service stops itself. The server and the proxy system
 * properties are JVM-wide, so they outlive any single test.
 */
package com.minobex.mitt.schema;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import imagegen.ScheduleImageServer;

import java.io.File;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part for the tests: a device with a mounted card, the schedule image server
 * stand-in behind the JVM's proxy setting, and the system's running of a started service; and
 * the user's saved choices and the downloaded images the download tests share.
 */
final class Host {

	/**
	 * Created on first use and never stopped, so every test class in the JVM shares one server and
	 * one port.
	 */
	private static HttpServer server;

	/** Puts back the JVM's default uncaught-exception handler, which the main screen sets to CrashHandler. */
	static TestRule keepsCrashHandler() {
		return new ExternalResource() {
			private Thread.UncaughtExceptionHandler handler;

			@Override
			protected void before() {
				handler = Thread.getDefaultUncaughtExceptionHandler();
			}

			@Override
			protected void after() {
				// ExternalResource calls after even when the test fails, so a handler installed by
				// the activity never carries into later tests.
				Thread.setDefaultUncaughtExceptionHandler(handler);
			}
		};
	}

	static void mountStorage() {
		// Without this, the app sees an unmounted card and takes its no-storage paths, as the
		// first run in the download test shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Starts the image server stand-in once and points the JVM's HTTP proxy at it. */
	static synchronized void startImageServer() throws Exception {
		if (server == null) {
			// Port 0 lets the system pick a free port, which is read back from the server's
			// address below.
			server = ScheduleImageServer.start(0);
		}
		// These are global JVM settings and are set again on every call. They send plain http
		// requests, whatever host they name, to the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** Idles the main looper until done holds, for at most 20 seconds. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Up to 400 rounds of an idle plus a 50 ms sleep make the 20 seconds. The sleep lets
		// worker threads finish and post back to the main looper. Running out of time does not
		// fail here, so callers check the outcome themselves.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// One more idle runs whatever was posted around the moment done became true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs a service as the system would for a started intent: creates it, delivers the start and,
	 * once it has stopped itself, destroys it.
	 */
	static <T extends Service> T runService(Class<T> type, Intent intent) throws InterruptedException {
		// Delivers the start with flags 0 and start id 1.
		ServiceController<T> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
		idleUntil(() -> shadowOf(controller.get()).isStoppedBySelf());
		// A service that never stopped itself is left undestroyed, so the caller can assert that
		// it did not finish.
		if (shadowOf(controller.get()).isStoppedBySelf()) {
			controller.destroy();
		}
		return controller.get();
	}

	/** Saves the school, class 7A and an image size of 320x240, as Settings and Draw store them. */
	static void saveSchoolClassAndSize(String school) {
		Context app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the service or screen built next reads these values.
		app.getSharedPreferences("SharedPrefsFile", 0).edit().putString("schid", school).putInt("customWidth", 320).putInt("customHeight", 240).commit();
		// The class lives in the default preferences under the key from resources, not in
		// SharedPrefsFile.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.prefs_klass_key), "7A").commit();
	}

	/** The calendar's number of the week offset weeks from now. */
	static String week(int offset) {
		Calendar week = Calendar.getInstance();
		// add carries across year boundaries. In week 1, an offset of -2 gives a week number from
		// the previous year, and the numbering follows the default locale.
		week.add(Calendar.WEEK_OF_YEAR, offset);
		return String.valueOf(week.get(Calendar.WEEK_OF_YEAR));
	}

	/** Asserts that HT, VT and the weeks two before and after the current one were downloaded at 320x240. */
	static void assertDownloaded() {
		File dir = new File(Environment.getExternalStorageDirectory(), ".Mitt Schema/Downloads");
		for (String name : new String[] {"Ht", "Vt", week(-2), week(2)}) {
			BitmapFactory.Options size = new BitmapFactory.Options();
			// Only the header is read, which fills outWidth and outHeight without decoding pixels.
			// A missing file can't report 320 by 240, so it fails with the name as the message.
			size.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(new File(dir, "Mitt_Schema_" + name + ".png").getPath(), size);
			assertEquals(name, 320, size.outWidth);
			assertEquals(name, 240, size.outHeight);
		}
	}
}
