// Stand-in for YouTubeThumbnailLoader.OnThumbnailLoadedListener of the YouTube Android Player API (the library is not served), under the project's name for it.
package com.google.android.youtube.player;

/**
 * Outcome of a thumbnail load.
 */
public interface ThumbnailLoadedListener {
    void onVideoIdReady(YouTubeThumbnailView view, String videoId);

    void onThumbnailErrorType(YouTubeThumbnailView view, ErrorEnum errorReason);
}
