/*
 * A now-playing widget for movie content that builds on VideoNowPlayerView. During setup it
 * installs a movie pager adapter and hides the next and previous buttons. It then fills the
 * total-time label from the duration of the MovieContent at the current pager position.
 */
package com.dorlavia.views.widget.nowplaying;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorlavia.adapters.MoviePlayerViewPagerAdapter;
import com.dorlavia.data.model.MovieContent;
import com.dorlavia.data.utils.Utils;

/**
 * Movie now playing view
 *
 * Hides the next/previous buttons
 *
 */
public class MoviePlayerView extends VideoNowPlayerView {

    public MoviePlayerView(Context context) {
        super(context);
    }

    public MoviePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoviePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void commonInit(Context context) {
        super.commonInit(context);
        // Created after super.commonInit so that mViewPager is already available to receive it;
        // setTotalTime below casts this adapter's items to MovieContent.
        mViewPagerAdapter = new MoviePlayerViewPagerAdapter(context, this);
        mViewPager.setAdapter(mViewPagerAdapter);
        // INVISIBLE rather than GONE keeps the buttons' space in the layout, so the controls
        // around them stay where they are.
        mNextButton.setVisibility(View.INVISIBLE);
        mPreviousButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setTotalTime() {
        if (mTotalTimeTextView != null && mCurrentPosition >= 0) {
            // Each item of this adapter is read as a MovieContent, and its duration is cast to
            // long for the formatter.
            MovieContent content = (MovieContent) mViewPagerAdapter.getContent(mCurrentPosition);
            if (content != null) {
                String seconds = Utils.getDurationMusic((long) content.getDuration());
                mTotalTimeTextView.setText(seconds);
            }
        }
    }
}
