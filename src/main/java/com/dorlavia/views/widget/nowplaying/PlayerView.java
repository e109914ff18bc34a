/*
 * Abstract base view for the now-playing player, shared by its concrete players. It inflates one
 * layout, binds the title, subtitle, cover and friend-badge views, and fades the top title lines
 * as the sliding panel expands or collapses. Every constructor calls commonInit, so an override
 * must call super before using any bound view or animation. DataAccessLayer results come back
 * through onSuccessOnMainThread, and a loaded Playback goes to the onPlaybackLoaded hook. destroy
 * cancels the pending image-URL runnable and interrupts any running bitmap download thread.
 */
package com.dorlavia.views.widget.nowplaying;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dorlavia.CoreNationApp;
import com.dorlavia.R;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.Playback;
import com.dorlavia.data.model.User;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.utils.ApplyLocalBitmapToView;
import com.dorlavia.utils.DownloadBitmapThread;
import com.dorlavia.views.widget.CircleNetworkImageView;
import com.dorlavia.views.widget.FadeInNetworkImageView;

import java.util.Map;

import unnamed.LayoutChangeResizeListener;
import unnamed.ImageUrlUpdateRunnable;

/**
 * Class containing common features/elements for the player view
 *
 */
public abstract class PlayerView extends FrameLayout implements View.OnClickListener, Animation.AnimationListener, DataAccessLayerListener {

    /*
     * Most of the elements of the common part of the view
     */
    protected PlayerViewListener mPlayerViewListener;
    /**
     * Copied from the listener in setPlayerViewListener and changed by
     * onPanelExpanded/onPanelCollapsed. onAnimationEnd reads it to tell a finished fade-out from a
     * finished fade-in.
     */
    protected boolean mIsPanelExpanded;
    /**
     * Set by DownloadHandler after the first background bitmap is applied, so later messages do
     * not apply it again.
     */
    protected boolean mIsBgDisplayed;
    protected TextView mTitleTextView;
    protected TextView mSubTitleTextView;
    protected CircleNetworkImageView mFriendImageView;
    protected TextView mFriendTextView;
    protected View mFriendContainer;

    protected TextView mTopSubTitleTextView;
    protected TextView mTopTitleTextView;
    public FadeInNetworkImageView mCoverImageView;

    /**
     * Both fades are loaded once and shared by the top title and top subtitle, so one animation
     * can drive both views at the same moment.
     */
    private Animation fadeOut;
    private Animation fadeIn;
    /**
     * fillMissingInfos changes the subtitle, the top subtitle and the cover only while this is
     * true.
     */
    protected boolean mTotallyFilled;

    protected Handler mHandler;
    protected DownloadBitmapThread mDownloadBitmapThread;
    protected MediaContent mMediaContent;

    public String mImageUrl;

    /**
     * Posted runnable that destroy removes from mHandler, so it cannot run after teardown.
     */
    protected Runnable SetImageUrl = new ImageUrlUpdateRunnable(this);

    protected DataAccessLayer mDataAccessLayer;


