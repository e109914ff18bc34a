// Stands in for the renderscript support library (android.support.v8.renderscript), which is not
// served; the work is done in plain Java.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

/**
 * A copy of a bitmap's pixels (ARGB ints, row by row) that scripts read and write.
 */
public class Allocation {

    final int width;
    final int height;
    final int[] pixels;

    private Allocation(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        Allocation allocation = new Allocation(bitmap.getWidth(), bitmap.getHeight());
        bitmap.getPixels(allocation.pixels, 0, allocation.width, 0, 0, allocation.width, allocation.height);
        return allocation;
    }

    /**
     * Writes the pixels into the bitmap, which must be mutable and of the allocation's size.
     */
    public void copyTo(Bitmap bitmap) {
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            throw new IllegalArgumentException("Bitmap size does not match the allocation");
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    // Nothing to free: the stand-in holds no native memory.
    public void destroy() {
    }
}
