/*
 * Sets up the application on top of the core app's startup by configuring Glide and the shared
 * debug flag, and builds the intent that a music notification opens, which differs on Android TV.
 */
package com.dorlavia.streamnation;

import android.content.Intent;

import com.dorlavia.CoreNationApp;
import com.dorlavia.streamnation.activities.HomeActivity;
import com.dorlavia.streamnation.androidtv.ui.TVMainActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

public class StreamNationApp extends CoreNationApp {

    @Override
    public void onCreate() {
        super.onCreate();
        Glide.setup(new GlideBuilder(this));
        CoreNationApp.sDebugEnabled = BuildConfig.DEBUG;
    }

    @Override
    public Intent getMusicNotifIntent(){
        Intent appIntent = new Intent(getApplicationContext(), HomeActivity.class);
        // On Android TV the handheld HomeActivity intent is replaced with TVMainActivity, so the
        // notification opens the screen for the current device.
        if (CoreNationApp.isAndroidTV()) {
            appIntent = new Intent(getApplicationContext(), TVMainActivity.class);
        }
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return appIntent;
    }
}
