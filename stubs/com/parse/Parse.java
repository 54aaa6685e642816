// Stand-in for the Parse SDK: there is no Parse server here; it logs what it is given.
package com.parse;

import android.content.Context;
import android.util.Log;

public class Parse {

	static final String TAG = "Parse";

	public static void initialize(Context context, String applicationId, String clientKey) {
		// Only logs; the keys are ignored.
		Log.i(TAG, "initialize " + applicationId);
	}
}
