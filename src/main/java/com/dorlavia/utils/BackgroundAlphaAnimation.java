/*
 * Animation that changes only the alpha of a view's background drawable, leaving the view's own
 * alpha untouched.
 */
package com.dorlavia.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;

/**
 * Animate the alpha of a view's background.
 */
public class BackgroundAlphaAnimation extends Animation {

    private WeakReference<View> mView;

    private int mAlphaDiff;

    private int mAlpha;

    private int mFromAlpha;

    public BackgroundAlphaAnimation(View view, int from, int to) {
        this.mView = new WeakReference<View>(view);
        mAlpha = to;
        mFromAlpha = from;
        mAlphaDiff = to - from;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if(mView != null && mView.get() != null){
            if(mView.get().getBackground() != null) {
                // Linear between the ends: from 50 to 255 the difference is 205, so at
                // interpolatedTime 0.5 alpha is 50 + 102.5, truncated to 152.
                mView.get().getBackground().setAlpha((int)(mFromAlpha + mAlphaDiff * interpolatedTime));
            }
        }
    }
}
