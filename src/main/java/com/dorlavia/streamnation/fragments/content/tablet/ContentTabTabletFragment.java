/*
 * Base for tablet and TV content pages that pair a horizontal header RecyclerView with a ViewPager
 * of overlapping pages. onCreateView picks the TV or regular layout, binds the shared views, and
 * sets up the pager with a negative page margin and a transformer chosen for TV, portrait or
 * landscape. A header tap and a pager swipe both end in the subclass's onPageChanged, the swipe
 * through onPageSelected. postPageChanged keeps at most one delayed rerun of onPageChanged queued
 * on mHandler, and subclasses supply onPageChanged and onItemClick and read mSelectedPage and
 * mHasMoved.
 */
package com.dorlavia.streamnation.fragments.content.tablet;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.view.GestureDetectorCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dorlavia.CoreNationApp;
import com.dorlavia.data.utils.Utils;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.androidtv.ui.CustomRelativeLayout;
import com.dorlavia.streamnation.fragments.content.ContentChildUniversalFragment;
import com.dorlavia.streamnation.utils.MovePageTransformer;
import com.dorlavia.streamnation.utils.MovePageTransformerPortrait;
import com.dorlavia.streamnation.utils.MovePageTransformerTV;
import com.dorlavia.streamnation.view.ContentViewHeader;

public abstract class ContentTabTabletFragment extends ContentChildUniversalFragment implements ViewPager.OnPageChangeListener, RecyclerView.OnItemTouchListener {


    public ViewPager mViewPager;
    public RecyclerView mRecyclerView;
    public ContentViewHeader mContentViewHeader;
    protected CustomRelativeLayout mCustomRelativeLayout;

    protected ImageView mBackgroundImageView;
    protected GestureDetectorCompat mGestureDetectorCompat;
    protected LinearLayoutManager mLinearLayoutManager;
    /**
     * Page last selected or targeted. Header taps on it are ignored, and postPageChanged captures
     * it.
     */
    protected int mSelectedPage;
    /**
     * Half the display width, set only in portrait.
     */
    protected int mRecyclerViewOffsetLeft;
    protected Handler mHandler;
    /**
     * The one queued rerun, kept so a newer post or onDestroyView can cancel it.
     */
    private OnPageChanged mPendingPageChanged;
    /**
     * False until the pager reports a selection. Subclasses use it to tell a first-load jump from
     * a move.
     */
    protected boolean mHasMoved;
    /**
     * Subclasses may set this before onCreateView; if it is still 0 there, it is read from
     * resources.
     */
    protected int mImageViewWidth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View vRootView = null;
        if (CoreNationApp.isAndroidTV()) {
            vRootView = inflater.inflate(R.layout.fragment_content_tv_child_universal, container, false);
        } else {
            vRootView = inflater.inflate(R.layout.fragment_content_child_universal, container, false);
        }

        mIsBgDisplayed = false;
        mCustomRelativeLayout = (CustomRelativeLayout) vRootView.findViewById(R.id.custom_rl);
        mBackgroundImageView = (ImageView) vRootView.findViewById(R.id.artist_image_background);
        mViewPager = (ViewPager) vRootView.findViewById(R.id.view_pager);
        mRecyclerView = (RecyclerView) vRootView.findViewById(R.id.recycler);
        mContentViewHeader = (ContentViewHeader) vRootView.findViewById(R.id.content_view_header);
        mProgressBar = (ProgressBar) vRootView.findViewById(R.id.progressBar);
        mGestureDetectorCompat = new GestureDetectorCompat(getActivity(), new TabletTapListener());
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mLinearLayoutManager.setSmoothScrollbarEnabled(true);
        mHasMoved = false;
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // The dimension is doubled and applied as a negative margin so neighbouring pages overlap.
        // For example, a 20 px margin gives setPageMargin(-40).
        int vPageMargin = (int) getResources().getDimension(R.dimen.artist_page_margin) * 2; // including margins
        if (CoreNationApp.isAndroidTV()) {
            vPageMargin = (int) getResources().getDimension(R.dimen.artist_page_margin_tv) * 2;
        }
        // Keeps three pages on each side attached, and turning off clipChildren lets them draw
        // outside their bounds.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setClipChildren(false);
        mViewPager.setPageMargin(-vPageMargin);
        mViewPager.setOnPageChangeListener(this);

