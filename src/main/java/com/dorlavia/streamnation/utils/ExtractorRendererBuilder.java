/*
 * Builds the ExoPlayer renderers for playing one URI through an extractor-based sample source, all
 * at once on the calling thread. Video, audio and text renderers share a single
 * ExtractorSampleSource fed by a DefaultUriDataSource, and their events reach the player through
 * its main handler.
 */
package com.dorlavia.streamnation.utils;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;

public class ExtractorRendererBuilder implements SNExoPlayer.RendererBuilder {

    /**
     * The sample source's buffer is BUFFER_SEGMENT_COUNT segments of this size: 160 × 65,536 bytes
     * = 10,485,760 bytes, or 10 MiB.
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int BUFFER_SEGMENT_COUNT = 160;

    private final Context context;
    private final String userAgent;
    private final Uri uri;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
    }

    @Override
    public void buildRenderers(SNExoPlayer player) {
        DefaultAllocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);

        // Build the video and audio renderers.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(player.getMainHandler(),
                null);
        DefaultUriDataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);

        ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, dataSource, allocator,
                BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE);
        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(sampleSource,
                null, true, 1, 5000L, null, player.getMainHandler(), player, 50);
        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource,
                null, true, player.getMainHandler(), player);
        TextTrackRenderer textTrackRenderer = new TextTrackRenderer(sampleSource, player,
                player.getMainHandler().getLooper());

        // Build the player engine.
        TrackRenderer[] renderers = new TrackRenderer[4];
        // Index 0 holds video, 1 audio and 2 text; the fourth slot stays null.
        renderers[0] = videoRenderer;
        renderers[1] = audioRenderer;
        renderers[2] = textTrackRenderer;
        player.onRenderers(null, null, renderers, bandwidthMeter);
    }

    /**
     * Everything is built synchronously inside buildRenderers, so there is no pending work to
     * cancel.
     */
    @Override
    public void cancel() {
        // Do nothing.
    }

}
