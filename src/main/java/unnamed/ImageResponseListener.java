/*
 * Volley delivers one downloaded bitmap here, and it is passed unchanged to the owner's addBitmap;
 * ImageErrorListener2 passes null to the same method when a download fails.
 */
package unnamed;

import android.graphics.Bitmap;

import com.android.volley.Response;
import com.dorlavia.utils.FourSquareObject;

/**
 * Hands one downloaded thumbnail to the mosaic being collected.
 */
public class ImageResponseListener implements Response.Listener<Bitmap> {

    final FourSquareObject owner;

    public ImageResponseListener(FourSquareObject owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Bitmap bitmap) {
        owner.addBitmap(bitmap);
    }
}
