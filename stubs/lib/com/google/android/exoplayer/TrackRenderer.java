// Stands in for ExoPlayer r1, which is not served.
package com.google.android.exoplayer;

/**
 * Renders one kind of media for an ExoPlayer, which drives it through prepare, enable, work and
 * release. The stand-in renderers decode nothing: they follow the player's position.
 */
public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {

    protected static final int STATE_IGNORE = -1;
    protected static final int STATE_UNPREPARED = 0;
    protected static final int STATE_PREPARED = 1;

    public static final long UNKNOWN_TIME_US = -1;

    private int state = STATE_UNPREPARED;
    private boolean enabled;

    final int prepare(long positionUs) throws ExoPlaybackException {
        if (state == STATE_UNPREPARED) {
            state = doPrepare(positionUs);
        }
        return state;
    }

    final int getState() {
        return state;
    }

    final boolean isEnabled() {
        return enabled;
    }

    final void enable(long positionUs) throws ExoPlaybackException {
        if (state == STATE_PREPARED && !enabled) {
            enabled = true;
            onEnabled(positionUs);
        }
    }

    final void disable() throws ExoPlaybackException {
        if (enabled) {
            enabled = false;
            onDisabled();
        }
    }

    final void release() {
        enabled = false;
        state = STATE_UNPREPARED;
        onReleased();
    }

    /**
     * Returns STATE_PREPARED, STATE_UNPREPARED to be asked again, or STATE_IGNORE when there is
     * nothing for this renderer to play.
     */
    protected abstract int doPrepare(long positionUs) throws ExoPlaybackException;

    /**
     * Returns the duration in microseconds, or UNKNOWN_TIME_US.
     */
    protected abstract long getDurationUs();

    protected void onEnabled(long positionUs) throws ExoPlaybackException {
    }

    protected void onDisabled() throws ExoPlaybackException {
    }

    protected void onReleased() {
    }

    protected void seekTo(long positionUs) throws ExoPlaybackException {
    }

    protected void doSomeWork(long positionUs) throws ExoPlaybackException {
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
    }
}
