// Stand-in for com.google.sample.castcompanionlibrary.utils.Utils of the Cast Companion Library (the library is not served).
package com.google.sample.castcompanionlibrary.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Time formatting and preference helpers of the cast library.
 */
public final class Utils {
    private Utils() {
    }

    /**
     * Formats milliseconds as "m:ss" style text: 65000 gives "01:05", 3725000 gives "1:02:05".
     */
    public static String formatMillis(int millis) {
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds %= 60;
        if (hours > 0) {
            return String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.ROOT, "%02d:%02d", minutes, seconds);
    }

    /**
     * Reads a float from the default shared preferences; Float.MIN_VALUE when it is not stored.
     */
    public static float getFloatFromPreference(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, Float.MIN_VALUE);
    }
}
