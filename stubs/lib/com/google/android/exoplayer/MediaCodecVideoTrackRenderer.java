// Stands in for ExoPlayer r1, which is not served.
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.drm.DrmSessionManager;

/**
 * Renders the video track of a SampleSource onto the surface sent with MSG_SET_SURFACE. The
 * stand-in decodes nothing, so it ignores the surface, draws nothing and reports no events.
 */
public class MediaCodecVideoTrackRenderer extends SampleSourceTrackRenderer {

    public static final int MSG_SET_SURFACE = 1;

    /**
     * Receives video renderer events.
     */
    public interface EventListener {
    }

    /**
     * Adjusts frame release times to the display refresh.
     */
    public interface FrameReleaseTimeHelper {
    }

    public MediaCodecVideoTrackRenderer(SampleSource source, DrmSessionManager drmSessionManager,
            boolean playClearSamplesWithoutKeys, int videoScalingMode, long allowedJoiningTimeMs,
            FrameReleaseTimeHelper frameReleaseTimeHelper, Handler eventHandler,
            EventListener eventListener, int maxDroppedFrameCountToNotify) {
        super(source);
    }

    @Override
    protected boolean handlesTrack(TrackInfo trackInfo) {
        return trackInfo.mimeType != null && trackInfo.mimeType.startsWith("video/");
    }
}
