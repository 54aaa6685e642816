package com.sysanor.max.activities;

import android.os.Bundle;

import com.parse.ParseAnalytics;

/**
 * Main screen, built on BaseActivity, that reports each app open to Parse analytics and passes the
 * launching intent, which may come from a push notification.
 */
public class BestRouteMainActivity extends BaseActivity {


    private static final String CUSTOM_PUSH = "com.sysanor.max.CUSTOM_PUSH";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ParseAnalytics.trackAppOpened(getIntent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
