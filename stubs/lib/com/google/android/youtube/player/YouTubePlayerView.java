// Stand-in for com.google.android.youtube.player.YouTubePlayerView of the YouTube Android Player API (the library is not served).
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * View that hosts a YouTube player. The YouTube service is never present, so initialize reports
 * SERVICE_MISSING to the listener, later on the main thread as the service would.
 */
public class YouTubePlayerView extends FrameLayout implements YoutubePlayerProvider {

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, final YoutubeInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationFailure(YouTubePlayerView.this, ThumbnailErrorReason.SERVICE_MISSING);
            }
        });
    }
}
