// Stands in for ExoPlayer r1, which is not served.
package com.google.android.exoplayer;

import java.nio.ByteBuffer;

/**
 * Receives one sample from SampleSourceReader.readData.
 */
public final class SampleHolder {

    /**
     * The sample data.
     */
    public ByteBuffer b;
    /**
     * The sample size in bytes.
     */
    public int c;
}
