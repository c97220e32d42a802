package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Play services' analytics, which is not served here. It hands out trackers
 * that send nothing anywhere.
 */
public class GoogleAnalytics {

	private static GoogleAnalytics instance;
	private final Logger logger = new Logger();

	/**
	 * The context is ignored here; the SDK builds its instance from it.
	 */
	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/** The logger, whose a(int) sets the log level. */
	public Logger d() {
		return logger;
	}

	/** A new tracker for the given property id. */
	public Tracker a(String trackingId) {
		return new Tracker(trackingId);
	}

	public static class Logger {
		int level;

		public void a(int logLevel) {
			level = logLevel;
		}
	}
}
