/*
 * Initializes the Parse client when the app process starts, then sets up push handling so that
 * notifications open BestRouteMainActivity.
 */
package com.sysanor.max;

import android.app.Application;

import com.sysanor.max.activities.BestRouteMainActivity;
import com.parse.Parse;
import com.parse.PushService;

import java.util.Locale;

public class BestRouteApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID",
                "YOUR_PARSE_CLIENT_KEY");

        PushService.setDefaultPushCallback(this, BestRouteMainActivity.class);
        // The channel name is the default locale's string form, such as en_US, so each device
        // joins the channel for its own locale.
        PushService.subscribe(this, Locale.getDefault().toString(), BestRouteMainActivity.class);
    }

}
