// Stand-in for the Parse SDK's PushService: there is no push server here, so it logs the
// default activity and the channels; pushes reach the app as the com.sysanor.max.CUSTOM_PUSH
// broadcast.
package com.parse;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class PushService {

	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
		Log.i(Parse.TAG, "default push activity " + cls.getName());
	}

	public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
		// Only logs; no subscription is kept.
		Log.i(Parse.TAG, "subscribe " + channel + " " + cls.getName());
	}
}
