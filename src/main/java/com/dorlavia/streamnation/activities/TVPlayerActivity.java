/*
 * Base activity for TV video playback: it builds the launch intent, keeps the player state shared
 * by its subclasses, and leaves the media engine to abstract hooks such as initMedia,
 * togglePlayback and destroyMedia. getPlayerIntent picks the concrete activity and packs the
 * extras. onCreate reads the subtitle extras and acquires the wifi lock, and onPostCreate installs
 * the overlay fragment and looks up the views. Position updates go through updateSeekbar, which
 * shows a next-episode panel in the last ten seconds, then autoplays the next content or finishes.
 * Back presses unwind the next panel first, then the subtitle screen, then the overlay.
 */
package com.dorlavia.streamnation.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlavia.data.UserSession;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.Playback;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.data.model.TVShowContent;
import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.fragment.SubtitlesFragment;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.androidtv.ui.fragment.PlaybackOverlayFragment;
import com.dorlavia.streamnation.fragments.content.PlayerEpisodeFragment;
import com.dorlavia.streamnation.view.EpisodeCell;
import com.drabelia.asyncsubtitles.OSubtitle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Timer;

import unnamed.NextContainerAnimationListener;
import unnamed.BookmarkPauseRunnable2;

/**
 * Implements the overlay control interface and the episode click listener, so the overlay fragment
 * and the episode list drive playback through the overrides below.
 */
public abstract class TVPlayerActivity extends FragmentActivity implements PlaybackOverlayFragment.VideoOverlayControlInterface, EpisodeCell.OnEpisodeClickListener {


    /**
     * Builds the intent that starts one of the two concrete players; the caller's objects are
     * changed before they are put into the extras.
     */
    public static Intent getPlayerIntent(Context context, MediaContent mediaContent, Object objectShow, TVShowEpisode episode, boolean autoPlay, Playback selectedPlayback, String selectedSubtitlePath, OSubtitle selectedSubtitle, long seekTo) {
        Intent intent;
        // ExoPlayerActivity is chosen only when the content is non-null, has no media type and the
        // device is not SenseUI; any other case, including null content, goes to
        // TVExoPlayerActivity.
        if (mediaContent != null && mediaContent.getMediaType() == null && !ExoPlayerActivity.isSenseUI(context)) {
            intent = new Intent(context, ExoPlayerActivity.class);
        } else {
            intent = new Intent(context, TVExoPlayerActivity.class);
        }
        // The show's season list, and the season list of the show nested in the content's
        // metadata, are replaced by empty lists, so the intent carries no seasons for either.
        if (objectShow != null && objectShow instanceof TVShow) {
            ((TVShow)objectShow).setTVShowSeason(new ArrayList<>());
            if (mediaContent != null && mediaContent instanceof TVShowContent) {
                if (((TVShowContent) mediaContent).getMediaMetadata() != null && ((TVShowContent) mediaContent).getMediaMetadata().getTvShow() != null && ((TVShowContent) mediaContent).getMediaMetadata().getTvShow().getTVShowSeason() != null) {
                    ((TVShowContent) mediaContent).getMediaMetadata().getTvShow().setTVShowSeason(new ArrayList<>());
                }
            }
        }
        intent.putExtra("EXTRA_CONTENT_PLAYER", mediaContent);
        // A non-null objectShow that is not Serializable makes this cast throw ClassCastException.
        intent.putExtra("EXTRA_OBJECT_PLAYER", (Serializable) objectShow);
        intent.putExtra("EXTRA_EPISODE_PLAYER", episode);
        intent.putExtra("EXTRA_SELECTED_PLAYBACK", selectedPlayback);
        intent.putExtra("EXTRA_SELECTED_SUBTITLE", selectedSubtitle);
        intent.putExtra("EXTRA_SELECTED_SUBTITLE_PATH", selectedSubtitlePath);
        intent.putExtra("EXTRA_AUTO_PLAY", autoPlay);
        // These key strings must match the ones onCreate and the subclasses read back.
        intent.putExtra("EXTRA_SEEKTO", seekTo);
        return intent;
    }

