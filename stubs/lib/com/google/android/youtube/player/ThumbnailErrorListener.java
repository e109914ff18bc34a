// Stand-in for YouTubeThumbnailView.OnInitializedListener of the YouTube Android Player API (the library is not served), under the project's name for it.
package com.google.android.youtube.player;

/**
 * Outcome of a thumbnail view initialization: a loader, or the reason there is none.
 */
public interface ThumbnailErrorListener {
    void onLoaderReady(YouTubeThumbnailView view, ThumbnailLoader loader);

    void onThumbnailError(YouTubeThumbnailView view, ThumbnailErrorReason errorReason);
}
