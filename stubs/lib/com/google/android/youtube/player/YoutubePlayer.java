// Stand-in for YouTubePlayer of the YouTube Android Player API (the library is not served), under the project's name for it.
package com.google.android.youtube.player;

/**
 * A YouTube video player; positions and durations are in milliseconds.
 */
public interface YoutubePlayer {
    void setPlayerStyle(YoutubePlayerStyle style);

    void setPlaybackListener(YoutubePlaybackListener listener);

    void loadVideo(String videoId);

    void play();

    void pause();

    boolean isPlaying();

    int getDuration();

    int getCurrentPosition();

    void seekTo(int millis);

    void release();
}
