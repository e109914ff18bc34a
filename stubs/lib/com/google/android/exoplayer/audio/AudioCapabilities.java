// Stands in for ExoPlayer r1, which is not served.
package com.google.android.exoplayer.audio;

import android.media.AudioFormat;

import java.util.Arrays;

/**
 * The audio encodings the device can play and its maximum channel count.
 */
public final class AudioCapabilities {

    /**
     * Plain PCM in stereo, what every device plays.
     */
    static final AudioCapabilities DEFAULT = new AudioCapabilities(
            new int[] {AudioFormat.ENCODING_PCM_16BIT}, 2);

    private final int[] supportedEncodings;
    /**
     * Only equals and hashCode read this in the stub, while the library's class also returns it
     * through getMaxChannelCount, which the stub leaves out.
     */
    private final int maxChannelCount;

    public AudioCapabilities(int[] supportedEncodings, int maxChannelCount) {
        if (supportedEncodings != null) {
            this.supportedEncodings = supportedEncodings.clone();
            Arrays.sort(this.supportedEncodings);
        } else {
            this.supportedEncodings = new int[0];
        }
        this.maxChannelCount = maxChannelCount;
    }

    public boolean supportsEncoding(int encoding) {
        return Arrays.binarySearch(supportedEncodings, encoding) >= 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AudioCapabilities)) {
            return false;
        }
        AudioCapabilities audioCapabilities = (AudioCapabilities) other;
        return Arrays.equals(supportedEncodings, audioCapabilities.supportedEncodings)
                && maxChannelCount == audioCapabilities.maxChannelCount;
    }

    @Override
    public int hashCode() {
        return maxChannelCount + 31 * Arrays.hashCode(supportedEncodings);
    }
}
