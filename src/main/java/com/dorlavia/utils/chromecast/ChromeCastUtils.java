package com.dorlavia.utils.chromecast;

import android.content.Context;
import android.widget.Toast;

import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.dorlavia.streamnation.R;

/**
 * Tells the user about cast failures with a toast.
 */
public final class ChromeCastUtils {

    private ChromeCastUtils() {
    }

    /**
     * A temporary network loss, a missing connection and any other failure each get their own
     * message.
     */
    public static void handleException(Context context, Exception e) {
        int messageId;
        if (e instanceof TransientNetworkDisconnectionException) {
            messageId = R.string.connection_temp_lost;
        } else if (e instanceof NoConnectionException) {
            messageId = R.string.no_connection_error;
        } else {
            messageId = R.string.connection_error;
        }
        showToast(context, messageId);
    }

    /**
     * Does nothing without a context, e.g. when a fragment is already detached.
     */
    public static void showToast(Context context, int resourceId) {
        if (context != null) {
            Toast.makeText(context, resourceId, Toast.LENGTH_LONG).show();
        }
    }
}
