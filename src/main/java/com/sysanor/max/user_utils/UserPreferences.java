/*
 * Typed read/write pairs over the app's default SharedPreferences. Each pair shares one key, and
 * the getter returns a fixed default until the setter has stored a value. The fullscreen setter
 * writes synchronously with commit; all other setters use apply, which updates memory at once and
 * writes to disk in the background.
 */
package com.sysanor.max.user_utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.sysanor.max.activities.BaseActivity;
import com.google.android.gms.maps.GoogleMap;

public class UserPreferences
{
	private SharedPreferences mSharedPreferences;

    public UserPreferences(Context context)
    {
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isFullScreen()
    {
		return mSharedPreferences.getBoolean("FullScreen", true);
    }

    public void isFullScreen(boolean state)
    {
		// commit blocks until the write reaches disk, unlike the apply calls used by the other
		// setters.
		mSharedPreferences.edit().putBoolean("FullScreen", state).commit();
    }

	public boolean showTraffic()
	{
		return mSharedPreferences.getBoolean("showTraffic", false);
	}

	public void showTraffic(boolean state)
	{
		mSharedPreferences.edit().putBoolean("showTraffic", state).apply();
	}

	public boolean isAutoShowInstructions()
	{
		return mSharedPreferences.getBoolean("AutoShowInstructions", true);
	}

	public void isAutoShowInstructions(boolean state)
	{
		mSharedPreferences.edit().putBoolean("AutoShowInstructions", state).apply();
	}

	public int mapType()
	{
		// Stores a GoogleMap map-type constant; normal is the default.
		return mSharedPreferences.getInt("MapType", GoogleMap.MAP_TYPE_NORMAL);
	}

	public void mapType(int value)
	{
		mSharedPreferences.edit().putInt("MapType", value).apply();
	}

	public int routeMode()
	{
		// Defaults to the driving mode constant from BaseActivity.
		return mSharedPreferences.getInt("RouteMode", BaseActivity.MODE_DRIVING);
	}

	public void routeMode(int value)
	{
		mSharedPreferences.edit().putInt("RouteMode", value).apply();
	}

	public int routeColor()
	{
		// Stored as a packed ARGB int; red until changed.
		return mSharedPreferences.getInt("routeColor", Color.RED);
	}

	public void routeColor(int value)
	{
		mSharedPreferences.edit().putInt("routeColor", value).apply();
	}

	public int routeWidth()
	{
		// Defaults to 5 when no width has been saved.
		return mSharedPreferences.getInt("routeWidth", 5);
	}

	public void routeWidth(int value)
	{
		mSharedPreferences.edit().putInt("routeWidth", value).apply();
	}

	public boolean hideSearchOnStartUp()
	{
		return mSharedPreferences.getBoolean("hideSearchOnStartUp", false);
	}

	public void hideSearchOnStartUp(boolean state)
	{
		mSharedPreferences.edit().putBoolean("hideSearchOnStartUp", state).apply();
	}

}
