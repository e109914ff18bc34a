// Stand-in for com.google.android.gms.cast.MediaStatus of Google Play Services Cast (the library is not served).
package com.google.android.gms.cast;

/**
 * Player state and idle reason codes reported by a cast receiver.
 */
public final class MediaStatus {
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    public static final int IDLE_REASON_FINISHED = 1;
    public static final int IDLE_REASON_CANCELED = 2;

    private MediaStatus() {
    }
}
