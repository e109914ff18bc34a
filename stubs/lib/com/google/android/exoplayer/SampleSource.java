// Stands in for ExoPlayer r1, which is not served.
package com.google.android.exoplayer;

import java.io.IOException;

/**
 * A source of media samples. Each renderer reading from it registers and gets a reader.
 */
public interface SampleSource {

    int NOTHING_READ = -2;
    int SAMPLE_READ = -3;

    SampleSourceReader register();

    /**
     * Reads the tracks of a SampleSource.
     */
    interface SampleSourceReader {

        /**
         * Returns true once the tracks are known; until then it is called again.
         */
        boolean prepare(long positionUs);

        int getTrackCount();

        TrackInfo getTrackInfo(int track);

        void enable(int track, long positionUs);

        void disable(int track);

        void maybeThrowError() throws IOException;

        boolean continueBuffering(int track, long positionUs);

        /**
         * Returns SAMPLE_READ after filling sampleHolder, or NOTHING_READ.
         */
        int readData(int track, long positionUs, MediaFormatHolder formatHolder,
                     SampleHolder sampleHolder, boolean onlyReadDiscontinuity);

        void seekToUs(long positionUs);

        long getBufferedPositionUs();

        void release();
    }
}
