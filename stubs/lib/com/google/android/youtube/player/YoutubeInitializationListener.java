// Stand-in for YouTubePlayer.OnInitializedListener of the YouTube Android Player API (the library is not served), under the project's name for it.
package com.google.android.youtube.player;

/**
 * Outcome of a player initialization.
 */
public interface YoutubeInitializationListener {
    void onInitializationSuccess(YoutubePlayerProvider provider, YoutubePlayer player, boolean wasRestored);

    void onInitializationFailure(YoutubePlayerProvider provider, ThumbnailErrorReason errorReason);
}
