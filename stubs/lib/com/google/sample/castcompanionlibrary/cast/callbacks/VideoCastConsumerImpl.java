// Stand-in for com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl of the Cast Companion Library (the library is not served).
package com.google.sample.castcompanionlibrary.cast.callbacks;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;

/**
 * Cast session callbacks with empty default bodies; consumers override the ones they need and
 * register with VideoCastManager.addVideoCastConsumer.
 */
public class VideoCastConsumerImpl {

    public VideoCastConsumerImpl() {
    }

    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
    }

    public void onApplicationDisconnected(int errorCode) {
    }

    public void onDisconnected() {
    }

    public void onRemoteMediaPlayerStatusUpdated() {
    }

    public void onRemoteMediaPlayerMetadataUpdated() {
    }

    public void onFailed(int resourceId, int statusCode) {
    }

    public void onConnectionSuspended(int cause) {
    }

    public void onConnectivityRecovered() {
    }

    public void onDeviceSelected(CastDevice device) {
    }
}
