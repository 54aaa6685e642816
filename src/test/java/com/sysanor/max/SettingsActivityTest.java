/*
 * Opens SettingsActivity with Robolectric over the default shared preferences and checks that
 * stored values show in its controls, that checkbox and wheel changes are stored once back is
 * pressed, and that a colour picked in the ColorPickerDialog is stored and shown at once and
 * closes the dialog.
 */
package com.sysanor.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import antistatic.spinnerwheel.AbstractWheel;

import com.sysanor.max.activities.SettingsActivity;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SettingsActivityTest extends AppDriver {

	/**
	 * The default preferences the activity reads and writes, and where the assertions look for
	 * saved values.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	private boolean checked(SettingsActivity settings, int id) {
		return ((CheckBox) settings.findViewById(id)).isChecked();
	}

	private int shownColor(SettingsActivity settings) {
		return ((ColorDrawable) settings.findViewById(R.id.imgRouteColor).getBackground()).getColor();
	}

	@Test
	public void showsStoredValuesAndSavesChangesOnBack() {
		// Only traffic and width are stored; the other checkboxes show their defaults: full screen
		// and instructions on, search off.
		prefs("showTraffic", true);
		prefs("routeWidth", 7);
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		assertTrue(checked(settings, R.id.cbFullScreen));
		assertFalse(checked(settings, R.id.cbShowSearch));
		assertTrue(checked(settings, R.id.cbShowInstructions));
		assertTrue(checked(settings, R.id.cbShowTraffic));
		assertEquals(0xFFFF0000, shownColor(settings));
		AbstractWheel wheel = (AbstractWheel) settings.findViewById(R.id.route_width);
		// A stored width of 7 shows as wheel item 6, so the item index is the width minus 1;
		// setting item 7 later saves width 8.
		assertEquals(6, wheel.getCurrentItem());
		// The clicks go to the rows rather than the checkboxes, and still toggle them.
		settings.findViewById(R.id.show_traffic).performClick();
		settings.findViewById(R.id.auto_show_instuctions).performClick();
		assertFalse(checked(settings, R.id.cbShowTraffic));
		wheel.setCurrentItem(7);
		// The changed values are checked after onBackPressed, which also finishes the activity.
		settings.onBackPressed();
		assertEquals(8, prefs.getInt("routeWidth", 0));
		assertFalse(prefs.getBoolean("showTraffic", true));
		assertFalse(prefs.getBoolean("AutoShowInstructions", true));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void pickedColourIsSavedAtOnce() {
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		settings.findViewById(R.id.route_color).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ColorPickerDialog);
		// The dialog's content view holds the swatch grid as its first child.
		ViewGroup grid = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		// Under the bar of the current colour, the grid's second row, first swatch.
		View swatch = ((ViewGroup) grid.getChildAt(2)).getChildAt(0);
		swatch.performClick();
		// Each swatch's tag holds its colour as an Integer.
		int picked = (Integer) swatch.getTag();
		assertEquals(picked, prefs.getInt("routeColor", 0));
		assertEquals(picked, shownColor(settings));
		assertFalse(dialog.isShowing());
	}
}
