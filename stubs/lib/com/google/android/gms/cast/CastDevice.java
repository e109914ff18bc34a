// Stand-in for com.google.android.gms.cast.CastDevice of Google Play Services Cast (the library is not served).
package com.google.android.gms.cast;

/**
 * A cast receiver device: here only the one stand-in device that VideoCastManager offers.
 */
public final class CastDevice {
    public CastDevice() {
    }
}
