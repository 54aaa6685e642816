package com.sysanor.max.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * The AppCompat base of the app's activities: it gives them the support action bar, fragment
 * manager and loader manager.
 */
public class TrackedActivity extends AppCompatActivity {
}
