package com.dorlavia.views.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

/**
 * Network image for list and grid cells that darkens while it, or the cell it sits in, is
 * pressed.
 */
public class TouchableImageView extends FadeInNetworkImageView {
    private static final int PRESSED_TINT = Color.argb(0x66, 0, 0, 0);

    public TouchableImageView(Context context) {
        super(context);
    }

    public TouchableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // A non-clickable child receives its parent's pressed state, so a pressed row darkens it.
        if (isPressed()) {
            setColorFilter(PRESSED_TINT, PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
    }
}
