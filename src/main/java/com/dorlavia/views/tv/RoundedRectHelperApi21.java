package com.dorlavia.views.tv;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import unnamed.RoundedOutlineProvider;

/**
 * Clips views to a rounded rectangle outline (Lollipop and later). The corner radius is read once
 * from resources by the outline provider and shared here.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RoundedRectHelperApi21 {

    public static int sCornerRadius;

    private static RoundedOutlineProvider sRoundedRectProvider;

    public static void setClipToRoundedOutline(View view) {
        if (sRoundedRectProvider == null) {
            sRoundedRectProvider = new RoundedOutlineProvider();
        }
        view.setOutlineProvider(sRoundedRectProvider);
        view.setClipToOutline(true);
    }
}
