// Stands in for ExoPlayer r1, which is not served.
package com.google.android.exoplayer;

import android.media.AudioFormat;
import android.os.Handler;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.drm.DrmSessionManager;

/**
 * Renders the audio track of a SampleSource. AC-3 and E-AC-3 tracks are only taken when the audio
 * capabilities allow passing them through. The stand-in decodes nothing and reports no events.
 */
public class MediaCodecAudioTrackRenderer extends SampleSourceTrackRenderer {

    /**
     * Receives audio renderer events.
     */
    public interface EventListener {
    }

    private final AudioCapabilities audioCapabilities;

    public MediaCodecAudioTrackRenderer(SampleSource source, DrmSessionManager drmSessionManager,
            boolean playClearSamplesWithoutKeys, Handler eventHandler, EventListener eventListener) {
        this(source, drmSessionManager, playClearSamplesWithoutKeys, eventHandler, eventListener,
                null);
    }

    public MediaCodecAudioTrackRenderer(SampleSource source, DrmSessionManager drmSessionManager,
            boolean playClearSamplesWithoutKeys, Handler eventHandler, EventListener eventListener,
            AudioCapabilities audioCapabilities) {
        super(source);
        this.audioCapabilities = audioCapabilities;
    }

    @Override
    protected boolean handlesTrack(TrackInfo trackInfo) {
        String mimeType = trackInfo.mimeType;
        if (mimeType == null || !mimeType.startsWith("audio/")) {
            return false;
        }
        if ("audio/ac3".equals(mimeType)) {
            return supportsEncoding(AudioFormat.ENCODING_AC3);
        }
        if ("audio/eac3".equals(mimeType)) {
            return supportsEncoding(AudioFormat.ENCODING_E_AC3);
        }
        return true;
    }

    private boolean supportsEncoding(int encoding) {
        return audioCapabilities != null && audioCapabilities.supportsEncoding(encoding);
    }
}
