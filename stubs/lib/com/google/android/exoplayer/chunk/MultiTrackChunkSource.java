// Stands in for ExoPlayer r1, which is not served.
package com.google.android.exoplayer.chunk;

/**
 * A chunk source offering several tracks to choose from. The stand-in offers no track choice, so
 * it is only a type here.
 */
public interface MultiTrackChunkSource {
}
