// Stands in for ExoPlayer r1, which is not served.
package com.google.android.exoplayer.util;

import com.google.android.exoplayer.ExoPlayer;

/**
 * Media-controller style control over an ExoPlayer, in milliseconds.
 */
public class PlayerControl {

    private final ExoPlayer exoPlayer;

    public PlayerControl(ExoPlayer exoPlayer) {
        this.exoPlayer = exoPlayer;
    }

    public boolean canPause() {
        return true;
    }

    public void start() {
        exoPlayer.setPlayWhenReady(true);
    }

    public void pause() {
        exoPlayer.setPlayWhenReady(false);
    }

    public boolean isPlaying() {
        return exoPlayer.getPlayWhenReady();
    }

    /**
     * Returns the duration, or 0 while it is unknown.
     */
    public int getDuration() {
        long duration = exoPlayer.getDuration();
        return duration == ExoPlayer.UNKNOWN_TIME ? 0 : (int) duration;
    }

    /**
     * Seeks within the media; while the duration is unknown only the start can be reached.
     */
    public void seekTo(int timeMillis) {
        long duration = exoPlayer.getDuration();
        long seekPosition = duration == ExoPlayer.UNKNOWN_TIME ? 0
                : Math.min(Math.max(0, timeMillis), duration);
        exoPlayer.seekTo(seekPosition);
    }

    public int getBufferPercentage() {
        return exoPlayer.getBufferedPercentage();
    }
}
