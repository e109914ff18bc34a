/*
 * Callback that receives a finished composite bitmap together with the id of the object it belongs
 * to.
 */
package com.dorlavia.utils;

import android.graphics.Bitmap;

public interface FourSquareObjectListner {
    void bitmapReady(Bitmap bitmap, long id);
}
