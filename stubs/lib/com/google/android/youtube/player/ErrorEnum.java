// Stand-in for YouTubeThumbnailLoader.ErrorReason of the YouTube Android Player API (the library is not served), under the project's name for it.
package com.google.android.youtube.player;

/**
 * Why a thumbnail could not load.
 */
public enum ErrorEnum {
    UNKNOWN
}
