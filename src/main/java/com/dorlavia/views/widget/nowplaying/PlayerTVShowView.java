/*
 * Shows the now-playing panel for a TV show episode that is being cast. It fills the title lines
 * and a blurred background from the show, works out whether a previous or next episode exists in
 * the same season, and lists playable sources either inline in a SourcesScrollView or in a
 * SourcesDialogFragment, depending on a boolean resource read at init. setTVShowEpisode records
 * the episode and show, fills text when no media content is loaded, reports prev/next availability
 * to NowPlayingTVShowListener, then calls handlePlayback to cast mMediaContent unless the cast
 * manager already holds it. A source picked in the list returns through onPlaySourceChoosed, which
 * hands it to the listener and hides the list. The inline list is torn down when its hide
 * animation ends.
 */
package com.dorlavia.views.widget.nowplaying;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import androidx.fragment.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Toast;

import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.DownloadContentObject.DownloadParentType;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.data.model.TVShowContent;
import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.data.model.TVShowSeason;
import com.dorlavia.data.model.User;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.fragment.SourcesDialogFragment;
import com.dorlavia.fragment.SourcesDialogFragment.SourceDialogInterface;
import com.dorlavia.notification.faye.FayeServiceListener.FayeNotificationInterface;
import com.dorlavia.utils.DownloadBitmapThread;
import com.dorlavia.utils.ImageHelper;
import com.dorlavia.utils.chromecast.ChromeCastSingleton;
import com.dorlavia.utils.chromecast.ChromeCastVideoProvider;
import com.dorlavia.utils.chromecast.SNVideoCastManager.CastManagerListener;
import com.dorlavia.views.widget.SourceVideo.OnSourceInterface;
import com.dorlavia.views.widget.SourceVideo.SourceType;
import com.dorlavia.views.widget.SourcesScrollView;

import java.util.ArrayList;

/**
 * Serves as its own callback for the hide animation, source choices, the dialog, notifications and
 * cast events, so the source lists and the cast manager talk back to this one instance.
 */