    /**
     * Switches the shared state to a new media item: it clears the subtitle choice and rearms the
     * next-episode panel so it can appear again near the new item's end.
     */
    public void setNewMedia(MediaContent content, Object objectShow, TVShowEpisode episode, TVShowEpisode nextEpisode) {
        mSubtitlePath = null;
        mSubtitle = null;
        mNextEpisode = nextEpisode;
        // Resetting this lets showNextEpisode run once more for the new media.
        mHasDisplayedNext = false;
        if (mPlayerEpisodeFragment != null) {
            // objectShow must be null or a TVShow, or this cast throws.
            mPlayerEpisodeFragment.setEpisode(nextEpisode, (TVShow) objectShow);
            if (nextEpisode == null) {
                mPlayerEpisodeFragment.setCurrentlyPlaying(false, 0);
            } else {
                mPlayerEpisodeFragment.setCurrentlyPlaying(false, nextEpisode.getPausedAt());
            }
            // content must be non-null whenever the episode fragment exists.
            mPlayerEpisodeFragment.handleSources(content.getUserId());
        }
        if (mPlaybackOverlayFragment != null) {
            // Passes the cleared path and subtitle so the overlay drops the previous selection.
            mPlaybackOverlayFragment.setSubtitle(mSubtitlePath, mSubtitle, false);
        }
    }

    // region Player elements

    public Handler mHandler;

    /**
     * True when the user has paused playback; the subtitle screen and onSubtitleChoosed decide
     * whether to toggle playback from it.
     */
    protected boolean mUserForcePause;
    /**
     * Set by showNextEpisode so the panel appears at most once per media item; only setNewMedia
     * clears it.
     */
    protected boolean mHasDisplayedNext;

    protected String mSubtitlePath = null;
    protected OSubtitle mSubtitle = null;

    protected Timer mSeekbarTimer;

    protected MediaSession mMediaSession;

    protected ProgressBar mProgressBar;
    protected String path;
    // endregion

    // region Static finals
    public static final int NEXT_EPISODE_TRIGGER = 10000;
    // endregion

    // region Video fragment
    protected static long mSeekTo;

    /**
     * Acquired once in onCreate and released once in onDestroy.
     */
    protected WifiManager.WifiLock mWifiLock;

    // endregion

    // region Player Elements

    protected PlayerEpisodeFragment mPlayerEpisodeFragment;
    protected TVShowEpisode mNextEpisode;
    public View mNextContainer;
    protected Animation mFadeOut;
    protected Animation mFadeIn;
    protected TextView mNextEpisodeTimeTextView;

    public PlaybackOverlayFragment mPlaybackOverlayFragment;
    protected SubtitlesFragment mSubtitlesFragment;
    // endregion

    protected FrameLayout mOverlayContainer;

    // region Player Flags
    protected boolean mSubtitleDisplayed;
    /**
     * True only when opening the subtitle screen paused playback itself, so leaving that screen
     * resumes only what it paused.
     */
    private boolean mPausedForSubtitles;

    // endregion

    // region Runnables
    public Runnable BookmarkPause = new BookmarkPauseRunnable2(this);
    // endregion

    // region Activity functions

    public static String generateTime(long position) {
        // Position is in milliseconds; for example 3,725,000 gives 3725 seconds, so 1 hour, 2
        // minutes and 5 seconds, formatted "01:02:05", while 65,000 gives "01:05" because hours
        // are shown only when above zero.
        int totalSeconds = (int) (position / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get wifi lock

        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        // A full wifi lock keeps the radio on while streaming.
        mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "videoLock");

        // set screen always on
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Created on the UI thread; onDestroy removes any pending BookmarkPause posted to it.
        mHandler = new Handler();

        // Both values are null when the intent lacks these extras.
        mSubtitle = (OSubtitle) getIntent().getSerializableExtra("EXTRA_SELECTED_SUBTITLE");
        mSubtitlePath = getIntent().getStringExtra("EXTRA_SELECTED_SUBTITLE_PATH");

        mPlaybackOverlayFragment = new PlaybackOverlayFragment();
        mFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        mFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        // Fill-after keeps each view at its animation's final alpha once the animation ends.
        mFadeOut.setFillAfter(true);
        mFadeOut.setFillBefore(false);
        mFadeIn.setFillAfter(true);
        mFadeIn.setFillBefore(false);
        // MediaSession exists only from API 21, so on older devices mMediaSession stays null and
        // onDestroy skips it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mMediaSession = new MediaSession(getApplicationContext(), "SNVideoPlayback");
            mMediaSession.setActive(true);
        }

