/*
 * Renderer builder for an HLS URL. It hands the work to an AsyncRendererBuilder and keeps the
 * current one so it can be cancelled.
 */
package com.dorlavia.streamnation.utils;

import android.content.Context;

import unnamed.AsyncRendererBuilder;
import com.google.android.exoplayer.audio.AudioCapabilities;

public class HlsRendererBuilder implements SNExoPlayer.RendererBuilder {

    private static final int BUFFER_SEGMENT_SIZE = 256 * 1024;
    private static final int BUFFER_SEGMENTS = 64;

    private final Context context;
    private final String userAgent;
    private final String url;
    private final AudioCapabilities audioCapabilities;
    private AsyncRendererBuilder currentAsyncBuilder;

    public HlsRendererBuilder(Context context, String userAgent, String url,
                              AudioCapabilities audioCapabilities) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
        this.audioCapabilities = audioCapabilities;
    }

    @Override
    public void buildRenderers(SNExoPlayer player) {
        // The builder is stored in currentAsyncBuilder before init so cancel can reach it.
        currentAsyncBuilder = new AsyncRendererBuilder(context, userAgent, url, audioCapabilities, player);
        currentAsyncBuilder.init();
    }

    @Override
    public void cancel() {
        // With nothing built, or after an earlier cancel, this does nothing, since the field is
        // cleared after cancelling.
        if (currentAsyncBuilder != null) {
            currentAsyncBuilder.cancel();
            currentAsyncBuilder = null;
        }
    }
}