public class PlayerTVShowView extends PlayerView implements AnimationListener,
        SourceDialogInterface, FayeNotificationInterface, CastManagerListener,
        OnSourceInterface {
    /**
     * Show whose covers, name and season lists drive the text, the background and prev/next
     * lookups.
     */
    private TVShow mTVShow;
    private TVShowEpisode mTVShowEpisode;
    /**
     * Inline source list; non-null from creation until its hide animation ends, and the only thing
     * isDisplayingSources checks.
     */
    private SourcesScrollView mSourcesScrollView;
    /**
     * Created once in commonInit when dialog mode is on. Its being non-null is what selects dialog
     * mode in every source method.
     */
    private SourcesDialogFragment mSourcesDialogFragment;
    private NowPlayingTVShowListener mTVShowListener;
    /**
     * Set when a cast request is sent. It is cleared only by onLoadMedia or onStopPlayback, so a
     * second request is ignored until the cast manager answers.
     */
    private boolean mPlaybackRequested;


    public void setTVShowListener(NowPlayingTVShowListener tvShowListener) {
        this.mTVShowListener = tvShowListener;
    }

    public PlayerTVShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PlayerTVShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerTVShowView(Context context) {
        super(context);
    }


    @Override
    protected void commonInit(Context context) {
        super.commonInit(context);

        // Sources are shown in a dialog instead of an inline scroll view when this flag is set
        if (getResources().getBoolean(2131361796)) {
            // The cast requires this view's context to be an Activity.
            mSourcesDialogFragment = SourcesDialogFragment.newInstance(this, (Activity) getContext());
        }
    }

    @Override
    protected Point getImageSize() {
        Point size = new Point();
        // Width is the measured width less ten times a dimension resource, capped at the cover
        // view's max width. It depends on the view having been measured already.
        int width = (int) (getMeasuredWidth() - this.getResources().getDimension(2131427691) * 10);
        if (width > mCoverImageView.getMaxWidth()) {
            width = mCoverImageView.getMaxWidth();
        }
        // Fixed portrait ratio; for example, width 300 gives 399 (399.0 truncated by the int
        // cast).
        int height = (int) (width * 1.33);
        size.x = width;
        size.y = height;
        return size;
    }

    public TVShowContent getTVShowContent() {
        // The cast assumes mMediaContent was stored as a TVShowContent, as setTVShowContent does.
        if (mMediaContent != null)
            return (TVShowContent) mMediaContent;
        return null;
    }

    @Override
    public void setPlayerViewListener(PlayerViewListener panelListener) {
        super.setPlayerViewListener(panelListener);

        // Replays the current panel state so a newly attached listener gets the callback matching
        // mIsPanelExpanded.
        if (mIsPanelExpanded) {
            onPanelExpanded();
        } else {
            onPanelCollapsed();
        }
    }

    public void setTVShowContent(TVShowContent mtvShowContent, TVShow tvShow) {
        this.mMediaContent = mtvShowContent;
        // The background is reset only when the show changes, so episodes of the same show keep
        // the blurred background already displayed.
        if (mTVShow == null || mTVShow.getShowId() != tvShow.getShowId()) {
            mIsBgDisplayed = false;
        }
        this.mTVShow = tvShow;

        if (mtvShowContent != null) {
            String line1 = null;
            String line2 = null;

            // Display the missing infos
            if (mtvShowContent != null && mtvShowContent.getTitle() != null)
                line1 = mtvShowContent.getTitle();

            if (mtvShowContent != null && mtvShowContent.getMediaMetadata() != null
                    && mtvShowContent.getMediaMetadata().getTvShowEpisode() != null) {
                if (mtvShowContent.getMediaMetadata().getTvShowEpisode().getName() != null)
                    line2 = mtvShowContent.getMediaMetadata().getTvShowEpisode().getName();
                // With episode metadata, both lines are passed and onlyParent is false. Without
                // it, line2 stays null and onlyParent is true.
                fillMissingInfos(false, line1, line2, mMediaContent.getUser());
            } else {
                fillMissingInfos(true, line1, line2, mMediaContent.getUser());
            }
        }
    }

    public void setTVShowEpisode(TVShowEpisode episode, TVShow tvShow) {
        this.mTVShowEpisode = episode;
        this.mTVShow = tvShow;

        // Builds a label such as "Foo S03E12" from show "Foo", season 3, episode 12. Numbers below
        // 10 get a "0" appended first.
        if (mMediaContent == null) {
            // If we don't have MediaContent loaded in this view, we must load metadatas here.
            String tvShowName = mTVShow.getName() + " S";
            if (episode.getSeasonNumber() < 10)
                tvShowName += 0;
            tvShowName += episode.getSeasonNumber();
            tvShowName += "E";
            if (episode.getEpisodeNumber() < 10)
                tvShowName += 0;
            tvShowName += episode.getEpisodeNumber();
            fillMissingInfos(false, tvShowName, episode.getName(), null);
        }

        if (mTVShow != null && mTVShowListener != null) {
            // -1 asks about the previous episode and 1 about the next, so the listener can enable
            // each button.
            mTVShowListener.shouldShowButton(hasContent(-1), hasContent(1));
        }
        handlePlayback();
    }

    /**
     * Finds the season's episodes on the show, or failing that in the database, then checks that
     * the current position plus increment is in range. For example, with 10 episodes and the
     * current one at position 9, an increment of 1 gives 10, which is out of range, so the result
     * is false. An empty list also gives false for any position.
     */
    private boolean hasContent(int increment) {
        boolean mHasContent = true;

        // Check whether an episode exists at the given offset in the current season
        if (mTVShow != null && mTVShowEpisode != null) {
            ArrayList<TVShowEpisode> episodes = TVShow.getTVShowEpisodeForSeason(mTVShow, mTVShowEpisode.getSeasonNumber());

            if (episodes == null || episodes.size() == 0) {
                TVShowSeason mTvShowSeason = DNDatabaseHelper.sharedInstance(getContext()).getTVShowSeason(mTVShow.getShowId(), mTVShowEpisode.getSeasonNumber());
                if (mTvShowSeason != null) {
                    episodes = mTvShowSeason.getEpisodes();
                }
            }
            if (episodes == null) {
                return false;
            }
            int episodePosition = TVShow.getEpisodePosition(episodes, mTVShowEpisode);

            episodePosition += increment;

            if (episodePosition < 0 || episodePosition >= episodes.size()) {
                mHasContent = false;
            }
        } else {
            mHasContent = false;
        }
        return mHasContent;
    }

    @Override
    protected void fillMissingInfos(boolean onlyParent, String line1, String line2,
                                    User user) {
        mTotallyFilled = true;
        super.fillMissingInfos(onlyParent, line1, line2, user);

        // The background is loaded once per show. A cached blurred bitmap is applied at once;
        // otherwise a DownloadBitmapThread fetches it and reports to a DownloadHandler built with
        // the show id and this view.
        if (!mIsBgDisplayed && mTVShow != null && mTVShow.getCovers() != null) {
            String wantedProfile = ContentUtils.getProfileFull();
            Bitmap bmpBg = ImageHelper.getSoftCacheBlurredBitmap(getContext(), mTVShow, wantedProfile);
            if (bmpBg == null) {
                //Launch thread if necessary
                mDownloadBitmapThread = new DownloadBitmapThread(new DownloadHandler(mTVShow.getShowId(), this), mTVShow, true, wantedProfile);
                mDownloadBitmapThread.start();
            } else {
                setBackground(new BitmapDrawable(getResources(), bmpBg));
            }
        }
        SetImageUrl.run();
    }

    @Override
    public String getImageUrl() {
        // Prefers a thumbnail from the covers chosen by the cover view's profile, and falls back
        // to the single cover string. It stays null when there is no show or no cover view.
        String imageUrl = null;
        if (mTVShow != null)
            if (mTVShow != null && mTVShow.getCovers() != null && mCoverImageView != null)
                imageUrl = ContentUtils.getThumb(mTVShow.getCovers(), ContentUtils.getProfile(mCoverImageView)).getUri();
            else if (mTVShow.getCover() != null && mCoverImageView != null)
                imageUrl = mTVShow.getCover();
        return imageUrl;
    }

    public void onPageSelected(boolean ignoreOpenPanel) {

        // Sources are offered only while no media content is loaded; ignoreOpenPanel lets the
        // caller keep the panel as it is.
        if (mMediaContent == null) {
            showSources();

            // Expand panel
            if (!mIsPanelExpanded && !ignoreOpenPanel) {
                mPlayerViewListener.expandPanel();
            }
        }
    }

    private void showSources() {
        // Works in inline mode only. In dialog mode this does nothing, not even the sourcesShown
        // callback.
        if (mSourcesDialogFragment == null) {
            if (mSourcesScrollView == null) {
                mSourcesScrollView = new SourcesScrollView(getContext());
                mSourcesScrollView.setLaunchPlayer(false);
                // The list is built once for the current episode, with this view as the source
                // callback; later calls only show it again.
                mSourcesScrollView.handleSources((Activity) getContext(), SourceType.Play, null, null, mTVShow, mTVShowEpisode, false, this, null);
                addView(mSourcesScrollView);
            }
            mSourcesScrollView.showSources(SourceType.Play, DownloadParentType.TVShow, false);
            if (mPlayerViewListener != null)
                mPlayerViewListener.sourcesShown();
        }
    }

    public void showSourcesNext() {
        showSources(1);
    }

    public void showSourcesPrevious() {
        showSources(-1);
    }

    /**
     * Builds sources for the neighbouring episode only when no inline list exists yet. An existing
     * list is shown again unchanged. If the neighbour is out of range nothing new is built, but
     * the dialog, if used, is still shown.
     */
    private void showSources(int increment) {
        if (mSourcesScrollView == null && mTVShow != null) {
            ArrayList<TVShowEpisode> episodes = TVShow.getTVShowEpisodeForSeason(mTVShow, mTVShowEpisode.getSeasonNumber());
            if (episodes == null || episodes.size() == 0) {
                TVShowSeason mTvShowSeason = DNDatabaseHelper.sharedInstance(getContext()).getTVShowSeason(mTVShow.getShowId(), mTVShowEpisode.getSeasonNumber());
                if (mTvShowSeason != null) {
                    episodes = mTvShowSeason.getEpisodes();
                }
            }

            if (episodes != null) {
                int episodePosition = TVShow.getEpisodePosition(episodes, mTVShowEpisode);

                episodePosition += increment;
                if (episodePosition >= 0 && episodePosition < episodes.size()) {
                    TVShowEpisode episode = episodes.get(episodePosition);
                    if (mSourcesDialogFragment != null) {
                        // In dialog mode the same fragment is reloaded with the neighbour's
                        // sources rather than being recreated.
                        mSourcesDialogFragment.handleSources((Activity) getContext(), SourceType.Play, null, null, mTVShow, episode, false, this, null);
                    } else {
                        mSourcesScrollView = new SourcesScrollView(getContext());
                        mSourcesScrollView.setLaunchPlayer(false);
                        mSourcesScrollView.handleSources((Activity) getContext(), SourceType.Play, null, null, mTVShow, episode, false, this, null);
                        addView(mSourcesScrollView);
                    }
                }
            }
        }
        if (mSourcesScrollView != null && mSourcesDialogFragment == null) {
            mSourcesScrollView.showSources(SourceType.Play, DownloadParentType.TVShow, false);
        } else if (mSourcesDialogFragment != null && getContext() != null && getContext() instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) getContext();
            mSourcesDialogFragment.showSources(SourceType.Play, DownloadParentType.TVShow, false);
            // The isAdded check keeps the same fragment instance from being shown twice.
            if (!mSourcesDialogFragment.isAdded())
                mSourcesDialogFragment.show(activity.getSupportFragmentManager(), "SourcesDialogFragment");
        }
        if (mPlayerViewListener != null)
            mPlayerViewListener.sourcesShown();
    }

    private void handlePlayback() {
        // Check if video is already running (playback command going to be send)
        MediaContent sentContent = ChromeCastSingleton.getVideoCastManager(
                getContext(), true).getCurrentMedia();

        // Casts only when content is loaded and the cast manager's current media is absent, has a
        // different id or has no playback. For example, if ids 5 and 5 match and playback exists,
        // nothing is sent.
        if (mMediaContent != null) {
            if ( //Video is not already playing or it's not the right one
                    sentContent == null || mMediaContent.getId() != sentContent.getId() || sentContent.getPlayback() == null) {
                loadRemoteMedia();
            }
        }
    }

    protected void loadRemoteMedia() {
        // The guard is set before the call, so a repeated setTVShowEpisode cannot queue a second
        // cast of the same request.
        if (!mPlaybackRequested) {
            mPlaybackRequested = true;
            ChromeCastSingleton.getVideoCastManager(
                    getContext().getApplicationContext(), true)
                    .castTVShow(
                            mMediaContent,
                            this,
                            this,
                            mTVShowEpisode, mTVShow);
        }
    }

    public void onPageUnselected() {
        hideSources();
    }

    public void hideSources() {
        if (mSourcesScrollView != null) {
            // The hide animation reports to this view, and onAnimationEnd then removes and
            // destroys the inline list; the dialog is not touched here.
            mSourcesScrollView.hideSources().setAnimationListener(this);
        }
        if (mPlayerViewListener != null)
            mPlayerViewListener.sourcesHidden();
    }

    public boolean isDisplayingSources() {
        // Stays true during the hide animation, until onAnimationEnd clears the field.
        return mSourcesScrollView != null;
    }

    @Override
    public void onDownloadSourceChoosed() {
        //We don't manage download here
    }

    @Override
    public void onPlaySourceChoosed(Content content, TVShowEpisode mTVShowEpisode) {
        if (mTVShowListener != null) {
            // Clears the subtitle in both the provider and the cast manager before handing over
            // the new content, so the next episode starts with none selected.
            ChromeCastVideoProvider.setCurrentSubtitle(null);
            ChromeCastSingleton.getVideoCastManager(getContext(), true).setSubtitle(null);
            mTVShowListener.onNewEpisodeRequested((MediaContent) content, mTVShowEpisode);
        }
        // Runs even without a listener, so choosing a source always starts hiding the list.
        hideSources();
    }


    //***** Animations Listener *****
    @Override
    public void onAnimationStart(final Animation animation) {
        super.onAnimationStart(animation);
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        // Removing, destroying and nulling the list here means the next showSources call builds a
        // fresh one.
        if (mSourcesScrollView != null) {
            removeView(mSourcesScrollView);
            mSourcesScrollView.destroy();
            mSourcesScrollView = null;
        }
        super.onAnimationEnd(animation);
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
        super.onAnimationRepeat(animation);
    }

    @Override
    public void onCastRequested() {
    }

    @Override
    public void onStopPlayback(String subtitle) {
        // Signal that playback can be requested again
        mPlaybackRequested = false;
    }

    @Override
    public void onPlaybackReceived() {
    }


    @Override
    public void onLoadMedia() {
        // Signal that playback can be requested again
        mPlaybackRequested = false;

        if (mTVShowListener != null) {
            mTVShowListener.onLoadMedia();
        }
    }

    @Override
    public void onError(String errorMessage) {
        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_LONG).show();
    }

    @Override
    public void sourcesDialogCreated() {
    }

    @Override
    public void onDismiss() {
        // Dismissing the dialog is the dialog-mode counterpart of hideSources for the panel
        // listener.
        if (mPlayerViewListener != null) {
            mPlayerViewListener.sourcesHidden();
        }
    }

    /**
     * Implemented by the host to play a chosen episode, react when cast media loads, and toggle
     * the previous and next buttons.
     */
    public interface NowPlayingTVShowListener {
        void onNewEpisodeRequested(MediaContent content, TVShowEpisode episode);

        void onLoadMedia();

        void shouldShowButton(boolean prevButton, boolean nextButton);
    }
}
