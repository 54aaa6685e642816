// Stand-in for the Parse SDK's ParseAnalytics: logs the app open.
package com.parse;

import android.content.Intent;
import android.util.Log;

public class ParseAnalytics {

	public static void trackAppOpened(Intent intent) {
		// Logs only; sends nothing.
		Log.i(Parse.TAG, "app opened " + intent);
	}
}
