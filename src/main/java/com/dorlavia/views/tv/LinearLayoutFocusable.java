/*
 * Makes a LinearLayout focusable so that, while it has focus, it grows to a zoom set in resources
 * and rises to a higher Z, and goes back when focus leaves. All four constructors call init, which
 * loads the Z values, zoom and duration and builds a 0 to 1 value animator whose updates go to
 * LinearFocusAnimListener. onFocusChanged runs a scale animation and starts or reverses that
 * animator, and both share one duration. setSearchOrbZ places the Z linearly between the unfocused
 * and focused values.
 */
package com.dorlavia.views.tv;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dorlavia.streamnation.R;

import unnamed.LinearFocusAnimListener;

/**
 * LinearLayout for TV screens that zooms in and rises to a higher Z while it has focus, the way
 * the leanback search orb does.
 */
public class LinearLayoutFocusable extends LinearLayout {

    private ValueAnimator mFocusAnimator;
    private float mFocusedZ;
    private float mUnfocusedZ;
    private float mFocusedZoom;
    private int mScaleDuration;

    public LinearLayoutFocusable(Context context) {
        super(context);
        init();
    }

    public LinearLayoutFocusable(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LinearLayoutFocusable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LinearLayoutFocusable(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        Resources res = getResources();
        mFocusedZ = res.getDimension(R.dimen.lb_search_orb_focused_z);
        mUnfocusedZ = res.getDimension(R.dimen.lb_search_orb_unfocused_z);
        // With a base of 1, the fraction resource is returned as a plain multiplier; for example,
        // 120% becomes 1.2.
        mFocusedZoom = res.getFraction(R.fraction.lb_search_orb_focused_zoom, 1, 1);
        mScaleDuration = res.getInteger(R.integer.lb_search_orb_scale_duration_ms);

        mFocusAnimator = ValueAnimator.ofFloat(0f, 1f);
        // mScaleDuration is shared with the scale animation in onFocusChanged, so size and height
        // change over the same time.
        mFocusAnimator.setDuration(mScaleDuration);
        mFocusAnimator.addUpdateListener(new LinearFocusAnimListener(this));

        // Layouts are not focusable by default. This lets the layout itself take focus and receive
        // onFocusChanged.
        setFocusable(true);
        setSearchOrbZ(0f);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Losing focus scales back to 1, the natural size.
        float zoom = gainFocus ? mFocusedZoom : 1f;
        animate().scaleX(zoom).scaleY(zoom).setDuration(mScaleDuration).start();
        if (gainFocus) {
            mFocusAnimator.start();
        } else {
            // Reversing from the current point keeps the Z continuous if focus is lost before the
            // rise has finished.
            mFocusAnimator.reverse();
        }
    }

    /**
     * Sets the Z between the unfocused (fraction 0) and the focused (fraction 1) value.
     */
    public void setSearchOrbZ(float fraction) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Example: unfocused 1, focused 5 and fraction 0.25 give 1 + 0.25 × 4 = 2. Below
            // Lollipop this call does nothing, since View.setZ needs API 21.
            ShadowHelperApi21.setZ(this, mUnfocusedZ + fraction * (mFocusedZ - mUnfocusedZ));
        }
    }
}
