// Stand-in for YouTubePlayer.PlayerStyle of the YouTube Android Player API (the library is not served), under the project's name for it.
package com.google.android.youtube.player;

/**
 * Look of the player; CHROMELESS shows no controls.
 */
public enum YoutubePlayerStyle {
    CHROMELESS
}
