/*
 * Contract for changing the screen background from an image URL or a decoded bitmap.
 */
package com.dorlavia.streamnation.androidtv.ui;

import android.graphics.Bitmap;

public interface OnChangeBackgroundInterface {
    void loadBackground(String backgroundUrl);
    void loadBackgroundBitmap(Bitmap bmpBackground);
}
