// Stands in for ExoPlayer r1, which is not served.
package com.google.android.exoplayer.upstream;

import android.net.Uri;

/**
 * Says what a DataSource should open.
 */
public final class DataSpec {

    public final Uri uri;

    public DataSpec(Uri uri) {
        this.uri = uri;
    }
}
