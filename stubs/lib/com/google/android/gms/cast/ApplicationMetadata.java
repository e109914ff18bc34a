// Stand-in for com.google.android.gms.cast.ApplicationMetadata of Google Play Services Cast (the library is not served).
package com.google.android.gms.cast;

/**
 * Metadata of the receiver application; the stand-in device passes an empty one on connect.
 */
public final class ApplicationMetadata {
    public ApplicationMetadata() {
    }
}
