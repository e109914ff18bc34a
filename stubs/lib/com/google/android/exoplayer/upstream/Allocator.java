// Stands in for ExoPlayer r1, which is not served.
package com.google.android.exoplayer.upstream;

/**
 * Hands out the memory that sample sources buffer into. The stand-in sources buffer nothing, so it
 * is only a type here.
 */
public interface Allocator {
}
