// Stands in for ExoPlayer r1, which is not served.
package com.google.android.exoplayer.upstream;

import android.os.Handler;
import android.os.SystemClock;

/**
 * A BandwidthMeter that reports one sample each time the transfers in progress all end.
 */
public final class DefaultBandwidthMeter implements BandwidthMeter {

    /**
     * Receives bandwidth samples on the event handler.
     */
    public interface EventListener {
        void onBandwidthSample(int elapsedMs, long bytes, long bitrate);
    }

    private final Handler eventHandler;
    private final EventListener eventListener;

    private int streamCount;
    private long sampleStartTimeMs;
    private long sampleBytesTransferred;

    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public synchronized void onTransferStart() {
        if (streamCount == 0) {
            sampleStartTimeMs = SystemClock.elapsedRealtime();
        }
        streamCount++;
    }

    @Override
    public synchronized void onBytesTransferred(int bytesTransferred) {
        sampleBytesTransferred += bytesTransferred;
    }

    @Override
    public synchronized void onTransferEnd() {
        if (streamCount == 0) {
            return;
        }
        streamCount--;
        if (streamCount > 0) {
            return;
        }
        int elapsedMs = (int) (SystemClock.elapsedRealtime() - sampleStartTimeMs);
        if (elapsedMs > 0) {
            // Each sample here reports its own rate. For example, 250000 bytes over 2000 ms gives
            // 1000000 bit/s. The library's meter reports a median estimate over past samples
            // instead.
            long bitrate = sampleBytesTransferred * 8000 / elapsedMs;
            notifyBandwidthSample(elapsedMs, sampleBytesTransferred, bitrate);
        }
        sampleBytesTransferred = 0;
    }

    private void notifyBandwidthSample(final int elapsedMs, final long bytes, final long bitrate) {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onBandwidthSample(elapsedMs, bytes, bitrate);
                }
            });
        }
    }
}
