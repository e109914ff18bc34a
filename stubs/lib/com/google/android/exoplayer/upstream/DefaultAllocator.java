// Stands in for ExoPlayer r1, which is not served.
package com.google.android.exoplayer.upstream;

/**
 * An Allocator of fixed-size segments.
 */
public final class DefaultAllocator implements Allocator {

    public DefaultAllocator(int individualAllocationSize) {
        if (individualAllocationSize <= 0) {
            throw new IllegalArgumentException("allocation size " + individualAllocationSize);
        }
    }
}
