// Stand-in for YouTubeThumbnailLoader of the YouTube Android Player API (the library is not served), under the project's name for it.
package com.google.android.youtube.player;

/**
 * Loads video thumbnails into the YouTubeThumbnailView it was created for.
 */
public interface ThumbnailLoader {
    void setThumbnailLoadedListener(ThumbnailLoadedListener listener);

    void load(String videoId);

    void setVideoId(String videoId);
}
