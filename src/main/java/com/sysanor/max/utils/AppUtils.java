/*
 * Static and instance helpers for screen metrics, Play Services status and toasts. Only
 * getScreenSize is static, so the other methods need an AppUtils instance. Every toast helper
 * shows its message at the top center of the screen, given as a string or a resource id, for a
 * short or long duration.
 */
package com.sysanor.max.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesUtil;

public class AppUtils {

	/**
	 * Returns the size of the default display: Point.x - width, Point.y - height.
	 */
	public static Point getScreenSize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = null;
		// Display.getSize exists only from API 13 (HONEYCOMB_MR2). Older devices read width and
		// height directly.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			size = new Point(display.getWidth(), display.getHeight());
		} else {
			size = new Point();
			display.getSize(size);
		}
		return size;
	}

	public int checkPlayServices(Context context) {
		// Returns a ConnectionResult status code, equal to SUCCESS when Play Services is usable.
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
	}

	public int getScreenOrientation(Context context) {
		// Returns a Configuration.ORIENTATION_* constant, such as portrait or landscape.
		return context.getResources().getConfiguration().orientation;
	}

	public void showToastShort(Context context, String msgString) {
		Toast toast = Toast.makeText(context, msgString, Toast.LENGTH_SHORT);
		// Zero x and y offsets place the toast flush at the top center.
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}

	public void showToastLong(Context context, String msgString) {
		Toast toast = Toast.makeText(context, msgString, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}

	public void showToastLong(Context context, int msgStringId) {
		// The resource id is resolved to text before the toast is built.
		Toast toast = Toast.makeText(context, context.getResources().getString(msgStringId), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}

	public void showToastShort(Context context, int msgStringId) {
		Toast toast = Toast.makeText(context, context.getResources().getString(msgStringId), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}

}
