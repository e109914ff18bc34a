package com.dorlavia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.view.View;

/**
 * Blur and screenshot helpers for bitmaps.
 */
public class Blur {

    public static Bitmap sBlurredBitmap = null;

    /**
     * The bitmap scale, 1 = 100%, 0.5 = 50% etc...
     */
    private static final float BITMAP_SCALE = 0.22f;

    /**
     * The radius of the default blur.
     */
    public static final float BLUR_RADIUS_DEFAULT = 16.0f;
    /**
     * The radius of a light blur.
     */
    public static final float BLUR_RADIUS_LIGHT = 10.0f;

    /**
     * The method used to blur bitmaps.
     *
     * @param context The application context
     * @param image The image to blur
     * @return The blurred image
     */
    public static Bitmap blur(Context context, Bitmap image){
        // 16f is the same value as BLUR_RADIUS_DEFAULT.
        return blur(context, image, 16f);
    }

    /**
     * The result has the downscaled size, not the input size: a 1000x500 image yields a 220x110
     * blurred bitmap. The radius must be within ScriptIntrinsicBlur's range, above 0 and at most
     * 25.
     */
    public static Bitmap blur(Context context, Bitmap image, float radius) {
        int width = Math.round(image.getWidth() * BITMAP_SCALE);
        int height = Math.round(image.getHeight() * BITMAP_SCALE);

        // Scale the image down.
        Bitmap inputBitmap = Bitmap.createScaledBitmap(image, width, height, false);
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        // Set up the renderscript objects.
        RenderScript renderScript = RenderScript.create(context);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        Allocation tmpIn = Allocation.createFromBitmap(renderScript, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(renderScript, outputBitmap);

        // Do the work.
        theIntrinsic.setRadius(radius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        // The blurred pixels are copied back into outputBitmap, which is the bitmap returned.
        tmpOut.copyTo(outputBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        renderScript.destroy();

        return outputBitmap;
    }

    /**
     * The helper method used to take a screenshot of a view.
     *
     * @param view      => The view to be capture as a bitmap
     * @return          => The view's drawing cache scaled to half its size, otherwise null
     */
    public static Bitmap getScreenshot(View view){
        Bitmap bitmap;

        // Rebuild the drawing cache.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        bitmap = view.getDrawingCache();
        if (bitmap != null) {
            // Halving both sides, a 1080x1920 view gives a 540x960 bitmap.
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, false);
        } else {
            bitmap = null;
        }
        return bitmap;
    }
}
