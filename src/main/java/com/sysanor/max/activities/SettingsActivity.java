/*
 * Settings screen that loads the stored preferences into four checkboxes, a route colour swatch
 * and a cyclic wheel of route line widths 1 to 20. Tapping a row flips its checkbox. The
 * full-screen checkbox also shows or hides the search row. A colour picked in the dialog opened by
 * onClick is saved at once. All other values are written only in onBackPressed, and only when they
 * differ from what is stored. A change to full screen or hide-search restarts the app, by setting
 * an alarm for the main activity and then ending the process.
 */
package com.sysanor.max.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.sysanor.max.R;
import com.sysanor.max.user_utils.UserPreferences;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

public class SettingsActivity extends TrackedActivity implements View.OnClickListener {

    /**
     * Number of width items the wheel shows at once.
     */
    private static final int WHEEL_VISIBLE_ITEM = 2;
    private static final int MIN_ROUTE_LINE_WIDTH = 1;
    private static final int MAX_ROUTE_LINE_WIDTH = 20;

    private CheckBox cbShowSearch;
    private CheckBox cbFullScreen;
    private CheckBox cbAutoShowInstructions;
    private CheckBox cbShowTraffic;

    private ImageView imgRouteColor;
    private AbstractWheel routeWidthWheel;
    private UserPreferences mUserPreferences;
    /**
     * Set only in onBackPressed, when the full-screen or hide-search value changed; it makes back
     * restart the app instead of just closing this screen.
     */
    private boolean isNeedReboot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_activity);

        // Every read and write of the settings below goes through this one instance.
        mUserPreferences = new UserPreferences(this);

        View vFullScreen = findViewById(R.id.full_screen);
        View vShowSearch = findViewById(R.id.show_search);
        cbFullScreen = (CheckBox) findViewById(R.id.cbFullScreen);
        cbShowSearch = (CheckBox) findViewById(R.id.cbShowSearch);
        cbFullScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    cbShowSearch.setChecked(false);
                    vShowSearch.setVisibility(View.VISIBLE);
                } else {
                    vShowSearch.setVisibility(View.GONE);
                }
            }
        });

        // The row is hidden directly here because setChecked(false) below fires no listener if the
        // box is already unchecked.
        if (!mUserPreferences.isFullScreen()) {
            vShowSearch.setVisibility(View.GONE);
        }

        cbFullScreen.setChecked(mUserPreferences.isFullScreen());
        cbShowSearch.setChecked(mUserPreferences.hideSearchOnStartUp());

        cbAutoShowInstructions = (CheckBox) findViewById(R.id.cbShowInstructions);
        cbAutoShowInstructions.setChecked(mUserPreferences.isAutoShowInstructions());

        cbShowTraffic = (CheckBox) findViewById(R.id.cbShowTraffic);
        cbShowTraffic.setChecked(mUserPreferences.showTraffic());

        // Clicking anywhere on the row flips the checkbox, which for full screen also runs the
        // listener above.
        vFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cbFullScreen.setChecked(!cbFullScreen.isChecked());
            }
        });

        View vAutoShowInstructions = findViewById(R.id.auto_show_instuctions);
        vAutoShowInstructions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cbAutoShowInstructions.setChecked(!cbAutoShowInstructions.isChecked());
            }
        });

        View vShowTraffic = findViewById(R.id.show_traffic);
        vShowTraffic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cbShowTraffic.setChecked(!cbShowTraffic.isChecked());
            }
        });

        vShowSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cbShowSearch.setChecked(!cbShowSearch.isChecked());
            }
        });

        imgRouteColor = (ImageView) findViewById(R.id.imgRouteColor);
        // The swatch starts with the stored route colour, and onClick updates it when a new colour
        // is chosen.
        imgRouteColor.setBackgroundColor(mUserPreferences.routeColor());

        routeWidthWheel = (AbstractWheel) findViewById(R.id.route_width);
        routeWidthWheel.setVisibleItems(WHEEL_VISIBLE_ITEM);
        // Widths run from MIN_ROUTE_LINE_WIDTH to MAX_ROUTE_LINE_WIDTH (1 to 20). The item index is
        // the width minus one, so width 5 sits at index 4.
        NumericWheelAdapter widthAdapter = new NumericWheelAdapter(this, MIN_ROUTE_LINE_WIDTH, MAX_ROUTE_LINE_WIDTH, "%d");
        widthAdapter.setItemResource(R.layout.wheel_text_centered_dark_back);
        widthAdapter.setItemTextResource(R.id.text);
        // Cyclic, so scrolling past 20 wraps round to 1 and below 1 wraps to 20.
        routeWidthWheel.setCyclic(true);
        routeWidthWheel.setViewAdapter(widthAdapter);
        routeWidthWheel.setCurrentItem(mUserPreferences.routeWidth() - 1);
    }


    /**
     * Each setting is compared with its widget and written only when it differs. The wheel index
     * is turned back into a width by adding one, so index 9 stores width 10. Width, traffic and
     * instructions take effect without a restart, while full screen and hide-search set
     * isNeedReboot.
     */
    @Override
    public void onBackPressed() {
        if (mUserPreferences.routeWidth() != routeWidthWheel.getCurrentItem() + 1) {
            mUserPreferences.routeWidth(routeWidthWheel.getCurrentItem() + 1);
        }

        if (mUserPreferences.showTraffic() != cbShowTraffic.isChecked()) {
            mUserPreferences.showTraffic(cbShowTraffic.isChecked());
        }

        // The checkbox state is stored directly as the hide-search-on-startup value.
        if (mUserPreferences.hideSearchOnStartUp() != cbShowSearch.isChecked()) {
            mUserPreferences.hideSearchOnStartUp(cbShowSearch.isChecked());
            isNeedReboot = true;
        }

        if (mUserPreferences.isFullScreen() != cbFullScreen.isChecked()) {
            mUserPreferences.isFullScreen(cbFullScreen.isChecked());
            isNeedReboot = true;
        }

        if (mUserPreferences.isAutoShowInstructions() != cbAutoShowInstructions.isChecked()) {
            mUserPreferences.isAutoShowInstructions(cbAutoShowInstructions.isChecked());
        }

        if (isNeedReboot) {
            // Schedule the main activity to start right away, then kill the process to restart the app
            Intent intent = new Intent(SettingsActivity.this, BestRouteMainActivity.class);
            // The clear flags drop the existing task, so the relaunch starts from a fresh main
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent that
            // matches this one, so only this launch is pending.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            // An RTC alarm set to the current time fires at once. It is held by the system
            // AlarmManager, so it still fires after the process ends below.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis(), pendingIntent);
            // The process ends here without calling super.onBackPressed; the preferences above
            // were already written before this point.
            System.exit(1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.route_color:
                // The dialog opens on the stored colour. A picked colour is saved and shown
                // straight away, so it does not wait for the back press like the other settings.
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this, mUserPreferences.routeColor());
                colorPickerDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        mUserPreferences.routeColor(color);
                        imgRouteColor.setBackgroundColor(color);
                    }
                });
                colorPickerDialog.show();
                break;
        }
    }
}
