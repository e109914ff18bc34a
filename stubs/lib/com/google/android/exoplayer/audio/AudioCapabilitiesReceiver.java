// Stands in for ExoPlayer r1, which is not served.
package com.google.android.exoplayer.audio;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.google.android.exoplayer.util.Util;

/**
 * Follows the audio capabilities of the device, which change when an HDMI sink is plugged in or
 * out (API 21 and later; earlier devices keep the default capabilities).
 */
public final class AudioCapabilitiesReceiver {

    private final Context context;
    private final AudioCapabilitiesListener listener;
    private final BroadcastReceiver receiver;

    public AudioCapabilitiesReceiver(Context context, AudioCapabilitiesListener listener) {
        this.context = context;
        this.listener = listener;
        this.receiver = Util.sdkInt >= 21 ? new HdmiAudioPlugReceiver() : null;
    }

    /**
     * Starts following changes. The listener is told the current capabilities at once.
     */
    @TargetApi(33)
    public void register() {
        Intent stickyIntent = null;
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG);
        if (receiver != null && Util.sdkInt >= 33) {
            // The plug broadcast comes from the system, which a not-exported receiver still gets.
            stickyIntent = context.registerReceiver(receiver, filter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else if (receiver != null) {
            stickyIntent = context.registerReceiver(receiver, filter);
        }
        listener.onAudioCapabilitiesChanged(getCapabilities(stickyIntent));
    }

    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    @TargetApi(21)
    private static AudioCapabilities getCapabilities(Intent intent) {
        if (intent == null || intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) == 0) {
            return AudioCapabilities.DEFAULT;
        }
        return new AudioCapabilities(intent.getIntArrayExtra(AudioManager.EXTRA_ENCODINGS),
                intent.getIntExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 0));
    }

    @TargetApi(21)
    private final class HdmiAudioPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The sticky broadcast delivered on registering was already reported by register.
            if (!isInitialStickyBroadcast()) {
                listener.onAudioCapabilitiesChanged(getCapabilities(intent));
            }
        }
    }
}
