// Stand-in for com.google.android.youtube.player.YouTubeBaseActivity of the YouTube Android Player API (the library is not served).
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Base activity of screens that hold a YouTubePlayerView.
 */
public class YouTubeBaseActivity extends Activity {
}
