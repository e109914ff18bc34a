// Stand-in for YouTubePlayer.ErrorReason of the YouTube Android Player API (the library is not served), under the project's name for it.
package com.google.android.youtube.player;

/**
 * Why a video could not play.
 */
public enum YoutubeErrorReason {
    UNKNOWN
}
