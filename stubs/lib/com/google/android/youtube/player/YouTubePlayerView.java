// Stand-in for com.google.android.youtube.player.YouTubePlayerView of the YouTube Android Player API (the library is not served).
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * View that hosts a YouTube player. Initialisation always succeeds, on the main thread as the
 * service would answer; the player loads the given video id, plays it for {@link #VIDEO_LENGTH}
 * milliseconds of clock time and reports each state. It fetches and shows nothing.
 */
public class YouTubePlayerView extends FrameLayout implements YoutubePlayerProvider {
    public static final int VIDEO_LENGTH = 30000;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the developer key and always reports success with wasRestored false, unlike the real
     * view, which can report failure, for example when the YouTube service is missing.
     */
    @Override
    public void initialize(String developerKey, final YoutubeInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, new Player(), false);
            }
        });
    }

    private static final class Player implements YoutubePlayer, Runnable {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private YoutubePlaybackListener listener;
        private long startedAt = -1;
        private int position;

        /**
         * Empty body here: no style changes anything, while the real player hides its controls for
         * CHROMELESS.
         */
        @Override
        public void setPlayerStyle(YoutubePlayerStyle style) {
        }

        @Override
        public void setPlaybackListener(YoutubePlaybackListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadVideo(final String videoId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLoading();
                        listener.onLoaded(videoId);
                    }
                    play();
                    if (listener != null) {
                        listener.onVideoStarted();
                    }
                }
            });
        }

        @Override
        public void play() {
            if (startedAt < 0) {
                startedAt = SystemClock.uptimeMillis() - position;
                handler.postDelayed(this, VIDEO_LENGTH - position);
            }
        }

        @Override
        public void pause() {
            if (startedAt >= 0) {
                position = getCurrentPosition();
                startedAt = -1;
                handler.removeCallbacks(this);
            }
        }

        @Override
        public boolean isPlaying() {
            return startedAt >= 0;
        }

        /**
         * Fixed at 30000 ms for every video id, where the real player returns the loaded video's
         * length.
         */
        @Override
        public int getDuration() {
            return VIDEO_LENGTH;
        }

        @Override
        public int getCurrentPosition() {
            return startedAt < 0 ? position : (int) Math.min(VIDEO_LENGTH, SystemClock.uptimeMillis() - startedAt);
        }

        @Override
        public void seekTo(int millis) {
            boolean playing = isPlaying();
            pause();
            position = Math.max(0, Math.min(VIDEO_LENGTH, millis));
            if (playing) {
                play();
            }
        }

        @Override
        public void release() {
            pause();
            listener = null;
        }

        /** The end of the video. */
        @Override
        public void run() {
            startedAt = -1;
            position = VIDEO_LENGTH;
            if (listener != null) {
                listener.onVideoEnded();
            }
        }
    }
}
