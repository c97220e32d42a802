package com.minobex.mitt.schema;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class MittSchemaApplication extends Application
{
	HashMap trackers = new HashMap();
	public static int sharedCounter = 0;

	/**
	 * One tracker per TrackerType, created on first request and cached. Synchronized so that
	 * concurrent first calls cannot create two.
	 */
	synchronized Tracker getTracker(TrackerType trackerId)
	{
		if (!trackers.containsKey(trackerId))
		{
			GoogleAnalytics googAnal = GoogleAnalytics.getInstance(this);
			googAnal.d().a(0);
			Tracker local_tracker;

			if (trackerId == TrackerType.APP_TRACKER)
			{
				local_tracker = googAnal.a("UA-XXXXXXXX-X"); 
			}
			else
			{
				local_tracker = googAnal.a("UA-XXXXXXXX-X");
			}
			local_tracker.a(true);

			trackers.put(trackerId, local_tracker);
		}
		return (Tracker) trackers.get(trackerId);
	}
}
