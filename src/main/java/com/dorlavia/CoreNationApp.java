package com.dorlavia;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.dorlavia.data.UserSession;
import com.dorlavia.data.utils.Utils;
import com.dorlavia.utils.MemoryCache;

/**
 * The application singleton: the Volley request queue and image loader every screen shares, the
 * values of the request headers, and whether the app runs on Android TV.
 */
public class CoreNationApp extends Application {
    private static final String TAG = "CoreNationApp";

    public static boolean sDebugEnabled = false;
    private static CoreNationApp sInstance;
    private static boolean sIsAndroidTV = false;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private MemoryCache mMemoryCache;

    /** The sections of the home screen, in tab order. */
    public enum HomeItemType { Movies, TvShows, Musics, Photos, Settings, Documents }

    /** The kinds of music page a content screen shows. */
    public enum MusicViewType { MusicAlbum, MusicArtist, MusicPlaylist, MusicSong }

    /** The app flavour the update check asks about. */
    public enum AppType { StreamNation, Shutter }

    /** The screen a filter belongs to; name() keys the stored filters. */
    public enum FilterScreen { FilterScreenMosaic, FilterScreenLibrary, FilterScreenArtist, FilterScreenSong, FilterScreenAlbum, FilterScreenPlaylist }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        initIsAndroidTV(this);
        // The session of the last run: the home screen sends a user without one to the landing
        // screen, and logs a restored one in again.
        UserSession.sharedInstance().restoreCurrentUser();
    }

    public static CoreNationApp getInstance() {
        return sInstance;
    }

    public static boolean isAndroidTV() {
        return sIsAndroidTV;
    }

    public static void setIsAndroidTV(boolean isAndroidTV) {
        sIsAndroidTV = isAndroidTV;
    }

    /** Reads the UI mode of the device, remembers it and returns it. */
    public static boolean initIsAndroidTV(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        setIsAndroidTV(uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);
        return sIsAndroidTV;
    }

    public static Point getScreenSize(Context context) {
        return Utils.getDisplaySize(context);
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // What Volley.newRequestQueue builds on every API level this app runs on, without its
            // branch for API 8 and older, which needs the removed AndroidHttpClient.
            mRequestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
            mRequestQueue.start();
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(request);
    }

    public <T> void addToRequestQueue(Request<T> request) {
        addToRequestQueue(request, TAG);
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mMemoryCache = new MemoryCache(this);
            mImageLoader = new ImageLoader(getRequestQueue(), mMemoryCache);
        }
        return mImageLoader;
    }

    public void clearImageCache() {
        if (mMemoryCache != null) {
            mMemoryCache.clear();
        }
    }

    public String getUserAgent() {
        return getMilestoneApp() + "/" + getVersionName() + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public String getAndroidId() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getMilestoneApp() {
        return isAndroidTV() ? "StreamNationTV" : "StreamNation";
    }

    private String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The screen a tap on the music notification opens. */
    public Intent getMusicNotifIntent() {
        return getPackageManager().getLaunchIntentForPackage(getPackageName());
    }
}
