package com.dorlavia.views.utils;

import android.view.View;

/**
 * View setters that do nothing for a null view, for layouts where some children are optional.
 */
public class ViewUtils {

    public static void setTranslationX(View view, float translationX) {
        if (view != null) {
            view.setTranslationX(translationX);
        }
    }

    public static void setAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
