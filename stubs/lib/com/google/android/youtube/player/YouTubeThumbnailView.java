// Stand-in for com.google.android.youtube.player.YouTubeThumbnailView of the YouTube Android Player API (the library is not served).
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that shows a video thumbnail. The YouTube service is never present, so initialize
 * reports SERVICE_MISSING to the listener, later on the main thread as the service would.
 */
public class YouTubeThumbnailView extends ImageView {

    public YouTubeThumbnailView(Context context) {
        super(context);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, final ThumbnailErrorListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onThumbnailError(YouTubeThumbnailView.this, ThumbnailErrorReason.SERVICE_MISSING);
            }
        });
    }
}
