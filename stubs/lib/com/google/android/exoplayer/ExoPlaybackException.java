// Stands in for ExoPlayer r1, which is not served.
package com.google.android.exoplayer;

/**
 * Thrown when playback fails.
 */
public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message) {
        super(message);
    }

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
