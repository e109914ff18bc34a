// Stand-in for com.google.sample.castcompanionlibrary.utils.LogUtils of the Cast Companion Library (the library is not served).
package com.google.sample.castcompanionlibrary.utils;

import android.util.Log;

/**
 * Logging helpers of the cast library.
 */
public final class LogUtils {
    private LogUtils() {
    }

    public static void LOGD(String tag, String message) {
        Log.d(tag, message);
    }

    public static void LOGE(String tag, String message) {
        Log.e(tag, message);
    }

    public static void LOGE(String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }
}
