/*
 * Each player callback is logged at debug or error level, stamped with seconds since the session
 * started. Callers should invoke startSession before the other methods, since every timestamp is
 * measured from the time it records.
 */
package com.dorlavia.streamnation.utils;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer.ExoPlayer;

import java.util.Locale;

/**
 * Logs the player's events, each with the seconds elapsed since startSession.
 */
public class EventLogger implements SNExoPlayer.Listener, SNExoPlayer.InfoListener,
        SNExoPlayer.InternalErrorListener {

    private static final String TAG = "EventLogger";

    private long sessionStartTimeMs;

    /**
     * Until this runs, sessionStartTimeMs is 0, so timestamps would count from device boot.
     */
    public void startSession() {
        sessionStartTimeMs = SystemClock.elapsedRealtime();
        Log.d(TAG, "start [0]");
    }

    public void endSession() {
        Log.d(TAG, "end [" + getSessionTimeString() + "]");
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int state) {
        Log.d(TAG, "state [" + getSessionTimeString() + ", " + playWhenReady + ", "
                + getStateString(state) + "]");
    }

    @Override
    public void onError(Exception e) {
        Log.e(TAG, "playerFailed [" + getSessionTimeString() + "]", e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        Log.d(TAG, "videoSizeChanged [" + width + ", " + height + ", " + pixelWidthHeightRatio
                + "]");
    }

    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {
        // The logged order is bytes, then elapsed milliseconds, then the bitrate estimate, which
        // differs from the parameter order.
        Log.d(TAG, "bandwidth [" + getSessionTimeString() + ", " + bytes + ", " + elapsedMs
                + ", " + bitrateEstimate + "]");
    }

    @Override
    public void onRendererInitializationError(Exception e) {
        Log.e(TAG, "internalError [" + getSessionTimeString() + ", rendererInitError]", e);
    }

    private String getSessionTimeString() {
        long elapsedMs = SystemClock.elapsedRealtime() - sessionStartTimeMs;
        // Shows two decimals, so 1234 ms becomes "1.23". Locale.US keeps the decimal point a dot
        // on every device.
        return String.format(Locale.US, "%.2f", elapsedMs / 1000f);
    }

    private static String getStateString(int state) {
        switch (state) {
            case ExoPlayer.STATE_IDLE:
                return "idle";
            case ExoPlayer.STATE_PREPARING:
                return "preparing";
            case ExoPlayer.STATE_BUFFERING:
                return "buffering";
            case ExoPlayer.STATE_READY:
                return "ready";
            case ExoPlayer.STATE_ENDED:
                return "ended";
            default:
                // Any state outside the five known values is logged as "?".
                return "?";
        }
    }
}
