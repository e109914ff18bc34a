// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil of Google Play Services (the library is not served).
package com.google.android.gms.common;

import android.content.Context;

/**
 * Availability check of Google Play Services, which is never installed alongside this stand-in.
 */
public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
