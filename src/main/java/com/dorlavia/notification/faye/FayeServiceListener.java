package com.dorlavia.notification.faye;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class FayeServiceListener extends ResultReceiver {

    public static final int RESULT_CODE_STOP = 0;

    private FayeNotificationInterface mInterface;

    /**
     * Create a new ResultReceive to receive results.  Your
     * {@link #onReceiveResult} method will be called from the thread running
     * <var>handler</var> if given, or from an arbitrary thread if null.
     */
    public FayeServiceListener(Handler handler) {
        super(handler);
    }

    public void setListener(FayeNotificationInterface fayeNotificationInterface) {
        this.mInterface = fayeNotificationInterface;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Only code 0 triggers the callback; other codes go straight to the base class.
        if (resultCode == RESULT_CODE_STOP) {
            // A stop result with no Bundle or no "PLAYBACK_TOKEN" string is dropped without
            // calling the listener.
            if (resultData != null && resultData.getString("PLAYBACK_TOKEN") != null) {
                onStopPlayback(resultData.getString("PLAYBACK_TOKEN"));
            }
        }
        super.onReceiveResult(resultCode, resultData);
    }

    public void onStopPlayback(String token) {
        // Results arriving before setListener, or after it is cleared with null, are ignored.
        if (mInterface != null) {
            mInterface.onStopPlayback(token);
        }
    }

    public interface FayeNotificationInterface {

        void onStopPlayback(String token);

    }
}
