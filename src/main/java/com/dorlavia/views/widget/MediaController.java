package com.dorlavia.views.widget;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.activities.TVPlayerActivity;

import unnamed.MediaControllerHandler;
import unnamed.MediaControllerSeekListener;
import unnamed.PauseResumeClickListener;

/**
 * Player controls (play/pause, seek bar, elapsed and total time) over a video. Built in code, the
 * controller floats in a popup window along the bottom of its anchor view; inflated from a layout,
 * it is shown and hidden in place. It hides itself after a timeout and refreshes the progress once
 * per second while shown. Subclasses provide the controls' layout in makeControllerView.
 */
public abstract class MediaController extends FrameLayout {
    private static final int DEFAULT_TIMEOUT = 3000;
    /** Handler messages: hide the controller, refresh the progress. */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;

    public MediaPlayerControl mPlayer;
    public AudioManager mAM;
    public final Handler mHandler = new MediaControllerHandler(this);
    public boolean mShowing;
    public boolean mDragging;
    /** Seeks while the thumb moves instead of once on release. */
    public boolean mInstantSeeking = false;
    public long mDuration;
    public TextView mCurrentTime;
    /** Seek-time overlay filled by the seek listener when present; no layout provides one yet. */
    public TextView mInfoView;

    private final boolean mFromXml;
    private PopupWindow mWindow;
    private int mAnimStyle;
    private View mAnchor;
    private View mRoot;
    private SeekBar mProgress;
    private TextView mEndTime;
    private TextView mPauseButton;
    private OnShownListener mShownListener;
    private OnHiddenListener mHiddenListener;

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFromXml = true;
        mRoot = this;
        mAM = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public MediaController(Context context) {
        super(context);
        mFromXml = false;
        mAM = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mWindow = new PopupWindow(context);
        mWindow.setFocusable(false);
        mWindow.setBackgroundDrawable(null);
        mWindow.setOutsideTouchable(true);
        mAnimStyle = android.R.style.Animation;
    }

    /**
     * Returns the view holding the controls. It may inflate them into this controller and return
     * this.
     */
    protected abstract View makeControllerView();

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (mFromXml) {
            initControllerView(mRoot);
        }
    }

    /**
     * Window animation style used when the floating controller appears and disappears.
     */
    public void setAnimationStyle(int animationStyle) {
        mAnimStyle = animationStyle;
    }

    /**
     * Sets the view the floating controller is placed over and builds the controls, so they can be
     * looked up once this returns. Null detaches it.
     */
    public void setAnchorView(View view) {
        mAnchor = view;
        if (view == null) {
            return;
        }
        if (!mFromXml) {
            removeAllViews();
            mRoot = makeControllerView();
            mWindow.setContentView(mRoot);
            mWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        initControllerView(mRoot);
    }

    private void initControllerView(View root) {
        if (root == null) {
            return;
        }
        mPauseButton = (TextView) root.findViewById(R.id.media_controller_play_pause);
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(new PauseResumeClickListener(this));
        }

        mProgress = (SeekBar) root.findViewById(R.id.view_player_seek_bar);
        if (mProgress != null) {
            mProgress.setOnSeekBarChangeListener(new MediaControllerSeekListener(this));
            // Progress is kept in thousandths of the duration.
            mProgress.setMax(1000);
        }

        mEndTime = (TextView) root.findViewById(R.id.mc_total_duration_tv);
        mCurrentTime = (TextView) root.findViewById(R.id.view_player_current_time);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
    }

    /**
     * Shows the controller and hides it after timeout ms; 0 keeps it up until hide(). A floating
     * controller needs an anchor that is attached to a window.
     */
    public void show(int timeout) {
        if (!mShowing) {
            if (mFromXml) {
                setVisibility(View.VISIBLE);
            } else {
                if (mAnchor == null || mAnchor.getWindowToken() == null || mRoot == null) {
                    return;
                }
                int[] location = new int[2];
                mAnchor.getLocationOnScreen(location);
                mRoot.measure(MeasureSpec.makeMeasureSpec(mAnchor.getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mAnchor.getHeight(), MeasureSpec.AT_MOST));
                mWindow.setWidth(mAnchor.getWidth());
                mWindow.setAnimationStyle(mAnimStyle);
                // Along the anchor's bottom edge.
                mWindow.showAtLocation(mAnchor, Gravity.NO_GRAVITY, location[0],
                        location[1] + mAnchor.getHeight() - mRoot.getMeasuredHeight());
            }
            if (mPauseButton != null) {
                mPauseButton.requestFocus();
            }
            mShowing = true;
            if (mShownListener != null) {
                mShownListener.onShown();
            }
        }
        updatePausePlay();
        // One refresh loop at a time.
        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.sendEmptyMessage(SHOW_PROGRESS);

        mHandler.removeMessages(FADE_OUT);
        if (timeout != 0) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeout);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void hide() {
        if (!mShowing) {
            return;
        }
        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.removeMessages(FADE_OUT);
        if (mFromXml) {
            setVisibility(View.GONE);
        } else {
            try {
                mWindow.dismiss();
            } catch (IllegalArgumentException e) {
                // The anchor's window is already gone.
            }
        }
        mShowing = false;
        if (mHiddenListener != null) {
            mHiddenListener.onHidden();
        }
    }

    public void setOnShownListener(OnShownListener listener) {
        mShownListener = listener;
    }

    public void setOnHiddenListener(OnHiddenListener listener) {
        mHiddenListener = listener;
    }

    /**
     * Reads the player's position into the seek bar and the time labels, and returns it (0 while
     * dragging or without a player).
     */
    public long setProgress() {
        if (mPlayer == null || mDragging) {
            return 0;
        }
        long position = mPlayer.getCurrentPosition();
        long duration = mPlayer.getDuration();
        if (mProgress != null) {
            if (duration > 0) {
                mProgress.setProgress((int) (1000L * position / duration));
            }
            mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
        }
        mDuration = duration;
        if (mEndTime != null) {
            mEndTime.setText(TVPlayerActivity.generateTime(duration));
        }
        if (mCurrentTime != null) {
            mCurrentTime.setText(TVPlayerActivity.generateTime(position));
        }
        return position;
    }

    public void updatePausePlay() {
        if (mPauseButton == null || mPlayer == null) {
            return;
        }
        mPauseButton.setText(mPlayer.isPlaying() ? R.string.player_icon_pause : R.string.player_icon_play);
    }

    public void doPauseResume() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
        updatePausePlay();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch on the controls keeps them up for another timeout.
        show(DEFAULT_TIMEOUT);
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }
        if (mProgress != null) {
            mProgress.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    public interface MediaPlayerControl {
        void start();

        void pause();

        long getDuration();

        long getCurrentPosition();

        void seekTo(long pos);

        boolean isPlaying();

        int getBufferPercentage();
    }

    public interface OnShownListener {
        void onShown();
    }

    public interface OnHiddenListener {
        void onHidden();
    }
}
