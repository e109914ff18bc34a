/*
 * Glide target with a fixed requested width and height that hands each loaded bitmap to the
 * activity for display.
 */
package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorlavia.streamnation.androidtv.ui.TVBaseActivity;

public class BackgroundBitmapTarget extends SimpleTarget<Bitmap> {
    final TVBaseActivity activity;
    public BackgroundBitmapTarget(TVBaseActivity activity, int width, int Height) {
        super(width, Height);
        this.activity = activity;
    }

    @Override
    public void onResourceReady(Bitmap bmp, GlideAnimation<? super Bitmap> info) {
        // Runs once Glide delivers the bitmap, which goes straight to displayBitmap with the flag
        // set to true.
        this.activity.displayBitmap(bmp, true);
    }
}
