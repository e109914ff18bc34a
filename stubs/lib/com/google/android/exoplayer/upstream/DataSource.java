// Stands in for ExoPlayer r1, which is not served.
package com.google.android.exoplayer.upstream;

import java.io.IOException;

/**
 * Reads data from a source.
 */
public interface DataSource {

    int LENGTH_UNBOUNDED = -1;

    /**
     * Opens the source and returns its length in bytes, or LENGTH_UNBOUNDED.
     */
    long open(DataSpec dataSpec) throws IOException;

    /**
     * Returns the number of bytes read, or -1 at the end of the data.
     */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;
}
