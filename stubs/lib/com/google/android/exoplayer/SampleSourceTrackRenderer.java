// Stands in for ExoPlayer r1, which is not served.
package com.google.android.exoplayer;

import java.io.IOException;

/**
 * A TrackRenderer that plays the first track of a SampleSource it handles. With no such track it
 * is ignored by the player.
 */
public abstract class SampleSourceTrackRenderer extends TrackRenderer {

    private final SampleSource.SampleSourceReader source;
    private int track = -1;
    private long durationUs = UNKNOWN_TIME_US;

    /**
     * Takes a single source, where the library's renderer accepts several sources and can take
     * tracks from any of them.
     */
    protected SampleSourceTrackRenderer(SampleSource source) {
        this.source = source.register();
    }

    protected abstract boolean handlesTrack(TrackInfo trackInfo);

    @Override
    protected int doPrepare(long positionUs) throws ExoPlaybackException {
        if (!source.prepare(positionUs)) {
            maybeThrowError();
            return STATE_UNPREPARED;
        }
        for (int i = 0; i < source.getTrackCount(); i++) {
            TrackInfo trackInfo = source.getTrackInfo(i);
            if (handlesTrack(trackInfo)) {
                track = i;
                durationUs = trackInfo.durationUs;
                return STATE_PREPARED;
            }
        }
        return STATE_IGNORE;
    }

    @Override
    protected long getDurationUs() {
        return durationUs;
    }

    @Override
    protected void onEnabled(long positionUs) throws ExoPlaybackException {
        source.enable(track, positionUs);
    }

    @Override
    protected void onDisabled() throws ExoPlaybackException {
        source.disable(track);
    }

    @Override
    protected void onReleased() {
        source.release();
    }

    @Override
    protected void seekTo(long positionUs) throws ExoPlaybackException {
        source.seekToUs(positionUs);
    }

    @Override
    protected void doSomeWork(long positionUs) throws ExoPlaybackException {
        source.continueBuffering(track, positionUs);
        maybeThrowError();
    }

    protected final int readData(long positionUs, MediaFormatHolder formatHolder,
                                 SampleHolder sampleHolder) {
        return source.readData(track, positionUs, formatHolder, sampleHolder, false);
    }

    private void maybeThrowError() throws ExoPlaybackException {
        try {
            source.maybeThrowError();
        } catch (IOException e) {
            throw new ExoPlaybackException(e);
        }
    }
}
