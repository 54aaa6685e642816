/*
 * Looks up the ConnectivityManager once at construction and answers whether a connected active
 * network exists. Having no active network counts as offline.
 */
package com.sysanor.max.network_utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	private final ConnectivityManager mConnectivityManager;

	public NetworkUtils(Context context) {
		mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * True when the active network is connected.
	 */
	public boolean isNetworkAvailable() {
		NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
