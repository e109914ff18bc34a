/*
 * Keeps two user settings, the music streaming mode and download-over-Wi-Fi, in a singleton. Each
 * is read from the default shared preferences on first access and cached, and the setters write
 * through to preferences only when the value changes.
 */
package com.dorlavia.data.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingsUtils {

    private final static String KEY_PREF_STREAM_QUALITY = "stream_quality";
    private final static String KEY_PREF_DOWNLOAD_WIFI = "download_wifi";

    /**
     * The context given to sharedInstance is not used; each accessor takes its own context for
     * preferences.
     */
    private static SettingsUtils sInstance = null;
    /**
     * Both caches stay null until first read or set, and null means load from preferences.
     */
    private MusicStreamSetting mStreamSetting;
    private Boolean mDownloadWifi;

    public enum MusicStreamSetting {
        Never, Wifi, All
    }

    public static SettingsUtils sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SettingsUtils();
        }
        return sInstance;
    }

    public void setStreamSetting(MusicStreamSetting aSetting, Context context) {
        // Compares with the cached field only, so before any read a non-null setting is always
        // written; it is stored as the constant name that getStreamSetting parses back with
        // valueOf.
        if (mStreamSetting != aSetting) {
            this.mStreamSetting = aSetting;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putString(KEY_PREF_STREAM_QUALITY, aSetting.name()).commit();
        }
    }

    public MusicStreamSetting getStreamSetting(Context context) {
        if (mStreamSetting == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing key defaults to Wifi; valueOf throws IllegalArgumentException for a stored
            // string that is not a constant name.
            String streamQuality = prefs.getString(KEY_PREF_STREAM_QUALITY, MusicStreamSetting.Wifi.name());
            mStreamSetting = MusicStreamSetting.valueOf(streamQuality);
        }
        return mStreamSetting;
    }

    public void setDownloadWifi(Context context,boolean downloadWifi) {
        // Goes through getDownloadWifi so the comparison uses the stored value even before the
        // first read.
        if (getDownloadWifi(context) != downloadWifi) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putBoolean(KEY_PREF_DOWNLOAD_WIFI, downloadWifi).commit();
            this.mDownloadWifi = downloadWifi;
        }
    }

    public boolean getDownloadWifi(Context context) {
        if (mDownloadWifi == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Defaults to true when the preference has never been set.
            boolean downloadWifi = prefs.getBoolean(KEY_PREF_DOWNLOAD_WIFI, true);
            mDownloadWifi = downloadWifi;
        }
        return mDownloadWifi;
    }
}
