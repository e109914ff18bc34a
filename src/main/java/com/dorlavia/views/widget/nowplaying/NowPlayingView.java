/*
 * A RelativeLayout media panel that inflates its own layout and wires its buttons, seek bar and a
 * ViewPager of content pages to itself. It forwards user actions to a NowPlayerListener that is
 * set from outside. Content arrives through setContents or setContent, which update
 * mCurrentPosition and mShouldProcess before moving the pager. onPageSelected uses mShouldProcess
 * to decide whether a page change starts playback. The listener's panel state drives fade
 * animations of the top buttons, and their final visibility is fixed in onAnimationEnd. Subclasses
 * create the pager adapter in commonInit, and destroy cancels pending work and empties the views.
 */
package com.dorlavia.views.widget.nowplaying;

import android.content.Context;
import android.os.Handler;
import androidx.viewpager.widget.ViewPager;
import androidx.mediarouter.app.MediaRouteButton;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorlavia.MusicService;
import com.dorlavia.R;
import com.dorlavia.adapters.PlayerViewPagerAdapter;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.VideoContent;
import com.dorlavia.data.utils.Utils;
import com.dorlavia.utils.MixpanelUtils;
import com.dorlavia.utils.chromecast.ChromeCastSingleton;
import com.dorlavia.utils.chromecast.SNVideoCastManager;
import com.drabelia.asyncsubtitles.OSubtitle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SetContentRunnable;

/**
 * Base widget to show media content being played
 */