    public PlayerView(Context context) {
        super(context);
        commonInit(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        commonInit(context);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        commonInit(context);
    }

    public void setPlayerViewListener(PlayerViewListener playerViewListener) {
        this.mPlayerViewListener = playerViewListener;

        // With a null listener, mIsPanelExpanded keeps its old value.
        if (mPlayerViewListener != null)
            mIsPanelExpanded = mPlayerViewListener.isPanelExpanded();

        // The panel is already expanded, so the top texts are hidden at once with no fade.
        if (mIsPanelExpanded) {
            if (mTopTitleTextView != null)
                mTopTitleTextView.setVisibility(View.GONE);
            if (mTopSubTitleTextView != null)
                mTopSubTitleTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Initialise this class and inflate the views
     */
    protected void commonInit(Context context) {
        // Inflating with this as the root attaches the layout's children here, and every
        // findViewById below depends on that.
        inflate(context, R.layout.view_player, this);

        setBackgroundResource(R.color.compat_black);

        // The no-argument Handler binds to the looper of the thread that builds the view.
        mHandler = new Handler();

        mTitleTextView = (TextView) findViewById(R.id.tv_title);
        mSubTitleTextView = (TextView) findViewById(R.id.tv_sub_title);

        mTopSubTitleTextView = (TextView) findViewById(R.id.tv_sub_title_top);
        mTopTitleTextView = (TextView) findViewById(R.id.tv_title_top);
        mCoverImageView = (FadeInNetworkImageView) findViewById(R.id.iv_cover);
        mFriendContainer = findViewById(R.id.stb_badge_layout);
        mFriendImageView = (CircleNetworkImageView) findViewById(R.id.stb_profile_image);
        mFriendTextView = (TextView) findViewById(R.id.activity_badge_description);
        mDataAccessLayer = new DataAccessLayer(context, this);

        findViewById(R.id.layout_header).setOnClickListener(this);

        fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        // fillAfter keeps the final alpha after the fade; onAnimationEnd then hides the views or
        // clears the animation.
        fadeOut.setFillAfter(true);
        fadeIn.setFillAfter(true);
        // Both fades report to this view, so one onAnimationEnd handles the end of either.
        fadeIn.setAnimationListener(this);
        fadeOut.setAnimationListener(this);
    }

    /**
     * Fill in the missing infos
     */
    protected void fillMissingInfos(boolean isMetadataLoaded, String title, String subTitle, User user) {
        // Example: title "Song" with subtitle "Artist" gives "Song - Artist"; a null or empty
        // subtitle leaves just "Song".
        String multiTitle = title;
        if (subTitle != null && subTitle.length() > 0)
            multiTitle += " - " + subTitle;

        mTopTitleTextView.setText(multiTitle);

        mTitleTextView.setText(title);
        // When metadata is already loaded, only the two title views are updated and everything
        // below is skipped.
        if (!isMetadataLoaded) {
            if (mTotallyFilled) {
                mSubTitleTextView.setText(subTitle);

                if (user != null && ContentUtils.isFriendContent(user.getId())) {//if the content comes from a friend, show it in the top subtitle
                    mTopSubTitleTextView.setText(getResources().getString(R.string.now_playing_view_from_friend, user.getFullName()));

                    // While the panel is expanded the text is set but stays hidden, and
                    // onPanelCollapsed fades it in later because it is no longer empty.
                    if (!mIsPanelExpanded) {
                        mTopSubTitleTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    mTopSubTitleTextView.setText("");
                    mTopSubTitleTextView.setVisibility(View.GONE);
                }

                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {//if the orientation is landscape there's no need to display the cover
                    mCoverImageView.setVisibility(View.VISIBLE);
                    // Measured width is 0 before the first layout pass, so the resize waits for a
                    // layout-change listener.
                    if (getMeasuredWidth() > 0)
                        resizeImage();
                    else {//if the width of the view is not valid, register a listener for the positioning
                        addOnLayoutChangeListener(new LayoutChangeResizeListener(this));
                    }
                } else
                    mCoverImageView.setVisibility(View.GONE);
            }

            // The friend badge is updated whatever mTotallyFilled is, but only when metadata is
            // not loaded.
            if (user != null && ContentUtils.isFriendContent(user.getId())) {//if the content comes from a friend, fill the friend badge
                mFriendImageView.setImageUrl(user.getAvatarUrl(), CoreNationApp.getInstance().getImageLoader());
                mFriendTextView.setText(Html.fromHtml(getResources().getString(R.string.activity_shared_by) + " <b>" + user.getFullName() + "</b>"));

                mFriendContainer.setVisibility(View.VISIBLE);
            } else
                mFriendContainer.setVisibility(View.GONE);
        }
    }

    public String getImageUrl() {
        if (mMediaContent != null && mCoverImageView != null) {
            // The thumbnail is chosen by a profile taken from the cover view, so the URL fits that
            // view.
            String url = ContentUtils.getThumb(mMediaContent, ContentUtils.getProfile(mCoverImageView)).getUri();
            return url;
        }
        return null;
    }

    protected Point getImageSize() {
        Point size = new Point();
        // Example: measured width 1080 and a margin of 16 give 1080 − 96 = 984, which is then
        // capped at the cover's max width.
        int width = (int) (getMeasuredWidth() - 6 * getResources().getDimension(R.dimen.margin_large_width));

        if (width > mCoverImageView.getMaxWidth())
            width = mCoverImageView.getMaxWidth();

        size.x = width;
        // Width and height are equal, so the cover is always square.
        size.y = width;

        return size;
    }

    public final void resizeImage() {
        Point size = getImageSize();
        // The existing layout params are changed in place and no new params object is set.
        mCoverImageView.getLayoutParams().width = size.x;
        mCoverImageView.getLayoutParams().height = size.y;
        mCoverImageView.postInvalidate();
    }

    @Override
    public Object onSuccessOnBg(DataAccessLayer.WS_TYPE type, Object data, Map<String, String> params, boolean hasNetwork) {
        // Passes the result unchanged to onSuccessOnMainThread.
        return data;
    }

    @Override
    public void onSuccessOnMainThread(DataAccessLayer.WS_TYPE type, Object data, Object initData, boolean hasNetwork) {
        // Only a Playback result from a playback request reaches the hook; other types and null
        // data are dropped.
        if (type == DataAccessLayer.WS_TYPE.WsTypePlayback) {
            if (data != null && data instanceof Playback) {
                onPlaybackLoaded((Playback) data);
            }
        }
    }

    /**
     * Empty hook for subclasses; it runs on the main thread.
     */
    protected void onPlaybackLoaded(Playback data) {

    }



    @Override
    public void onFail(DataAccessLayer.WS_TYPE type, VolleyError error) {

    }

    @Override
    public void onThreadFinished(DataAccessLayer.WS_TYPE type, Map<String, String> params, boolean hasNetwork) {

    }

    @Override
    public void onClick(View v) {
        // The header is the only view registered with this click listener in commonInit.
        if (v.getId() == R.id.layout_header) {
            if (mPlayerViewListener != null)
                mPlayerViewListener.onTitleClicked();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Expanded means the fade-out has ended, so the views are set to GONE; otherwise the
        // fade-in has ended and its filled state is cleared.
        if (mIsPanelExpanded) {//if the panel is expanded, hide the top texts
            if (mTopSubTitleTextView != null)
                mTopSubTitleTextView.setVisibility(GONE);
            if (mTopTitleTextView != null)
                mTopTitleTextView.setVisibility(GONE);
        } else {//clear the animation
            if (mTopSubTitleTextView != null)
                mTopSubTitleTextView.clearAnimation();
            if (mTopTitleTextView != null)
                mTopTitleTextView.clearAnimation();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public void destroy() {
        // Removing the callback stops a queued image-URL update from running after destroy.
        if (mHandler != null)
            mHandler.removeCallbacks(SetImageUrl);
        mImageUrl = null;
        if (mDownloadBitmapThread != null)
            mDownloadBitmapThread.interrupt();
    }

    /**
     * Applies a locally stored bitmap, found by mId, to mBgView when any message arrives.
     */
    public class DownloadHandler extends Handler {
        private long mId;
        private View mBgView;

        DownloadHandler(long id, View view) {
            super();

            mId = id;
            mBgView = view;
        }

        @Override
        public void handleMessage(Message msg) {
            // ApplyLocalBitmapToView runs asynchronously; the flag is set right away so a second
            // message does not start it again.
            if (!mIsBgDisplayed) {
                ApplyLocalBitmapToView asyncDownloader = new ApplyLocalBitmapToView(getContext(), mBgView, mId, true);
                asyncDownloader.execute();
                mIsBgDisplayed = true;
            }

            // Clearing the reference stops destroy from interrupting a thread that has already
            // reported.
            mDownloadBitmapThread = null;
            super.handleMessage(msg);
        }
    }

    /**
     * Listener for the interractions
     */
    public interface PlayerViewListener {
        void onTitleClicked();

        boolean isPanelExpanded();

        void sourcesShown();

        void sourcesHidden();

        void expandPanel();
    }

    public void onPanelExpanded() {
        // The fade starts while the view is visible, and onAnimationEnd sets it to GONE once
        // mIsPanelExpanded is true.
        if (mTopTitleTextView != null && mTopTitleTextView.getVisibility() != View.GONE) {
            mTopTitleTextView.startAnimation(fadeOut);
            mTopTitleTextView.setVisibility(VISIBLE);
        }

        // An empty top subtitle is not faded because it was never meant to show.
        if (mTopSubTitleTextView != null && mTopSubTitleTextView.getVisibility() != View.GONE && mTopSubTitleTextView.getText().length() > 0) {
            mTopSubTitleTextView.startAnimation(fadeOut);
            mTopSubTitleTextView.setVisibility(VISIBLE);
        }

        // Set after the fades start and read later in onAnimationEnd, when they finish.
        mIsPanelExpanded = true;
    }

    public void onPanelCollapsed() {
        // The title fades in whenever it is GONE or INVISIBLE.
        if (mTopTitleTextView != null && mTopTitleTextView.getVisibility() != VISIBLE) {
            mTopTitleTextView.startAnimation(fadeIn);
            mTopTitleTextView.setVisibility(VISIBLE);
        }

        if (mTopSubTitleTextView != null && mTopSubTitleTextView.getText() != null && mTopSubTitleTextView.getText().length() > 0) {
            if (mTopSubTitleTextView.getVisibility() != View.VISIBLE) {
                mTopSubTitleTextView.startAnimation(fadeIn);
                mTopSubTitleTextView.setVisibility(VISIBLE);
            }
        }
        // Cleared so that onAnimationEnd clears the fade-in and does not hide the views.
        mIsPanelExpanded = false;
    }

}
