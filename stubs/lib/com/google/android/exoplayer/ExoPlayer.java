// Stands in for ExoPlayer r1, which is not served.
package com.google.android.exoplayer;

/**
 * Plays media through a set of TrackRenderers, reporting state changes to listeners.
 */
public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    long UNKNOWN_TIME = -1;

    /**
     * Creates players.
     */
    final class Factory {

        private Factory() {
        }

        /**
         * The player runs on the looper of the calling thread, or on the main looper when the
         * calling thread has none.
         */
        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayerImpl(rendererCount);
        }
    }

    /**
     * Receives player events on the player's thread.
     */
    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);
    }

    /**
     * A component that messages can be sent to through the player.
     */
    interface ExoPlayerComponent {
        void handleMessage(int messageType, Object message) throws ExoPlaybackException;
    }

    void addListener(Listener listener);

    int getPlaybackState();

    void prepare(TrackRenderer... renderers);

    /**
     * Returns whether the renderer at rendererIndex was prepared with something to play.
     */
    boolean getRendererHasMedia(int rendererIndex);

    void setRendererEnabled(int rendererIndex, boolean enabled);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    void stop();

    void release();

    void sendMessage(ExoPlayerComponent target, int messageType, Object message);

    void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message);

    /**
     * Returns the duration in milliseconds, or UNKNOWN_TIME.
     */
    long getDuration();

    long getCurrentPosition();

    /**
     * Returns how much of the media is buffered, from 0 to 100.
     */
    int getBufferedPercentage();
}
