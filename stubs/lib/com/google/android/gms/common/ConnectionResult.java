// Stand-in for com.google.android.gms.common.ConnectionResult of Google Play Services (the library is not served).
package com.google.android.gms.common;

/**
 * Result codes of a Google Play Services availability check.
 */
public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private ConnectionResult() {
    }
}
