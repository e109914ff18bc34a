// Stand-in for com.google.android.gms.cast.ApplicationMetadata of Google Play Services Cast (the library is not served).
package com.google.android.gms.cast;

/**
 * Metadata of a receiver application. No receiver is ever reached without the library, so none is
 * created.
 */
public final class ApplicationMetadata {
    private ApplicationMetadata() {
    }
}
