package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Stand-in for Google Play services' analytics tracker, which is not served here. It keeps the
 * screen name it is given and sends nothing anywhere.
 */
public class Tracker {

	final String trackingId;
	boolean exceptionReporting;
	String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	/** Turns reporting of uncaught exceptions on or off. */
	public void a(boolean enable) {
		exceptionReporting = enable;
	}

	/** Sets the screen name that later hits belong to. */
	public void a(String name) {
		screenName = name;
	}

	public void send(Map<String, String> hit) {
	}
}
