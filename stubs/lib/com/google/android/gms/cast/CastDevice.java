// Stand-in for com.google.android.gms.cast.CastDevice of Google Play Services Cast (the library is not served).
package com.google.android.gms.cast;

/**
 * A cast receiver device. No device is ever discovered without the library, so none is created.
 */
public final class CastDevice {
    private CastDevice() {
    }
}
