/*
 * Square home card that looks up a subtitle text view and a video icon view after the base setup,
 * and fixes the card size at 150 by 150.
 */
package com.dorlavia.streamnation.androidtv.ui.cardview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class SquareCardView extends HomeCardView {
    protected TextView mSubtitle;

    protected View mVideoIcon;

    public SquareCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit(context);
    }

    public SquareCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit(context);
    }

    public SquareCardView(Context context) {
        super(context);
        commonInit(context);
    }

    @Override
    protected int getLayoutId() {
        return 2130903258;
    }

    @Override
    protected void commonInit(Context context) {
        // Runs the base setup first so the card's views exist before these lookups; subclasses
        // such as TrackPlayingCardView override this again and call it in turn.
        super.commonInit(context);
        mSubtitle = (TextView) findViewById(2131821207);
        mVideoIcon = findViewById(2131821206);
        setCardSize(150, 150);
    }
}
