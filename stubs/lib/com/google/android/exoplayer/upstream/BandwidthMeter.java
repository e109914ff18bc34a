// Stands in for ExoPlayer r1, which is not served.
package com.google.android.exoplayer.upstream;

/**
 * Measures bandwidth from the transfers it is told about.
 */
public interface BandwidthMeter extends TransferListener {
}
