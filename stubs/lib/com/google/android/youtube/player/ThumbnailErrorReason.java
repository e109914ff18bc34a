// Stand-in for YouTubeInitializationResult of the YouTube Android Player API (the library is not served), under the project's name for it.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Result of a player or thumbnail initialization. The YouTube service is never present next to
 * this stand-in, and nothing the user does can install it, so the one result is not recoverable.
 */
public enum ThumbnailErrorReason {
    SERVICE_MISSING;

    public boolean isUserRecoverableError() {
        return false;
    }

    /**
     * A dialog that states the error; dismissing it does nothing more.
     */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage(toString())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
