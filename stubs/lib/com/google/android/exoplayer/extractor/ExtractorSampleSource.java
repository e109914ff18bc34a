// Stands in for ExoPlayer r1, which is not served.
package com.google.android.exoplayer.extractor;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.google.android.exoplayer.MediaFormatHolder;
import com.google.android.exoplayer.SampleHolder;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackInfo;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.util.MimeTypes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A SampleSource over a media file or stream, shared by all the renderers that register with it.
 * The stand-in demuxes nothing and so never hands out a sample: its tracks and duration come from
 * the file's metadata when the URI is local, and otherwise it offers one video and one audio track
 * of unknown duration.
 */
public final class ExtractorSampleSource implements SampleSource, SampleSource.SampleSourceReader {

    private final Uri uri;
    private List<TrackInfo> tracks;
    private int registrations;
    private long positionUs;

    /**
     * The data source, allocator and buffer size are what a demuxer would read with; the stand-in
     * has none.
     */
    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator,
                                 int requestedBufferSize) {
        this.uri = uri;
    }

    @Override
    public SampleSourceReader register() {
        registrations++;
        return this;
    }

    @Override
    public boolean prepare(long positionUs) {
        if (tracks == null) {
            tracks = readTracks();
            this.positionUs = positionUs;
        }
        return true;
    }

    private List<TrackInfo> readTracks() {
        String duration = null;
        String hasVideo = null;
        String hasAudio = null;
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(uri.getPath());
                duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                hasVideo = retriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
                hasAudio = retriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            } catch (RuntimeException e) {
                // Unreadable metadata leaves the tracks unknown.
            } finally {
                try {
                    retriever.release();
                } catch (IOException e) {
                    // Nothing more to release.
                }
            }
        }
        long durationUs = TrackRenderer.UNKNOWN_TIME_US;
        if (duration != null) {
            try {
                durationUs = Long.parseLong(duration) * 1000;
            } catch (NumberFormatException e) {
                // Left unknown.
            }
        }
        boolean tracksKnown = hasVideo != null || hasAudio != null;
        List<TrackInfo> trackInfos = new ArrayList<TrackInfo>(2);
        if (!tracksKnown || "yes".equals(hasVideo)) {
            trackInfos.add(new TrackInfo(MimeTypes.VIDEO_UNKNOWN, durationUs));
        }
        if (!tracksKnown || "yes".equals(hasAudio)) {
            trackInfos.add(new TrackInfo(MimeTypes.AUDIO_UNKNOWN, durationUs));
        }
        return trackInfos;
    }

    @Override
    public int getTrackCount() {
        return tracks.size();
    }

    @Override
    public TrackInfo getTrackInfo(int track) {
        return tracks.get(track);
    }

    @Override
    public void enable(int track, long positionUs) {
        this.positionUs = positionUs;
    }

    @Override
    public void disable(int track) {
        // Nothing is loading for the track.
    }

    @Override
    public void maybeThrowError() {
        // Nothing is loaded, so nothing can fail.
    }

    @Override
    public boolean continueBuffering(int track, long positionUs) {
        this.positionUs = positionUs;
        return false;
    }

    @Override
    public int readData(int track, long positionUs, MediaFormatHolder formatHolder,
                        SampleHolder sampleHolder, boolean onlyReadDiscontinuity) {
        return NOTHING_READ;
    }

    @Override
    public void seekToUs(long positionUs) {
        this.positionUs = positionUs;
    }

    /**
     * Nothing is loaded ahead, so the buffered position is the playing one.
     */
    @Override
    public long getBufferedPositionUs() {
        return positionUs;
    }

    /**
     * Each registered renderer releases once; the tracks are forgotten with the last.
     */
    @Override
    public void release() {
        if (registrations > 0 && --registrations == 0) {
            tracks = null;
        }
    }
}
