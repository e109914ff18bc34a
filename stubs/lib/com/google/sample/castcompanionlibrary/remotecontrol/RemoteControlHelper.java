// Stand-in for com.google.sample.castcompanionlibrary.remotecontrol.RemoteControlHelper of the Cast Companion Library (the library is not served).
package com.google.sample.castcompanionlibrary.remotecontrol;

import android.media.AudioManager;

/**
 * Registers a RemoteControlClientCompat with the audio manager.
 */
public final class RemoteControlHelper {
    private RemoteControlHelper() {
    }

    public static void registerRemoteControlClient(AudioManager audioManager,
            RemoteControlClientCompat remoteControlClient) {
        audioManager.registerRemoteControlClient(remoteControlClient.mActualRemoteControlClient);
    }

    public static void unregisterRemoteControlClient(AudioManager audioManager,
            RemoteControlClientCompat remoteControlClient) {
        audioManager.unregisterRemoteControlClient(remoteControlClient.mActualRemoteControlClient);
    }
}
