// Stand-in for YouTubePlayer.PlayerStateChangeListener of the YouTube Android Player API (the library is not served), under the project's name for it.
package com.google.android.youtube.player;

/**
 * State changes of a playing video.
 */
public interface YoutubePlaybackListener {
    void onLoading();

    void onLoaded(String videoId);

    void onAdStarted();

    void onVideoStarted();

    void onVideoEnded();

    void onError(YoutubeErrorReason reason);
}
