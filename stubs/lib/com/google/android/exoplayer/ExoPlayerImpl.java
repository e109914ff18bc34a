// Stands in for ExoPlayer r1, which is not served.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;

/**
 * The stand-in player engine. It runs on one looper and decodes nothing: prepare takes it through
 * preparing and buffering to ready, and while ready with playWhenReady set, the position follows
 * the elapsed-realtime clock until the duration is reached.
 */
final class ExoPlayerImpl implements ExoPlayer {

    private static final int PREPARE_RETRY_MS = 10;
    private static final int PLAYING_WORK_INTERVAL_MS = 10;

    private final Handler handler;
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<Listener>();
    private final boolean[] rendererEnabledFlags;
    private final Runnable workRunnable = new Runnable() {
        @Override
        public void run() {
            doSomeWork();
        }
    };

    private TrackRenderer[] renderers = new TrackRenderer[0];
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = UNKNOWN_TIME;
    private long positionMs;
    /**
     * Elapsed realtime at which positionMs was taken while the clock runs, or -1 while it is
     * stopped.
     */
    private long clockStartMs = -1;

    ExoPlayerImpl(int rendererCount) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        handler = new Handler(looper);
        rendererEnabledFlags = new boolean[rendererCount];
        Arrays.fill(rendererEnabledFlags, true);
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        stopInternal();
        this.renderers = renderers.clone();
        durationMs = UNKNOWN_TIME;
        setState(STATE_PREPARING);
        scheduleWork(0);
    }

    @Override
    public boolean getRendererHasMedia(int rendererIndex) {
        return rendererIndex < renderers.length && renderers[rendererIndex] != null
                && renderers[rendererIndex].getState() == TrackRenderer.STATE_PREPARED;
    }

    @Override
    public void setRendererEnabled(int rendererIndex, boolean enabled) {
        if (rendererEnabledFlags[rendererIndex] == enabled) {
            return;
        }
        rendererEnabledFlags[rendererIndex] = enabled;
        if (playbackState == STATE_IDLE || playbackState == STATE_PREPARING
                || rendererIndex >= renderers.length || renderers[rendererIndex] == null) {
            // Applied when the renderers are enabled after preparing.
            return;
        }
        try {
            if (enabled) {
                renderers[rendererIndex].enable(getCurrentPosition() * 1000);
            } else {
                renderers[rendererIndex].disable();
            }
        } catch (ExoPlaybackException e) {
            onError(e);
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (playbackState == STATE_READY) {
            if (playWhenReady) {
                startClock();
                scheduleWork(0);
            } else {
                stopClock();
            }
        }
        notifyState();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        long target = Math.max(0, positionMs);
        if (durationMs != UNKNOWN_TIME) {
            target = Math.min(target, durationMs);
        }
        stopClock();
        this.positionMs = target;
        if (playbackState == STATE_BUFFERING || playbackState == STATE_READY
                || playbackState == STATE_ENDED) {
            try {
                for (TrackRenderer renderer : renderers) {
                    if (renderer != null && renderer.isEnabled()) {
                        renderer.seekTo(target * 1000);
                    }
                }
            } catch (ExoPlaybackException e) {
                onError(e);
                return;
            }
            // A seek rebuffers at the new position before playing on.
            setState(STATE_BUFFERING);
            scheduleWork(0);
        }
    }

    @Override
    public void stop() {
        stopInternal();
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        stopInternal();
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    @Override
    public void sendMessage(final ExoPlayerComponent target, final int messageType,
                            final Object message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliverMessage(target, messageType, message);
            }
        });
    }

    @Override
    public void blockingSendMessage(final ExoPlayerComponent target, final int messageType,
                                    final Object message) {
        if (Looper.myLooper() == handler.getLooper()) {
            deliverMessage(target, messageType, message);
            return;
        }
        final CountDownLatch delivered = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliverMessage(target, messageType, message);
                delivered.countDown();
            }
        });
        try {
            delivered.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        // Unlike the library, which takes the position from the renderers' media clock, the
        // position here is computed from SystemClock.elapsedRealtime. Under Robolectric's paused
        // looper it therefore advances only as a test advances the clock.
        long position = positionMs;
        if (clockStartMs >= 0) {
            position += SystemClock.elapsedRealtime() - clockStartMs;
        }
        return durationMs == UNKNOWN_TIME ? position : Math.min(position, durationMs);
    }

    @Override
    public int getBufferedPercentage() {
        if (durationMs == UNKNOWN_TIME || durationMs == 0) {
            return 0;
        }
        if (playbackState == STATE_READY || playbackState == STATE_ENDED) {
            // Nothing is loaded ahead of time, so a ready source counts as fully buffered.
            return 100;
        }
        return (int) (getCurrentPosition() * 100 / durationMs);
    }

    private void doSomeWork() {
        try {
            if (playbackState == STATE_PREPARING) {
                if (!prepareRenderers()) {
                    scheduleWork(PREPARE_RETRY_MS);
                    return;
                }
                enableRenderers();
                setState(STATE_BUFFERING);
                scheduleWork(0);
            } else if (playbackState == STATE_BUFFERING || playbackState == STATE_READY) {
                long position = getCurrentPosition();
                for (TrackRenderer renderer : renderers) {
                    if (renderer != null && renderer.isEnabled()) {
                        renderer.doSomeWork(position * 1000);
                    }
                }
                // After a single work pass, the state moves from buffering to ready whatever the
                // renderers report. ExoPlayer r1 instead waits until its renderers say they are
                // ready.
                if (playbackState == STATE_BUFFERING) {
                    setState(STATE_READY);
                    if (playWhenReady) {
                        startClock();
                    }
                }
                if (durationMs != UNKNOWN_TIME && position >= durationMs) {
                    stopClock();
                    positionMs = durationMs;
                    setState(STATE_ENDED);
                } else if (clockStartMs >= 0) {
                    scheduleWork(PLAYING_WORK_INTERVAL_MS);
                }
            }
        } catch (ExoPlaybackException e) {
            onError(e);
        }
    }

    /**
     * Returns true once no renderer is left unprepared, and then sets the duration to the longest
     * known one.
     */
    private boolean prepareRenderers() throws ExoPlaybackException {
        boolean allPrepared = true;
        for (TrackRenderer renderer : renderers) {
            if (renderer != null
                    && renderer.prepare(positionMs * 1000) == TrackRenderer.STATE_UNPREPARED) {
                allPrepared = false;
            }
        }
        if (!allPrepared) {
            return false;
        }
        long durationUs = TrackRenderer.UNKNOWN_TIME_US;
        for (TrackRenderer renderer : renderers) {
            if (renderer != null && renderer.getState() == TrackRenderer.STATE_PREPARED) {
                durationUs = Math.max(durationUs, renderer.getDurationUs());
            }
        }
        durationMs = durationUs == TrackRenderer.UNKNOWN_TIME_US ? UNKNOWN_TIME : durationUs / 1000;
        if (durationMs != UNKNOWN_TIME) {
            positionMs = Math.min(positionMs, durationMs);
        }
        return true;
    }

    private void enableRenderers() throws ExoPlaybackException {
        for (int i = 0; i < renderers.length; i++) {
            boolean enabled = i >= rendererEnabledFlags.length || rendererEnabledFlags[i];
            if (renderers[i] != null && enabled) {
                renderers[i].enable(positionMs * 1000);
            }
        }
    }

    private void stopInternal() {
        handler.removeCallbacks(workRunnable);
        stopClock();
        for (TrackRenderer renderer : renderers) {
            if (renderer == null) {
                continue;
            }
            try {
                renderer.disable();
            } catch (ExoPlaybackException e) {
                // Released below all the same.
            }
            renderer.release();
        }
        renderers = new TrackRenderer[0];
    }

    private void deliverMessage(ExoPlayerComponent target, int messageType, Object message) {
        try {
            target.handleMessage(messageType, message);
        } catch (ExoPlaybackException e) {
            onError(e);
        }
    }

    private void onError(ExoPlaybackException error) {
        stopInternal();
        playbackState = STATE_IDLE;
        for (Listener listener : listeners) {
            listener.onPlayerError(error);
        }
        notifyState();
    }

    private void startClock() {
        if (clockStartMs < 0) {
            clockStartMs = SystemClock.elapsedRealtime();
        }
    }

    private void stopClock() {
        if (clockStartMs >= 0) {
            positionMs = getCurrentPosition();
            clockStartMs = -1;
        }
    }

    private void scheduleWork(long delayMs) {
        handler.removeCallbacks(workRunnable);
        handler.postDelayed(workRunnable, delayMs);
    }

    private void setState(int state) {
        if (playbackState != state) {
            playbackState = state;
            notifyState();
        }
    }

    private void notifyState() {
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
