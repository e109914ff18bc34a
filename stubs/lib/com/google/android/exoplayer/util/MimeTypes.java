// Stands in for ExoPlayer r1, which is not served.
package com.google.android.exoplayer.util;

/**
 * Mime types used by the player.
 */
public final class MimeTypes {

    public static final String VIDEO_UNKNOWN = "video/x-unknown";
    public static final String AUDIO_UNKNOWN = "audio/x-unknown";
    public static final String TEXT_VTT = "text/vtt";
    public static final String APPLICATION_SUBRIP = "application/x-subrip";

    private MimeTypes() {
    }
}
