// Stand-in for com.google.android.gms.common.images.WebImage of Google Play Services (the library is not served).
package com.google.android.gms.common.images;

import android.net.Uri;

/**
 * An image at a URL, attached to cast media metadata.
 */
public final class WebImage {
    private final Uri mUrl;

    public WebImage(Uri url) {
        if (url == null) {
            throw new IllegalArgumentException("url cannot be null");
        }
        mUrl = url;
    }
}
