/*
 * Sets up the recommendation refresh after boot: on BOOT_COMPLETED and only on Android TV devices,
 * it schedules an inexact hourly alarm that starts RecommandationService.
 */
package com.dorlavia.streamnation.androidtv.recommendation;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorlavia.CoreNationApp;

/**
 * Receive BOOT_COMPLETED having the app to setup an initial recommendation request.
 */
public class RecommendationsReceiver extends BroadcastReceiver {
    // Initial delay for receiving recommendations the first time.
    private static final long INITIAL_DELAY = 10 * 1000; // 10 sec.

    @Override
    public void onReceive(Context context, Intent intent) {

        // Matching uses endsWith on the action string, and a broadcast with a null action would
        // throw NullPointerException here.
        if (intent.getAction().endsWith(Intent.ACTION_BOOT_COMPLETED)) {

            scheduleRecommendationUpdate(context);

        }
    }

    private void scheduleRecommendationUpdate(Context context) {

        if (CoreNationApp.initIsAndroidTV(context)) {

            AlarmManager alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            // With ELAPSED_REALTIME_WAKEUP the first trigger is about 10 seconds after boot, then
            // roughly hourly; the same PendingIntent replaces any earlier alarm instead of adding
            // one.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    INITIAL_DELAY, AlarmManager.INTERVAL_HOUR,
                    PendingIntent.getService(context, 0,
                            new Intent(context, RecommandationService.class), 0));

        }

    }

}
