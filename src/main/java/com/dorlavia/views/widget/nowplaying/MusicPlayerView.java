/*
 * A now-playing widget for music tracks built on NowPlayingView. Its commonInit attaches a music
 * pager adapter to the pager that the base class inflated. Its setTotalTime reads the duration of
 * the Track at the current position, and the next and previous buttons stay as the base class
 * leaves them.
 */
package com.dorlavia.views.widget.nowplaying;

import android.content.Context;
import android.util.AttributeSet;

import com.dorlavia.adapters.MusicPlayerViewPagerAdapter;
import com.dorlavia.data.model.Track;
import com.dorlavia.data.utils.Utils;

public class MusicPlayerView extends NowPlayingView {

    public MusicPlayerView(Context context) {
        super(context);
    }

    public MusicPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void commonInit(Context context) {
        super.commonInit(context);
        mViewPagerAdapter = new MusicPlayerViewPagerAdapter(context, this);
        mViewPager.setAdapter(mViewPagerAdapter);
    }

    @Override
    protected void setTotalTime() {
        if (mTotalTimeTextView != null && mCurrentPosition >= 0) {
            // Items are cast to Track, and its duration goes to the formatter without the long
            // cast that the base version uses.
            Track track = (Track) mViewPagerAdapter.getContent(mCurrentPosition);
            if (track != null) {
                String seconds = Utils.getDurationMusic(track.getDuration());
                mTotalTimeTextView.setText(seconds);
            }
        }
    }
}
