/*
 * Keeps one analytics Tracker for each TrackerType, created on the first request and reused after
 * that.
 */
package com.minobex.mitt.schema;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class MittSchemaApplication extends Application
{
	HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();
	public static int sharedCounter = 0;

	synchronized Tracker getTracker(TrackerType trackerId)
	{
		// Because the method is synchronized, two threads asking for the same type cannot both
		// create a tracker. Later calls return the cached one.
		if (!trackers.containsKey(trackerId))
		{
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			analytics.d().a(0);
			Tracker tracker;

			if (trackerId == TrackerType.APP_TRACKER)
			{
				tracker = analytics.a("UA-XXXXXXXX-X"); 
			}
			else
			{
				tracker = analytics.a("UA-XXXXXXXX-X");
			}
			tracker.a(true);

			trackers.put(trackerId, tracker);
		}
		return trackers.get(trackerId);
	}
}