        int vTotalMargin = (int) getResources().getDimension(R.dimen.artist_page_total_margin) * 2; // including margins
        if (CoreNationApp.isAndroidTV()) {
            vTotalMargin = (int) getResources().getDimension(R.dimen.artist_page_total_margin_tv) * 2; // including margins
        }
        if (mImageViewWidth == 0) {
            mImageViewWidth = (int) getResources().getDimension(R.dimen.content_header_cover_tablet_width);
        }

        ViewPager.PageTransformer cTrans = null;
        if (CoreNationApp.isAndroidTV()) {
            cTrans = new MovePageTransformerTV(vTotalMargin , vPageMargin, mImageViewWidth);
        } else {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                cTrans = new MovePageTransformerPortrait(vTotalMargin , vPageMargin, mImageViewWidth);
            } else {
                cTrans = new MovePageTransformer(vTotalMargin , vPageMargin, mImageViewWidth);
            }
        }
        mViewPager.setPageTransformer(false, cTrans);
        // Created here, so postPageChanged does nothing before onCreateView.
        mHandler = new Handler();
        return vRootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView.addOnItemTouchListener(this);
        // Portrait padding of half the display width on each side lets the first and last labels
        // scroll to mid-screen. For example, a 1080 px wide display gives 540 px.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            mRecyclerViewOffsetLeft = Utils.getDisplaySize(getActivity()).x / 2;
            mRecyclerView.setPadding(mRecyclerViewOffsetLeft, mRecyclerView.getPaddingTop(), mRecyclerViewOffsetLeft, mRecyclerView.getPaddingBottom());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (mGestureDetectorCompat != null) {
            mGestureDetectorCompat.onTouchEvent(e);
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int aPosition) {
        // Any selection, including one from setCurrentItem, counts as a move.
        mHasMoved = true;
        mSelectedPage = aPosition;
        onPageChanged(aPosition);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    protected abstract void onPageChanged(int aPosition);

    public abstract void onItemClick(final int position);


    /**
     * Turns a touch on a header label into a page change at touch-down. A touch outside any label,
     * on the selected page, or on a label with no layout position (-1) does nothing. It always
     * returns false so the gesture isn't consumed.
     */
    private class TabletTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            View vChildView = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
            if (vChildView == null) {
                return false;
            }
            int vCurrentPosition = mRecyclerView.getChildLayoutPosition(vChildView);
            if (vCurrentPosition == mSelectedPage || vCurrentPosition == -1) {
                return false;
            }
            setCurrentItem(vCurrentPosition);
            return false;
        }


    }

    /**
     * Reruns onPageChanged for the position captured when it was posted, not for the selection at
     * run time.
     */
    public class OnPageChanged implements Runnable {

        private int mPosition;

        OnPageChanged(int position) {
            mPosition = position;
        }

        @Override
        public void run() {
            // Skipped once the fragment is detached.
            if (getActivity() != null) {
                onPageChanged(mPosition);
                if (mViewPager != null) {
                    // A one-pixel fake drag makes the pager scroll and run its page transformer
                    // again. fakeDragBy and endFakeDrag throw when no fake drag is in progress,
                    // for example if beginFakeDrag refused during a user drag, and that exception
                    // is caught here.
                    try {
                        mViewPager.beginFakeDrag();
                        mViewPager.fakeDragBy(1.0f);
                        mViewPager.endFakeDrag();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Header-tap path: smooth-scroll the pager, then rerun onPageChanged for mSelectedPage after
     * 600 ms.
     */
    protected void setCurrentItem(int position) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(position, true);
            postPageChanged(600);
        }
    }

    /**
     * Runs the page-changed logic for mSelectedPage after the delay. One still pending is
     * cancelled first, so only the latest runs.
     */
    protected void postPageChanged(long delayMillis) {
        if (mHandler != null) {
            mHandler.removeCallbacks(mPendingPageChanged);
            mPendingPageChanged = new OnPageChanged(mSelectedPage);
            mHandler.postDelayed(mPendingPageChanged, delayMillis);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels any queued rerun before the views are torn down.
        if (mHandler != null) {
            mHandler.removeCallbacks(mPendingPageChanged);
        }
        super.onDestroyView();
    }
}
