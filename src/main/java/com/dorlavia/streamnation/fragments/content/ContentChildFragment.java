/*
 * Detail page for a movie-like item that lets the user switch between the main content scroll view
 * and a panel of playback and download sources. onViewCreated binds the play and download buttons
 * and the background. On screens that are neither tablet nor TV it pushes the content down with a
 * large top padding, attaches scroll listeners and wires the sources panel's touches to a gesture
 * detector. showSources and hideSources run paired animations on the two views, and onAnimationEnd
 * reads mIsShowingSource to hide whichever view ended up covered. Title and subtitle changes are
 * passed to a ContentChildListener together with mPosition, which is saved and restored across
 * instance state. onDestroyView detaches listeners and drops view references so the next
 * onViewCreated rebuilds them.
 */
package com.dorlavia.streamnation.fragments.content;

import android.content.res.Configuration;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dorlavia.views.widget.NetworkImageView;
import com.dorlavia.CoreNationApp;
import com.dorlavia.data.model.DownloadContentObject;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.Movie;
import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.download.DownloadHelper.DownloadState;
import com.dorlavia.streamnation.R;
import com.dorlavia.views.widget.DownloadButton;
import com.dorlavia.views.widget.DownloadDeleteDialog;
import com.dorlavia.views.widget.NotifyingScrollView;
import com.dorlavia.views.widget.NotifyingScrollView.OnScrollChangedListener;
import com.dorlavia.views.widget.SourceVideo.SourceType;
import com.dorlavia.views.widget.SourcesScrollView;
import com.dorlavia.views.widget.SourcesScrollView.SourcesScrollViewInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ContentChildLayoutChangeListener;
import unnamed.ContentScrollListener;
import unnamed.ContentRecyclerScrollListener;

