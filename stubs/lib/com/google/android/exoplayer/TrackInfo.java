// Stands in for ExoPlayer r1, which is not served.
package com.google.android.exoplayer;

/**
 * The mime type and duration of one track of a SampleSource.
 */
public final class TrackInfo {

    public final String mimeType;
    /**
     * In microseconds, or TrackRenderer.UNKNOWN_TIME_US.
     */
    public final long durationUs;

    public TrackInfo(String mimeType, long durationUs) {
        this.mimeType = mimeType;
        this.durationUs = durationUs;
    }
}
