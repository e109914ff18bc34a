package com.dorlavia.streamnation.utils;

/**
 * Thrown when protected content cannot be played on this device.
 */
public class UnsupportedDrmException extends Exception {

    /**
     * The device has no DRM support (before API 18).
     */
    public static final int REASON_NO_DRM = 0;

    /**
     * REASON_NO_DRM, or 1 when the DRM scheme is not supported.
     */
    public final int reason;

    public UnsupportedDrmException(int reason) {
        super("DRM unsupported, reason " + reason);
        this.reason = reason;
    }
}
