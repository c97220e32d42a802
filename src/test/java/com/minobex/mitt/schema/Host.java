package com.minobex.mitt.schema;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import imagegen.ScheduleImageServer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part for the tests: a device with a mounted card, the schedule image server
 * stand-in behind the JVM's proxy setting, and the system's running of a started service.
 */
final class Host {

	private static HttpServer server;

	static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Starts the image server stand-in once and points the JVM's HTTP proxy at it. */
	static synchronized void startImageServer() throws Exception {
		if (server == null) {
			server = ScheduleImageServer.start(0);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** Idles the main looper until done holds, for at most 20 seconds. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs a service as the system would for a started intent: creates it, delivers the start and,
	 * once it has stopped itself, destroys it.
	 */
	static <T extends Service> T runService(Class<T> type, Intent intent) throws InterruptedException {
		ServiceController<T> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
		idleUntil(() -> shadowOf(controller.get()).isStoppedBySelf());
		if (shadowOf(controller.get()).isStoppedBySelf()) {
			controller.destroy();
		}
		return controller.get();
	}
}