public class NowPlayingView extends RelativeLayout implements ViewPager.OnPageChangeListener, View.OnClickListener, Animation.AnimationListener,
        SeekBar.OnSeekBarChangeListener, PlayerView.PlayerViewListener {

    //View
    protected ViewPager mViewPager;
    /**
     * Never assigned here: subclasses set it in commonInit. setTotalTime and the distribute
     * methods use it without a null check, so they need it set.
     */
    public PlayerViewPagerAdapter mViewPagerAdapter;
    protected TextView mBannerExpandCollapse;
    protected TextView mPlayPauseButton;
    protected TextView mNextButton;
    protected TextView mPreviousButton;
    protected TextView mShuffleButton;
    protected TextView mRepeatButton;
    protected SeekBar mSeekBar;
    public TextView mCurrentTimeTextView;
    protected TextView mTotalTimeTextView;
    protected View mCloseButton;
    protected TextView mBottomPlayPauseButton;
    //Cast button
    protected MediaRouteButton mMediaRouteButton;
    // Listeners
    protected NowPlayerListener mNowPlayerListener;
    //Progress
    protected ProgressBar mProgressBar;
    //Controls
    protected boolean mShouldProcess = true;
    //State
    protected int mCurrentPosition;
    /**
     * Local copy of the shuffle state, seeded from MusicService in commonInit and flipped on each
     * shuffle click.
     */
    protected boolean mShuffle = false;
    protected boolean mRepeat = false;
    /**
     * Starts as true; setIsPlaying updates it together with both play/pause icons.
     */
    public boolean mIsPlaying = true;

    //cast
    public SNVideoCastManager mCastManager;

    //Handler
    private Handler mHandler;
    /**
     * The last delayed setContent retry, kept so that destroy can remove it from mHandler.
     */
    private SetContentRunnable mSetContent;
    protected boolean mProgrammaticScroll;

    //Animations
    protected Animation fadeIn;
    protected Animation fadeOut;


    /**
     * Public interface to be implemented and add a listener to this class
     */
    public interface NowPlayerListener {
        void playPause();

        void repeat();

        void shuffle();

        void onCloseClicked();

        /**
         * The value is in seek bar units; goPrevious sends 0 to restart the current item.
         */
        void seekTo(int progress);

        void onTitleClicked();

        void disconnectChromeCast();

        void playPosition(int currentPosition);

        void clearContents();

        /**
         * Used as the source of panel state by the view's own isPanelExpanded, by onResume and by
         * the title click.
         */
        boolean isPanelExpanded();

        void expandPanel();

        void collapsePanel();
    }

    public NowPlayingView(Context context) {
        super(context);
        // commonInit can be overridden, so a subclass override runs here before that subclass's
        // own field initializers.
        commonInit(context);
    }

    public NowPlayingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit(context);
    }

    public NowPlayingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit(context);
    }

    /**
     * Set a listener
     *
     * @param listener
     */
    public void setPlayerListener(NowPlayerListener listener) {
        mNowPlayerListener = listener;
        // Run again here because commonInit ran before any listener existed, and at that point
        // handleTopButtonVisibility did nothing.
        handleTopButtonVisibility();
    }

    protected void commonInit(Context context) {
        // Inflates into this view itself, so the findViewById calls below search the inflated
        // children.
        inflate(context, R.layout.view_media_player, this);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //create animations
        fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);

        fadeOut.setFillAfter(true); // Needed to keep the result of the animation
        fadeIn.setFillAfter(true);  // Needed to keep the result of the animation

        // This view listens to both fades, so the end of either one reaches onAnimationEnd, which
        // settles the final visibilities.
        fadeOut.setAnimationListener(this);
        fadeIn.setAnimationListener(this);

        // Both fades use the platform's short animation time, replacing whatever duration the
        // resources give.
        fadeIn.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        fadeOut.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));

        // get widget instances
        mViewPager = (ViewPager) findViewById(R.id.view_now_playing_pager);
        mPlayPauseButton = (TextView) findViewById(R.id.view_player_big_play_pause_button);
        mMediaRouteButton = (MediaRouteButton) findViewById(R.id.view_player_cast_button);
        mCloseButton = findViewById(R.id.view_player_close_button);
        mSeekBar = (SeekBar) findViewById(R.id.view_player_seek_bar);
        mBottomPlayPauseButton = (TextView) findViewById(R.id.view_player_bottom_play_pause_button);
        mNextButton = (TextView) findViewById(R.id.view_player_next_button);
        mPreviousButton = (TextView) findViewById(R.id.view_player_back_button);
        mRepeatButton = (TextView) findViewById(R.id.view_player_repeat_button);
        mShuffleButton = (TextView) findViewById(R.id.view_player_shuffle_button);
        mTotalTimeTextView = (TextView) findViewById(R.id.view_player_total_time);
        mCurrentTimeTextView = (TextView) findViewById(R.id.view_player_current_time);
        mBannerExpandCollapse = (TextView) findViewById(R.id.view_player_title);

        //Add listeners
        mViewPager.setOnPageChangeListener(this);
        mPlayPauseButton.setOnClickListener(this);
        mBottomPlayPauseButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        mPreviousButton.setOnClickListener(this);
        mShuffleButton.setOnClickListener(this);
        mRepeatButton.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);
        mBannerExpandCollapse.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);

        //validate button title and state
        if (MusicService.isShuffled()) {
            mShuffle = true;
            mShuffleButton.setText(R.string.ic_shuffle);
            mShuffleButton.setSelected(true);
        }

        if (MusicService.isRepeatEnable()) {
            mRepeat = true;
            mRepeatButton.setText(R.string.ic_repeat);
            mRepeatButton.setSelected(true);
        }

        //add listener for cast button
        mCastManager = ChromeCastSingleton.getVideoCastManager(context);
        // If there is no cast manager, the route button gets no route wiring.
        if (mCastManager != null && mMediaRouteButton != null) {
            mCastManager.addMediaRouterButton(mMediaRouteButton);
        }

        //ProgressBar
        mProgressBar = (ProgressBar) findViewById(R.id.view_player_progress_bar);

        // Has an effect only if a listener is already set, which the constructors never do.
        handleTopButtonVisibility();
    }

    /**
     * Skipped entirely without a listener. The route button is made VISIBLE directly first when
     * expanded, so showTopButtons then skips its fade-in for that button.
     */
    private void handleTopButtonVisibility() {
        if (mNowPlayerListener != null) {
            if (isPanelExpanded()) {
                if (mMediaRouteButton != null) {
                    mMediaRouteButton.setVisibility(VISIBLE);
                }
            }

            if (mBannerExpandCollapse != null) {
                mBannerExpandCollapse.setText(isPanelExpanded() ? R.string.ic_chevron_down : R.string.ic_chevron_up);
            }

            if (isPanelExpanded()) {
                showTopButtons();
            } else {
                hideTopButtons();
            }
        }
    }

    /**
     * Set content list to be shown, and initial position
     *
     * @param contents        list of content to be shown
     * @param currentPosition current position of content to be shown
     * @param shouldProcess   flag to indicate that we should process the state of the view
     */
    public void setContents(ArrayList<?> contents, int currentPosition, boolean shouldProcess) {
        //The user is not changing the current track
        if (mViewPagerAdapter == null || (mViewPagerAdapter != null && mViewPagerAdapter.getContents() != null
                && mViewPagerAdapter.getContents().equals(contents))) {
            // Same list, or no adapter yet: only the position changes. A move to a different
            // position counts as programmatic. For example, going from current 2 to requested 5
            // sets mShouldProcess to false, so the resulting onPageSelected does not call
            // playPosition.
            mShouldProcess = mCurrentPosition == currentPosition;
            mCurrentPosition = currentPosition;
            mViewPager.setCurrentItem(mCurrentPosition, true);

        } else {
            //The user is changing the list
            if (mViewPagerAdapter.getContents() == null) {
                // The adapter has no list yet, so the same position rule as above applies.
                mShouldProcess = mCurrentPosition == currentPosition;
            } else {
                //set the list but noe process
                mShouldProcess = shouldProcess;
            }
            // Stored before the adapter and pager change, so onPageSelected and setTotalTime read
            // the new position.
            mCurrentPosition = currentPosition;
            // A copy is handed over, so later changes to the caller's list don't reach the
            // adapter; the equals check above compares element by element against this copy.
            mViewPagerAdapter.setContents(new ArrayList<Object>(contents));
            // A new list jumps to its position without animation.
            mViewPager.setCurrentItem(mCurrentPosition, false);
            //update progress
            setTotalTime();
        }

    }

    /**
     * Set single content to be shown
     *
     * @param content       single content to be shown
     * @param shouldProcess flag to indicate that we should process the state of the view
     */
    public void setContent(MediaContent content, boolean shouldProcess) {
        //check if pager is initialized
        if (mViewPagerAdapter == null) {
            // No adapter yet: retry through SetContentRunnable after 200 ms on a Handler bound to
            // the calling thread. Each call replaces mSetContent, so destroy can cancel only the
            // most recent retry.
            if (mHandler == null) {
                mHandler = new Handler();
            }
            mSetContent = new SetContentRunnable(this, content, shouldProcess);
            mHandler.postDelayed(mSetContent, 200);
        } else if (mViewPagerAdapter == null || (mViewPagerAdapter != null && mViewPagerAdapter.getContents() == null) ||
                mViewPagerAdapter.getContents().size() != 1 ||
                (mViewPagerAdapter.getContents().get(0) != null
                        && !mViewPagerAdapter.getContents().get(0).equals(content))) {
            // Reached when the adapter has no list, holds other than one item, or holds one
            // non-null item not equal to content. The list is then replaced by a one-item list
            // holding content.
            mShouldProcess = shouldProcess;
            mCurrentPosition = 0;
            ArrayList<Object> contents = new ArrayList<>(1);
            contents.add(content);
            mViewPagerAdapter.setContents(contents);
            mProgrammaticScroll = true;
            mViewPager.setCurrentItem(mCurrentPosition, false);

            //if the content is from videocontent, call on content changed
            if (content instanceof VideoContent) {
                // A hook for subclasses; the base implementation is empty.
                onContentChanged((VideoContent) content);
            }
            //update progress
            setTotalTime();
        } else {
            // The same single content is already shown
            mShouldProcess = false;
            // With processing off, any page selection this causes does not restart playback.
            mCurrentPosition = 0;
            mProgrammaticScroll = true;
            mViewPager.setCurrentItem(mCurrentPosition, true);
        }
    }

    protected void onContentChanged(VideoContent videoContent) {
    }

    public MediaContent getCurrentContent() {
        // Null only when there is no adapter; otherwise it is the adapter's item at
        // mCurrentPosition cast to MediaContent.
        return mViewPagerAdapter != null ? (MediaContent) mViewPagerAdapter.getContent(mCurrentPosition) : null;
    }

    /**
     * Refresh ui state
     */
    public void refreshState() {
        // Compares the cast manager's current media with the shown item by id. When they differ,
        // the cast media replaces the list as a single processed item.
        if (mViewPagerAdapter != null && mViewPagerAdapter.getContent(mCurrentPosition) != null) {
            MediaContent mediaContent = ChromeCastSingleton.getVideoCastManager(getContext()).getCurrentMedia();
            MediaContent currentContent = (MediaContent) mViewPagerAdapter.getContent(mCurrentPosition);
            if (mediaContent.getId() != currentContent.getId()) {
                setContent(mediaContent, true);
            }
        }
    }

    public void goNext() {
        if (mViewPagerAdapter != null && mViewPager != null) {
            // Advances one page. On the last page it wraps to 0 only if MusicService repeat is on.
            // For example, with 3 items at index 2, 2+1 < 3 fails, so repeat decides.
            if (mViewPager.getCurrentItem() + 1 < mViewPagerAdapter.getCount()) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
            } else if (MusicService.isRepeatEnable()) {
                mViewPager.setCurrentItem(0, true);
            }
        }
    }

    public void goPrevious() {
        // Restarts the current item when seek progress is above 50 or the pager is on page 0,
        // provided a listener exists; otherwise it steps back a page. For example, progress 30 on
        // page 2 goes to page 1, and progress 80 on page 2 seeks to 0.
        if (((mSeekBar != null && mSeekBar.getProgress() > 50) || (mViewPagerAdapter != null && mViewPager != null && mViewPager.getCurrentItem() == 0))
                && mNowPlayerListener != null) {
            //seek to beginning
            mNowPlayerListener.seekTo(0);
        } else if (mViewPagerAdapter != null && mViewPager != null && mViewPager.getCurrentItem() > 0) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
        }
    }


    public void setCurrentProgress(int totalDuration, int completed, int currentTime) {
        if (mViewPager != null && mViewPagerAdapter != null) {
            // The seek bar takes completed in its own range, and currentTime is formatted for the
            // label.
            mSeekBar.setProgress(completed);
            if(mCurrentTimeTextView != null) {
                String durationString = Utils.getDurationMusic(currentTime);
                mCurrentTimeTextView.setText(durationString);
            }
        }
    }

    /**
     * Sets the visuals if the player is playing
     *
     * @param isPlaying
     */
    public void setIsPlaying(boolean isPlaying) {
        if (mPlayPauseButton != null) {
            mPlayPauseButton.setText(isPlaying ? R.string.ic_pause : R.string.ic_play);
        }
        if (mBottomPlayPauseButton != null) mBottomPlayPauseButton.setText(isPlaying ? R.string.ic_pause : R.string.ic_play);
        // Stored after the icons change so that isPlaying reports the state last shown.
        mIsPlaying = isPlaying;
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //Nothing
    }

    @Override
    public void onPageSelected(int position) {
        //check if is a programmatic scroll
        if (mShouldProcess) {
            // Runs for user swipes and for the moves that the setContent logic allowed. The page
            // becomes current, the listener plays it, and the time and bar reset to zero.
            mCurrentPosition = position;
            if (mNowPlayerListener != null) {
                mNowPlayerListener.playPosition(position);
            }
            setCurrentProgress(0, 0, 0);
        }

        //update progress
        setTotalTime();
        // Re-armed after every selection, so one false value suppresses only a single page change.
        mShouldProcess = true;
    }

    protected void setTotalTime() {
        //Set total time field
        if (mTotalTimeTextView != null && mCurrentPosition >= 0) {
            // Needs an adapter; negative positions are skipped, and the duration is cast to long
            // for the formatter.
            MediaContent content = (MediaContent) mViewPagerAdapter.getContent(mCurrentPosition);
            if (content != null) {
                String seconds = Utils.getDurationMusic((long) content.getDuration());
                mTotalTimeTextView.setText(seconds);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        // Both the big and bottom play/pause buttons trigger the same listener action.
        if (v.getId() == R.id.view_player_big_play_pause_button || v.getId() == R.id.view_player_bottom_play_pause_button) {
            if (mNowPlayerListener != null) {
                mNowPlayerListener.playPause();
            }
        } else if (v.getId() == R.id.view_player_next_button) {
            goNext();
        } else if (v.getId() == R.id.view_player_back_button) {
            goPrevious();
        } else if (v.getId() == R.id.view_player_shuffle_button) {
            if (mNowPlayerListener != null) {
                mNowPlayerListener.shuffle();
            }
            // Flipped after notifying the listener, whether or not one exists; the icon and
            // selected state follow this flag.
            mShuffle = !mShuffle;
            ;
            if (mShuffle) {
                mShuffleButton.setText(R.string.ic_shuffle);
                mShuffleButton.setSelected(true);
            } else {
                mShuffleButton.setText(R.string.ic_shuffle_off);
                mShuffleButton.setSelected(false);
            }

            //Mixpanel
            try {
                // Analytics event carrying the new state; a JSONException is only printed.
                JSONObject properties = new JSONObject();
                if (mShuffle) {
                    properties.put("Option", "Shuffle On");
                } else {
                    properties.put("Option", "Shuffle Off");
                }
                MixpanelUtils.getInstance().tagEvent("Music Player Option", properties);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.view_player_repeat_button) {
            if (mNowPlayerListener != null) {
                mNowPlayerListener.repeat();
            }
            // Same pattern as shuffle: the local flag drives the icon and the analytics value.
            mRepeat = !mRepeat;
            if (mRepeat) {
                mRepeatButton.setText(R.string.ic_repeat);
                mRepeatButton.setSelected(true);
            } else {
                mRepeatButton.setText(R.string.ic_repeat_off);
                mRepeatButton.setSelected(false);
            }

            //Mixpanel
            try {
                JSONObject properties = new JSONObject();
                if (mRepeat) {
                    properties.put("Option", "Repeat On");
                } else {
                    properties.put("Option", "Repeat Off");
                }
                MixpanelUtils.getInstance().tagEvent("Music Player Option", properties);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.view_player_close_button) {
            if (mNowPlayerListener != null) {
                mNowPlayerListener.onCloseClicked();
            }
        } else if (v.getId() == R.id.view_player_title) {
            if (mNowPlayerListener != null) {
                // The title toggles the panel, choosing the direction from the listener's current
                // state.
                if (mNowPlayerListener.isPanelExpanded()) {
                    collapsePanel();
                } else {
                    expandPanel();
                }
            }
        }
    }

    public void onCloseClicked() {
        //Clear backing array
        if (mViewPagerAdapter != null) {
            // Empties the adapter's list in place, so the list object returned by getContents is
            // cleared, then the pager refreshes. This needs getContents to be non-null whenever an
            // adapter exists.
            mViewPagerAdapter.getContents().clear();
            mViewPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; progress set from code, as in setCurrentProgress, arrives with
        // fromUser false and so is not sent back.
        if (fromUser && mNowPlayerListener != null) {
            mNowPlayerListener.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onTitleClicked() {
        if (mNowPlayerListener != null) {
            mNowPlayerListener.onTitleClicked();
        }
    }

    public void onBuffering() {
        //Do nothing
    }

    public void onPanelExpanded() {
        //Show close button
        showTopButtons();
        // The current page and its neighbours are told as well, so the pages the pager keeps ready
        // match the panel.
        distributePanelExpanded();
    }

    public void onPanelAnchored() {
        hideTopButtons();
        distributePanelCollapsed();
    }

    public void onPanelCollapsed() {
        hideTopButtons();
        distributePanelCollapsed();
    }

    public void onSubtitleChoosed(OSubtitle subtitle) {
        //Do nothing
    }

    public void hideTopButtons() {
        // Only starts fades; the real visibility is set when a fade ends, in onAnimationEnd.
        // mCloseButton is used here without its own null check.
        if (mPlayPauseButton != null && mMediaRouteButton != null) {
            if (mMediaRouteButton.getVisibility() != GONE) {
                mMediaRouteButton.startAnimation(fadeOut);
            }

            if (mPlayPauseButton.getVisibility() != VISIBLE) {
                mPlayPauseButton.startAnimation(fadeIn);
            }

            if (mCloseButton.getVisibility() != GONE) {
                mCloseButton.startAnimation(fadeOut);
            }
        }
        if (mBannerExpandCollapse != null) {
            mBannerExpandCollapse.setText(R.string.ic_chevron_up);
        }
    }

    public void showTopButtons() {
        if (mPlayPauseButton != null && mMediaRouteButton != null) {
            if (mMediaRouteButton.getVisibility() != VISIBLE) {
                mMediaRouteButton.startAnimation(fadeIn);
                // Set to VISIBLE at once so the fade-in can be seen; the hiding side waits for
                // onAnimationEnd instead.
                mMediaRouteButton.setVisibility(VISIBLE);
            }

            if (mCloseButton.getVisibility() != VISIBLE) {
                mCloseButton.startAnimation(fadeIn);
                mCloseButton.setVisibility(VISIBLE);
                // Moves the close button to the end of the child list so it draws above its
                // siblings.
                mCloseButton.bringToFront();
            }
            if (mPlayPauseButton.getVisibility() != GONE) {
                mPlayPauseButton.startAnimation(fadeOut);
            }
        }
        if (mBannerExpandCollapse != null) {
            mBannerExpandCollapse.setText(R.string.ic_chevron_down);
        }
    }

    @Override
    public boolean isPanelExpanded() {
        // Without a listener, the panel counts as collapsed.
        return mNowPlayerListener != null ? mNowPlayerListener.isPanelExpanded() : false;
    }

    @Override
    public void expandPanel() {
        if (mNowPlayerListener != null) {
            mNowPlayerListener.expandPanel();
        }
    }

    public void collapsePanel() {
        if (mNowPlayerListener != null) {
            mNowPlayerListener.collapsePanel();
        }
    }

    @Override
    public void sourcesShown() {
        if (mViewPager != null) {
            // Puts the pager on top of the other children while sources are shown.
            mViewPager.bringToFront();
        }
    }

    @Override
    public void sourcesHidden() {
        View child;
        int count = getChildCount();
        // Moves each non-pager child to the end, leaving the pager first and drawn beneath. Each
        // move shifts later children left, so i is decremented to revisit the index and count
        // shrinks to skip moved children. Trace [A,P,B]: A moves giving [P,B,A]; P stays; B moves
        // giving [P,A,B]; the loop ends.
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            if (child.getId() != mViewPager.getId()) {
                child.bringToFront();
                i--;
                count--;
            }
        }
    }

    public void onResume() {
        if (mNowPlayerListener != null) {
            // Sets the final button state without animation to match the panel, then passes the
            // cast manager's subtitle to onSubtitleChoosed, which does nothing in this class.
            if (mNowPlayerListener.isPanelExpanded()) {
                mCloseButton.setVisibility(VISIBLE);
                mCloseButton.bringToFront();
                mPlayPauseButton.setVisibility(GONE);
            } else {
                mCloseButton.setVisibility(GONE);
                mPlayPauseButton.setVisibility(VISIBLE);
            }
        }
        onSubtitleChoosed(ChromeCastSingleton.getVideoCastManager(getContext()).getSubtitle());
    }

    @Override
    public void onAnimationStart(Animation animation) {
        //Do nothing
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        //validate last positions of each element
        if (isPanelExpanded()) {
            mMediaRouteButton.setVisibility(VISIBLE);
            mCloseButton.setVisibility(VISIBLE);
            mCloseButton.bringToFront();
            mPlayPauseButton.setVisibility(GONE);
        } else {
            mMediaRouteButton.setVisibility(GONE);
            mCloseButton.setVisibility(GONE);
            mPlayPauseButton.setVisibility(VISIBLE);
        }
        //clear animations
        if (mPlayPauseButton != null) {
            mPlayPauseButton.clearAnimation();
        }
        if (mCloseButton != null) {
            mCloseButton.clearAnimation();
        }

        if (mMediaRouteButton != null) {
            mMediaRouteButton.clearAnimation();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        //Do nothing
    }

    protected void distributePanelExpanded() {
        // Notifies the current page and the pages on either side. Index -1 on the first page, or
        // one past the end, is passed to getViewAtIndex, and a null result is skipped.
        PlayerView playerView = mViewPagerAdapter.getViewAtIndex(mViewPager, mViewPager.getCurrentItem());
        if (playerView != null) {
            playerView.onPanelExpanded();
        }

        playerView = mViewPagerAdapter.getViewAtIndex(mViewPager, mViewPager.getCurrentItem() - 1);
        if (playerView != null) {
            playerView.onPanelExpanded();
        }

        playerView = mViewPagerAdapter.getViewAtIndex(mViewPager, mViewPager.getCurrentItem() + 1);
        if (playerView != null) {
            playerView.onPanelExpanded();
        }
    }

    protected void distributePanelCollapsed() {
        // Same three-page pattern as distributePanelExpanded, sending the collapsed state.
        PlayerView playerView = mViewPagerAdapter.getViewAtIndex(mViewPager, mViewPager.getCurrentItem());
        if (playerView != null) {
            playerView.onPanelCollapsed();
        }
        playerView = mViewPagerAdapter.getViewAtIndex(mViewPager, mViewPager.getCurrentItem() - 1);
        if (playerView != null) {
            playerView.onPanelCollapsed();
        }
        playerView = mViewPagerAdapter.getViewAtIndex(mViewPager, mViewPager.getCurrentItem() + 1);
        if (playerView != null) {
            playerView.onPanelCollapsed();
        }
    }

    public void destroy() {
        if (mHandler != null && mSetContent != null) {
            // The pending retry is cancelled first so it cannot call setContent after teardown;
            // then the children are removed and the adapter's list is cleared with null.
            mHandler.removeCallbacks(mSetContent);
        }
        this.removeAllViews();
        if (mViewPager != null) {
            mViewPager.removeAllViews();
        }
        if (mViewPagerAdapter != null) {
            mViewPagerAdapter.setContents(null);
        }
    }
}
