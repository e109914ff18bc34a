package com.dorlavia.streamnation.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.Util;

/**
 * Builds the renderers of a PlayReady-protected SmoothStreaming stream. Protected playback needs
 * API 18; on older devices the build fails with UnsupportedDrmException. The player in use has no
 * SmoothStreaming chunk source and decrypts nothing, so the manifest URI is read as one media
 * source and the DRM callback goes unused.
 */
public class SmoothStreamingRendererBuilder implements SNExoPlayer.RendererBuilder {

    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int BUFFER_SEGMENT_COUNT = 256;

    private final Context context;
    private final String userAgent;
    private final String url;

    public SmoothStreamingRendererBuilder(Context context, String userAgent, String url,
                                          MediaDrmCallback drmCallback) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
    }

    @Override
    public void buildRenderers(SNExoPlayer player) {
        if (Util.sdkInt < 18) {
            player.onRenderersError(
                    new UnsupportedDrmException(UnsupportedDrmException.REASON_NO_DRM));
            return;
        }
        Handler mainHandler = player.getMainHandler();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(mainHandler, player);
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(Uri.parse(url),
                new DefaultUriDataSource(context, bandwidthMeter, userAgent),
                new DefaultAllocator(BUFFER_SEGMENT_SIZE),
                BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE);

        TrackRenderer[] renderers = new TrackRenderer[SNExoPlayer.RENDERER_COUNT];
        renderers[SNExoPlayer.TYPE_VIDEO] = new MediaCodecVideoTrackRenderer(sampleSource, null,
                true, 1, 5000L, null, mainHandler, player, 50);
        renderers[SNExoPlayer.TYPE_AUDIO] = new MediaCodecAudioTrackRenderer(sampleSource, null,
                true, mainHandler, player);
        renderers[SNExoPlayer.TYPE_TEXT] = new TextTrackRenderer(sampleSource, player,
                mainHandler.getLooper());
        player.onRenderers(null, null, renderers, bandwidthMeter);
    }

    @Override
    public void cancel() {
        // Building is synchronous, so there is nothing to cancel.
    }
}
