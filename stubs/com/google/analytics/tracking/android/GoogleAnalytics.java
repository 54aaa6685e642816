// Stand-in for Google Analytics v3: trackers that log their events instead of sending them.
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public Tracker getTracker(String trackingId) {
		Log.i(Tracker.TAG, "tracker " + trackingId);
		return new Tracker(trackingId);
	}
}
