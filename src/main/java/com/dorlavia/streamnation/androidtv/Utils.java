package com.dorlavia.streamnation.androidtv;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;

/**
 * Size helpers of the TV screens: dp to pixel conversion and the display size.
 */
public class Utils {

    /**
     * Converts dp to pixels with the context's display density, rounded to the nearest pixel.
     */
    public static int convertDpToPixel(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Same as {@link #convertDpToPixel(Context, int)} with the system display density, for callers
     * without a context.
     */
    public static int convertDpToPixel(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static Point getDisplaySize(Context context) {
        return com.dorlavia.data.utils.Utils.getDisplaySize(context);
    }
}