public class ContentChildFragment extends ContentChildUniversalFragment implements GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener,
        Animation.AnimationListener, SourcesScrollViewInterface {

    /**
     * Receives title and subtitle changes of a {@link ContentChildFragment}.
     */
    public interface ContentChildListener extends Serializable {
        /**
         * Set title to current {@link ContentChildFragment}
         */
        public void setTitle(String title, int position);
        public void setSubtitle(Movie movie, int position);
    }

    /**
     * Static, so these are shared by all instances; each onCreate recomputes them from resources.
     */
    protected static boolean sIsTablet;
    protected static boolean sIsBig;

    protected NetworkImageView mFullBackground;

    protected Movie mMovie;
    protected TextView mPlayButton;
    public View mBackgroundView;
    public NotifyingScrollView mScrollView;

    protected RecyclerView mRecyclerView;
    protected SourcesScrollView mSourcesScrollView;


    /**
     * Computed only while it is 0 or less, so a value from an earlier view of the same instance is
     * reused.
     */
    public int mPaddingTop;
    public int mMinHeight;


    // Gesture detection
    GestureDetector mDetector;


    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Saved so onCreate can restore the position used when notifying the child listener.
        bundle.putInt("mPosition", mPosition);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mPosition = savedInstanceState.getInt("mPosition");
        }
        // A big screen is a tablet or a TV; only other screens get the scrolling, sources and
        // gesture setup below.
        sIsTablet = getResources().getBoolean(R.bool.isTablet);
        sIsBig = sIsTablet || CoreNationApp.isAndroidTV();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPlayButton = (TextView) view.findViewById(R.id.fragment_contentchild_playbutton);

        // Layouts name the download button differently, so the second id is tried when the first
        // is missing.
        if (mDownloadButton == null) {
            mDownloadButton = (DownloadButton) view.findViewById(R.id.download_button);
            if (mDownloadButton == null) mDownloadButton = (DownloadButton) view.findViewById(R.id.button_download_content);
            if (mDownloadButton != null) {
                mDownloadButton.setOnClickListener(this);
            }
        }
        if (mFullBackground == null) {
            mFullBackground = (NetworkImageView) view.findViewById(R.id.full_background);
        }
        if(!sIsBig) {

            mBackgroundView = view.findViewById(R.id.contentchild_actionsholder);
            mScrollView = (NotifyingScrollView) view.findViewById(R.id.contentchild_scrollview);
            if (mOnScrollChangedListener == null) {
                mOnScrollChangedListener = new ContentScrollListener(this);
            }
            if (mOnRecyclerScrollListener == null) {
                mOnRecyclerScrollListener = new ContentRecyclerScrollListener(this);
            }


            // Portrait example: screen height 1920, content_min_visible 200, actionholder_height
            // 100 gives 1920 - (200 + 500) = 1220; landscape with height 1080 gives 1080 - 400 =
            // 680.
            if (mPaddingTop <= 0) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mPaddingTop = (int) (mScreenSize.y -
                            (getResources().getDimension(R.dimen.content_min_visible) +
                                    getResources().getDimension(R.dimen.actionholder_height) * 5));
                } else {
                    mPaddingTop = (int) (mScreenSize.y - getResources().getDimension(R.dimen.actionholder_height) * 4);
                }

            }
            final int paddingBottom = mShouldAddPadding ? (int) getResources().getDimension(R.dimen.padding_content_banner) : 0;
            if (mScrollView != null) {
                mScrollView.setPadding(0, mPaddingTop, 0, paddingBottom);

                mScrollView.setOnScrollChangedListener(mOnScrollChangedListener);
                // Invokes the listener once with zero offsets so its effects start from the
                // unscrolled position before any real scroll event.
                mOnScrollChangedListener.onScrollChanged(mScrollView, 0, 0, 0, 0);
                mScrollView.setVisibility(View.INVISIBLE);
            } else if (mRecyclerView != null) {
                mRecyclerView.setPadding(0, mPaddingTop, 0, paddingBottom);

                mRecyclerView.setOnScrollListener(mOnRecyclerScrollListener);
                mOnRecyclerScrollListener.onScrolled(mRecyclerView, 0, 0);
                mRecyclerView.setVisibility(View.INVISIBLE);
            }
            mSourcesScrollView = (SourcesScrollView) view.findViewById(R.id.contentchild_srcscrollview);
            if (mSourcesScrollView != null) {
                mSourcesScrollView.setPadding(0, mPaddingTop, 0, paddingBottom);
                // Touches on the sources panel go to the gesture detector through onTouch; a
                // single tap closes the panel.
                mSourcesScrollView.setOnTouchListener(this);
                mSourcesScrollView.setScrollViewInterface(this);
            }

            mDetector = new GestureDetector(this.getActivity().getApplicationContext(), this);


            mBackgroundView.addOnLayoutChangeListener(new ContentChildLayoutChangeListener(this));
        }
    }

    /**
     * Fades the view's background with scroll offset y. Example: top padding 1220, actionholder
     * 100, min visible 200 gives paddingVisible 920 and paddingHidden 460; y = 0 is clamped to
     * 460, giving alpha 127, and y of 920 or more gives 255, so the background never drops below
     * about half opacity.
     */
    public final void setAlpha(View view, int y) {
        if (view != null && view.getBackground() != null) {
            int paddingVisible = (int) (view.getPaddingTop() -
                    (getResources().getDimension(R.dimen.actionholder_height) +
                            getResources().getDimension(R.dimen.content_min_visible)));
            int paddingHidden = paddingVisible / 2;
            int posToAlphaInterpolation = Math.min(Math.max(y, paddingHidden), paddingVisible);
            int alpha = (int) ((posToAlphaInterpolation / (float) paddingVisible) * 255);
            view.getBackground().setAlpha(alpha);
        }
    }

    public boolean isShouldAddPadding() {
        return mShouldAddPadding;
    }

    @Override
    public void setShouldAddPadding(boolean shouldAddPadding) {
        // Padding is reapplied only when the flag actually changes.
        if (mShouldAddPadding != shouldAddPadding) {
            mShouldAddPadding = shouldAddPadding;
            modifyPaddingBottom(mShouldAddPadding ? (int) getResources().getDimension(R.dimen.padding_content_banner) : 0);
        }
    }

    /**
     * Keeps the current left and right padding and reapplies mPaddingTop, so only the bottom
     * changes on each view that exists.
     */
    protected void modifyPaddingBottom(int paddingBottom) {
        if (mScrollView != null) {
            mScrollView.setPadding(mScrollView.getPaddingLeft(), mPaddingTop, mScrollView.getPaddingRight(), paddingBottom);
        } else if (mRecyclerView != null) {
            mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), mPaddingTop, mRecyclerView.getPaddingRight(), paddingBottom);
        }
        if (mSourcesScrollView != null) {
            mSourcesScrollView.setPadding(mSourcesScrollView.getPaddingLeft(), mPaddingTop, mSourcesScrollView.getPaddingRight(), paddingBottom);
        }
    }

    @Override
    protected void setTitle(String title) {
        mTitle = title;
        if (mChildListener != null) {
            mChildListener.setTitle(mTitle, mPosition);
        }
    }

    protected void setSubtitle(Movie movie) {
        mMovie = movie;
        if (mChildListener != null) {
            mChildListener.setSubtitle(mMovie, mPosition);
        }
    }

    public String getTitle() {
        return mTitle;
    }

    public Movie getMovie() {
        return mMovie;
    }

    // Mouse / gestures
    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {

    }

    /**
     * Tapping anywhere on the sources panel closes it; true marks the tap as handled by the
     * detector.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // Screen touched
        hideSources();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {

    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mDetector != null) {
            mDetector.onTouchEvent(event);
        }
        return false;
    }


    @Override
    public void onContainerIdFullyLoaded(long id) {

    }

    protected void handleSources(ArrayList<? extends MediaContent> videos, Object linkedObject) {

        handleSources(videos, linkedObject, null);
    }

        /**
         * The download parent type is null when sources are not to be shown, TVShow for
         * TVShowChildFragment and Movie otherwise; when shown, the panel reopens without animation
         * on the last source type.
         */
        protected void handleSources(ArrayList<? extends MediaContent> videos, Object linkedObject, TVShowEpisode episode) {
        if (mSourcesScrollView != null) {

            DownloadContentObject.DownloadParentType downloadedParentType = mShouldShowSource ? DownloadContentObject.DownloadParentType.Movie : null;
            if (mShouldShowSource && this instanceof TVShowChildFragment) {
                downloadedParentType = DownloadContentObject.DownloadParentType.TVShow;
            }
            mSourcesScrollView.handleSources(getActivity(), mLastType, mDownloadService, videos, linkedObject, episode, false, this, downloadedParentType);
            if (mShouldShowSource) {
                showSources(mLastType,downloadedParentType,false);
            }
        }
    }

    @Override
    public void onShowSources() {

    }

    @Override
    public void onHideSources() {
        hideSources();
    }

    @Override
    public void setSourcesTitle(String title) {

    }

    /**
     * Delegates without any extra condition, so it always shows the sources.
     */
    protected void showSourcesIfNeeded(SourceType type, DownloadContentObject.DownloadParentType downloadedParentType, boolean animate) {
        showSources(type, downloadedParentType, animate);
    }

    @Override
    protected void showSources(SourceType type, DownloadContentObject.DownloadParentType downloadedParentType, boolean animate) {

        // In this class both views are looked up only in the non-big branch of onViewCreated, so
        // on tablets and TV this returns without effect.
        if (mScrollView == null || mSourcesScrollView == null) return;

        mLastType = type;

        mIsShowingSource = true;
        Animation animation = mSourcesScrollView.showSources(type, downloadedParentType, animate);


        // The content scroll animation copies the panel animation's duration so both move
        // together; fill-after keeps the content at its end position until onAnimationEnd clears
        // it.
        Animation animationScroll = AnimationUtils.loadAnimation(getActivity(), R.anim.content_scroll_down);
        animationScroll.setFillAfter(true);
        animationScroll.setDuration(animation.getDuration());

        mScrollView.startAnimation(animationScroll);
        animation.setAnimationListener(this);
    }

    @Override
    protected boolean hideSources() {
        boolean didHide = false;
        if (mIsShowingSource) {
            didHide = true;
            mIsShowingSource = false;
            Animation animation = mSourcesScrollView.hideSources();

            Animation animationScroll = AnimationUtils.loadAnimation(getActivity(), R.anim.content_scroll_up);
            animationScroll.setFillAfter(true);
            animationScroll.setDuration(animation.getDuration());
            mScrollView.startAnimation(animationScroll);
            mScrollView.setVisibility(View.VISIBLE);
            animation.setAnimationListener(this);
        }
        return didHide;
    }


    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

        if (mIsShowingSource) {
            if (mScrollView != null) {
                mScrollView.setVisibility(View.GONE);
            }
        } else {
            if (mSourcesScrollView != null) {
                mSourcesScrollView.setVisibility(View.GONE);
            }
        }
        if (mSourcesScrollView != null) {
            mSourcesScrollView.clearAnimation();
        }
        if (mScrollView != null) {
            mScrollView.clearAnimation();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public boolean isShowingSource() {
        return mIsShowingSource;
    }

    public void applyMinimunHeight() {

    }

    @Override
    public void onPercentageChanged(long id, int percentage) {
        super.onPercentageChanged(id, percentage);
    }


    @Override
    public void onStatusChanged(long id, int status) {

        super.onStatusChanged(id, status);

    }

    @Override
    protected void showDeleteContent(DownloadContentObject downloadContentObject) {
        // The dialog gets this fragment and the current title along with the item to delete.
        new DownloadDeleteDialog(getActivity()).show(downloadContentObject, getActivity(), mTitle,this);
    }

    @Override
    protected void updateDownloadedTracks(HashMap<Long, DownloadState> downloadedIds) {

    }



    @Override
    public void onDestroyView() {
        unbindDrawables(getView());
        if (mSourcesScrollView != null) {
            mSourcesScrollView.setOnTouchListener(null);
            mSourcesScrollView.destroy();
            mSourcesScrollView = null;
        }

        if (mScrollView != null) {
            mScrollView.setOnScrollChangedListener(null);
            mScrollView = null;
        }

        if (mBackgroundView != null) {
            unbindDrawables(mBackgroundView);
            mBackgroundView = null;
        }
        if (mFullBackground != null) {
            unbindDrawables(mFullBackground);
            mFullBackground = null;
        }

        if (mRecyclerView != null) {
            mRecyclerView.setOnScrollListener(null);
            mRecyclerView = null;
        }

        if (mOnRecyclerScrollListener != null) {
            mOnRecyclerScrollListener = null;
        }

        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener = null;
        }

        if (mDetector != null) {
            mDetector = null;
        }

        super.onDestroyView();
    }

    /**
     * Walks the hierarchy depth-first, clearing each background drawable's callback. AdapterView
     * subclasses are skipped because their removeAllViews throws UnsupportedOperationException.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);

        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }


    }


    /**
     * Created with the instance; onViewCreated replaces them only after onDestroyView has nulled
     * them.
     */
    private OnScrollChangedListener mOnScrollChangedListener = new ContentScrollListener(this);

    private RecyclerView.OnScrollListener mOnRecyclerScrollListener = new ContentRecyclerScrollListener(this);


}
