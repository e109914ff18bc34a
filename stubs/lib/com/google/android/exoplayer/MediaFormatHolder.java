// Stands in for ExoPlayer r1, which is not served.
package com.google.android.exoplayer;

/**
 * Receives a format from SampleSourceReader.readData. The stand-in sources report no formats, so
 * it holds nothing.
 */
public final class MediaFormatHolder {
}