        if (mWifiLock != null) {
            mWifiLock.acquire();
        }
    }

    protected void showNextEpisode() {
        // Shows the panel only once per media item and only when it is not already visible.
        if (!mHasDisplayedNext && mNextContainer != null && mNextContainer.getVisibility() != View.VISIBLE) {
            if (mPlaybackOverlayFragment != null) {
                mPlaybackOverlayFragment.hideSources();
                mPlaybackOverlayFragment.fadeOut();
            }
            // Detaches the listener that hideNextEpisode puts on mFadeOut, so it no longer gets
            // that animation's callbacks.
            mFadeOut.setAnimationListener(null);
            mNextContainer.clearAnimation();
            mNextContainer.startAnimation(mFadeIn);
            mNextContainer.setVisibility(View.VISIBLE);
            mNextContainer.requestFocus();
            mHasDisplayedNext = true;
        }
    }

    /**
     * Returns true only when a fade-out was started, which lets onBackPressed consume the press.
     * mHasDisplayedNext stays true, so the panel does not reappear for the same media.
     */
    protected boolean hideNextEpisode() {
        boolean hidden = false;
        if (mNextContainer != null && mHasDisplayedNext && mNextContainer.getVisibility() == View.VISIBLE) {
            mNextContainer.clearAnimation();
            mNextContainer.startAnimation(mFadeOut);
            mFadeOut.setAnimationListener(new NextContainerAnimationListener(TVPlayerActivity.this));
            hidden = true;
        }
        return hidden;
    }

    protected abstract void restartTrickplayTimer();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // showPlaybackController runs before mOverlayContainer is looked up, so its focus request
        // is skipped on this first call.
        super.onPostCreate(savedInstanceState);
        showPlaybackController();

        mOverlayContainer = (FrameLayout) findViewById(R.id.overlay_container);
        mNextContainer = findViewById(R.id.player_next_container);
        // The layout must contain player_next_container and player_episode_fragment, or these
        // lookups and the listener call throw.
        mNextEpisodeTimeTextView = (TextView) mNextContainer.findViewById(R.id.player_next_play_timer);
        mPlayerEpisodeFragment = (PlayerEpisodeFragment)getSupportFragmentManager().findFragmentById(R.id.player_episode_fragment);
        mPlayerEpisodeFragment.setOnEpisodeClickListener(this);
        mProgressBar = (ProgressBar) findViewById(R.id.player_bar_progress);
        // Runs after the views are bound so the subclass timer can use them.
        restartTrickplayTimer();
    }

    private void showPlaybackController() {
        if (mPlaybackOverlayFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.overlay_container, mPlaybackOverlayFragment)
                    .commit();
            if (mOverlayContainer != null) {
                mOverlayContainer.requestFocus();
            }
        }
    }

    protected void showSubtitleController() {
        if (mSubtitlesFragment != null) {
            // Remembers whether this call is the one pausing playback, so back can undo only that
            // pause.
            mPausedForSubtitles = !mUserForcePause;
            if (!mUserForcePause) {
                togglePlayPause();
            }
            // The content is set again each time, so the reused fragment shows the overlay's
            // current content.
            mSubtitlesFragment.setContent(mPlaybackOverlayFragment.getContent(), mSubtitle);
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.overlay_container, mSubtitlesFragment)
                    .addToBackStack("subtitle")
                    .commit();
            if (mOverlayContainer != null) {
                mOverlayContainer.requestFocus();
            }
            // The commit is asynchronous, so the view may still be null here; focus is requested
            // only when it exists.
            if (mSubtitlesFragment != null && mSubtitlesFragment.getView() != null) {
                mSubtitlesFragment.getView().requestFocus();
            }
            mSubtitleDisplayed = true;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onDestroy() {
        // The seek bar timer is stopped before the media is torn down, then pending bookmarks, the
        // session and the wifi lock are released.
        stopTrickplayTimer();
        super.onDestroy();
        destroyMedia();
        if (mHandler != null) {
            mHandler.removeCallbacks(BookmarkPause);
        }
        if (mMediaSession != null) {
            mMediaSession.release();
        }
        if (mWifiLock != null) {
            mWifiLock.release();
        }
    }

    protected void stopTrickplayTimer() {
        if (mSeekbarTimer != null) {
            mSeekbarTimer.cancel();
        }
    }

    @Override
    public void onPlayEpisodeClick(TVShowEpisode episode, boolean showInfos) {
        if (mPlayerEpisodeFragment != null) {
            hideNextEpisode();
        }
        if (mPlayerEpisodeFragment != null && mPlayerEpisodeFragment.isNextAutoplay()) {
            if (mPlaybackOverlayFragment != null) {
                mPlaybackOverlayFragment.onPlaySourceChoosed(mPlayerEpisodeFragment.getNextMediaContent(), mPlayerEpisodeFragment.getEpisode());
            }
        } else  {
            if (mPlaybackOverlayFragment != null) {
                mPlaybackOverlayFragment.onPlayEpisodeClick(episode, showInfos);
            }
        }
    }

    @Override
    public void onPlayEpisodeClick(TVShowEpisode episode, long resumeTime, boolean showInfos) {
        if (mPlayerEpisodeFragment != null) {
            hideNextEpisode();
        }
        if (mPlayerEpisodeFragment != null && mPlayerEpisodeFragment.isNextAutoplay()) {
            if (mPlaybackOverlayFragment != null) {
                mPlaybackOverlayFragment.onPlaySourceChoosed(mPlayerEpisodeFragment.getNextMediaContent(), mPlayerEpisodeFragment.getEpisode());
            }
        } else  {
            if (mPlaybackOverlayFragment != null) {
                mPlaybackOverlayFragment.onPlayEpisodeClick(episode, showInfos);
            }
        }
    }

    @Override
    public void onDownloadEpisodeClick(TVShowEpisode episode) {

    }

    /**
     * Forwards positions to the overlay and drives the end-of-media behaviour. For example, max
     * 600,000 and current 595,500 leave 4,500 below the 10,000 trigger, so the panel shows a
     * countdown of 4 from integer division; at current 599,200, adding 1000 reaches max and the
     * next content starts.
     */
    public void updateSeekbar(long currentPosition, long maxPosition) {
        if (mPlaybackOverlayFragment != null) {
            mPlaybackOverlayFragment.updateSeekbar(currentPosition, maxPosition, !mUserForcePause);
        }
        // NEXT
        if ((mNextEpisode != null) && (mPlaybackOverlayFragment != null)) {
            // Both positions must be positive, so an unknown duration or an unstarted stream never
            // triggers the panel.
            if (maxPosition > 0 && currentPosition > 0 && (maxPosition - currentPosition) < NEXT_EPISODE_TRIGGER) {
                showNextEpisode();
                if (mPlayerEpisodeFragment != null && mPlayerEpisodeFragment.isNextAutoplay() && mNextEpisodeTimeTextView != null) {
                    // The countdown names another user only when the next content belongs to a
                    // different user who is known to the session; otherwise the plain countdown is
                    // shown.
                    if (mPlayerEpisodeFragment.getNextMediaContent().getUserId() == UserSession.sharedInstance().getUserInfos().getId()) {
                        mNextEpisodeTimeTextView.setText(getString(R.string.player_countdown, (maxPosition - currentPosition) / 1000));
                    } else if (UserSession.sharedInstance().getUser(mPlayerEpisodeFragment.getNextMediaContent().getUserId()) != null) {
                        mNextEpisodeTimeTextView.setText(getString(R.string.player_countdown_from, UserSession.sharedInstance().getUser(mPlayerEpisodeFragment.getNextMediaContent().getUserId()).getFullName(), (maxPosition - currentPosition) / 1000));
                    } else {
                        mNextEpisodeTimeTextView.setText(getString(R.string.player_countdown, (maxPosition - currentPosition) / 1000));
                    }

                    // Within the last second the next content is started, but only while autoplay
                    // is on.
                    if (currentPosition + 1000 >= maxPosition) {
                        if (mPlaybackOverlayFragment != null) {
                            mPlaybackOverlayFragment.onPlaySourceChoosed(mPlayerEpisodeFragment.getNextMediaContent(), mPlayerEpisodeFragment.getEpisode());
                        }
                    }
                }
            }
        } else {
            // With no next episode the activity finishes in the last second. When a next episode
            // exists but the overlay is null, this branch does nothing.
            if (mNextEpisode == null && currentPosition > 0 && maxPosition > 0 && currentPosition + 1000 >= maxPosition) {
                finish();
            }
        }
    }

    // endregion

    protected abstract void playVideo(String path);

    protected abstract void preparedResume();

    protected abstract void addSubtitles();

    protected abstract void destroyMedia();

    protected abstract void togglePlayback(boolean playPause);

    protected abstract void initMedia(String path);

    public abstract void bookmarkLastPause(boolean reset);

    // region Video Fragment Override

    @Override
    public void playVideo(String path, long sourceStartTime) {
        // The start time goes into the static mSeekTo, which is shared by every instance of this
        // class, and only the path is passed to initMedia.
        mSeekTo = sourceStartTime;
        this.path = path;
        initMedia(path);
    }

    @Override
    public void restartVideo() {

    }

    @Override
    public void togglePlayPause() {
        togglePlayback(false);
    }

    @Override
    public void previous() {

    }

    @Override
    public void next() {

    }

    @Override
    public void showSubtitles() {
        // Created lazily once and reused on later calls.
        if (mSubtitlesFragment == null) {
            mSubtitlesFragment = SubtitlesFragment.newInstance(mSubtitle, mPlaybackOverlayFragment.getContent());
        }
        showSubtitleController();
    }

    @Override
    public void seekTo(long seekTo) {
    }

    @Override
    public void forcePause() {

    }

    @Override
    public void forceResume() {

    }

    @Override
    public void onSubtitleChoosed(OSubtitle subtitle, String subtitlePath, boolean showInOverlay) {
        mSubtitlePath = subtitlePath;
        mSubtitle = subtitle;
        // A user pause is undone so the new subtitles are seen playing.
        if (mUserForcePause) {
            togglePlayPause();
        }
        addSubtitles();
        if (mPlaybackOverlayFragment != null) {
            mPlaybackOverlayFragment.displaySubtitles(false);
            mPlaybackOverlayFragment.setSubtitle(mSubtitlePath, subtitle, showInOverlay);
            mPlaybackOverlayFragment.resetFocus();
            // Hides the overlay after a short delay, assuming that value is in milliseconds.
            mPlaybackOverlayFragment.fadeOut(1000);
        }
    }

    @Override
    public void isShowingOverlay(boolean isVisible) {
        // When the overlay becomes visible the next-episode panel fades away, so the two do not
        // overlap.
        if (isVisible) {
            hideNextEpisode();
        }
    }

    // endregion

    // region Back button

    @Override
    public void onBackPressed() {
        // Back first closes the next panel, then the subtitle screen. Otherwise it leaves only
        // when there is no overlay or the overlay allows it, and a refused press is consumed.
        if (!hideNextEpisode()) {
            if (mSubtitlesFragment == null || !mSubtitlesFragment.isAdded()) {
                if (mPlaybackOverlayFragment == null || mPlaybackOverlayFragment.canGoBack()) {
                    super.onBackPressed();
                }
            } else {
                // The subtitle fragment handles back internally first. Once it cannot, playback
                // resumes if it was paused for the subtitle screen, the pause bookmark is reset
                // and the subtitle screen is popped.
                if (!mSubtitlesFragment.goBackIfPossible()) {
                    if (mPausedForSubtitles) {
                        togglePlayPause();
                    }
                    mPausedForSubtitles = false;
                    bookmarkLastPause(true);
                    mSubtitleDisplayed = false;
                    super.onBackPressed();
                }
            }
        }
    }

    // endregion
}
