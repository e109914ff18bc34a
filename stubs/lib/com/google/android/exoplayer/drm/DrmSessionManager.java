// Stands in for ExoPlayer r1, which is not served.
package com.google.android.exoplayer.drm;

/**
 * Manages the DRM sessions of a renderer. The stand-in renderers decrypt nothing, so it is only a
 * type here.
 */
public interface DrmSessionManager {
}
