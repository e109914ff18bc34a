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
import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.util.MimeTypes;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A SampleSource over a media file or stream, shared by all the renderers that register with it.
 * The stand-in demuxes nothing and so never hands out a sample: its tracks and duration come from
 * the file's metadata when the URI is local. Otherwise it offers one video and one audio track,
 * whose duration is the sum of the segment lengths (#EXTINF) when the stream it loads is an HLS
 * playlist, and unknown for any other stream.
 */
public final class ExtractorSampleSource implements SampleSource, SampleSource.SampleSourceReader {

    private final Uri uri;
    private final DataSource dataSource;
    private List<TrackInfo> tracks;
    /** Loads a stream off the player's thread; its tracks are set when it ends. */
    private Thread loader;
    private volatile List<TrackInfo> loadedTracks;
    private volatile IOException loadError;
    private int registrations;
    private long positionUs;

    /**
     * A stream is read from the data source; the allocator and buffer size are what a demuxer
     * would read with, and the stand-in has none.
     */
    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator,
                                 int requestedBufferSize) {
        this.uri = uri;
        this.dataSource = dataSource;
    }

    @Override
    public SampleSourceReader register() {
        registrations++;
        return this;
    }

    /**
     * A local file is read at once; a stream is loaded in the background, and prepared once it
     * has been read.
     */
    @Override
    public boolean prepare(long positionUs) {
        String scheme = uri.getScheme();
        if (tracks == null && (scheme == null || "file".equals(scheme))) {
            tracks = readTracks();
            this.positionUs = positionUs;
        } else if (tracks == null && loader == null) {
            loader = new Thread(new Runnable() {
                @Override
                public void run() {
                    loadStream();
                }
            }, "ExtractorSampleSource");
            loader.start();
        } else if (tracks == null && loadedTracks != null) {
            tracks = loadedTracks;
            this.positionUs = positionUs;
        }
        return tracks != null;
    }

    private void loadStream() {
        StringBuilder text = new StringBuilder();
        try {
            dataSource.open(new DataSpec(uri));
            try {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = dataSource.read(buffer, 0, buffer.length)) != -1) {
                    text.append(new String(buffer, 0, read, StandardCharsets.ISO_8859_1));
                }
            } finally {
                dataSource.close();
            }
        } catch (IOException e) {
            loadError = e;
            return;
        }
        long durationUs = TrackRenderer.UNKNOWN_TIME_US;
        if (text.toString().trim().startsWith("#EXTM3U")) {
            double seconds = 0;
            for (String line : text.toString().split("\n")) {
                if (line.startsWith("#EXTINF:")) {
                    seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
                }
            }
            durationUs = (long) (seconds * 1000000);
        }
        List<TrackInfo> trackInfos = new ArrayList<TrackInfo>(2);
        trackInfos.add(new TrackInfo(MimeTypes.VIDEO_UNKNOWN, durationUs));
        trackInfos.add(new TrackInfo(MimeTypes.AUDIO_UNKNOWN, durationUs));
        loadedTracks = trackInfos;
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
    public void maybeThrowError() throws IOException {
        if (loadError != null) {
            throw loadError;
        }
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
