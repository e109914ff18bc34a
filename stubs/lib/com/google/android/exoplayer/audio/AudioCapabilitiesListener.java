// Stands in for ExoPlayer r1, which is not served.
package com.google.android.exoplayer.audio;

/**
 * Told by an AudioCapabilitiesReceiver about the current audio capabilities.
 */
public interface AudioCapabilitiesListener {

    void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
}
