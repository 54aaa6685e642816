// Stand-in for Google Analytics v3's Tracker: events are logged under the tag "Tracker".
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	static final String TAG = "Tracker";
	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void sendEvent(String category, String action, String label, Long value) {
		Log.i(TAG, trackingId + " " + category + "/" + action + "/" + label + "/" + value);
	}
}
