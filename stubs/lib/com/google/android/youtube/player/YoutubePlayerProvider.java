// Stand-in for YouTubePlayer.Provider of the YouTube Android Player API (the library is not served), under the project's name for it.
package com.google.android.youtube.player;

/**
 * Something that can create a YouTube player.
 */
public interface YoutubePlayerProvider {
    void initialize(String developerKey, YoutubeInitializationListener listener);
}
