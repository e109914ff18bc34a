/*
 * Drives the control overlay drawn over a TV video player: it reads the content, playback, episode
 * and subtitle from the host activity's intent, fetches a playback from the web service when none
 * was passed, and asks the host (cast to VideoOverlayControlInterface in onAttach) to play the
 * chosen URI. Showing and hiding run through two shared Animation objects and Handler-posted
 * runnables, with mIsShowing recording the current state so repeated calls do nothing. The host
 * pushes progress through updateSeekbar and play state through setPlayButtonState. For episodes a
 * ViewPager of episode cells opens a sources panel, and picking a source reloads everything
 * through handleDatas(true). onCreateView must run before onActivityCreated, because handleDatas
 * and fillInfos use the views and screen metrics set up there.
 */
package com.dorlavia.streamnation.androidtv.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dorlavia.CoreNationApp;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.UserSession;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.DownloadContentObject.DownloadParentType;
import com.dorlavia.data.model.MediaMetadataShow;
import com.dorlavia.data.model.Movie;
import com.dorlavia.data.model.Playback;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.data.model.TVShowContent;
import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.data.model.VideoContent;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.notification.FayeService;
import com.dorlavia.notification.faye.FayeServiceListener;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.activities.TVExoPlayerActivity;
import com.dorlavia.streamnation.activities.TVPlayerActivity;
import com.dorlavia.streamnation.adapters.EpisodeFragmentAdapter.EpisodeAdapterListener;
import com.dorlavia.streamnation.adapters.PlayerEpisodeFragmentAdapter;
import com.dorlavia.streamnation.fragments.content.PlayerEpisodeFragment;
import com.dorlavia.streamnation.fragments.content.PlayerEpisodeFragment.PlayerEpisodeListener;
import com.dorlavia.streamnation.view.EpisodeCell.OnEpisodeClickListener;
import com.dorlavia.utils.Connectivity;
import com.dorlavia.utils.MixpanelUtils;
import com.dorlavia.utils.chromecast.ChromeCastVideoProvider;
import com.dorlavia.views.SubtitleView;
import com.dorlavia.views.SubtitleView.SubtitleDialogListener;
import com.dorlavia.views.widget.CircleNetworkImageView;
import com.dorlavia.views.widget.SourceVideo.OnSourceInterface;
import com.dorlavia.views.widget.SourceVideo.SourceType;
import com.dorlavia.views.widget.SourcesScrollView;
import com.dorlavia.views.widget.SourcesScrollView.SourcesScrollViewInterface;
import com.drabelia.asyncsubtitles.OSubtitle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BookmarkPauseTask;
import unnamed.PlaybackFadeInRunnable;
import unnamed.PlaybackFadeOutRunnable;
import unnamed.PlaybackPageChangeListener;
import unnamed.PlaybackSeekKeyListener;
import unnamed.HideOverlayAnimationListener;
import unnamed.HideSubtitleAnimationListener;
import unnamed.ShowOverlayAnimationListener;
import unnamed.ShowSubtitleAnimationListener;

public class PlaybackOverlayFragment extends Fragment implements View.OnClickListener, DataAccessLayerListener,
        EpisodeAdapterListener, PlayerEpisodeListener, OnEpisodeClickListener, SubtitleDialogListener, OnSourceInterface,
        SourcesScrollViewInterface {

    private static final long SEEK_VALUE = 5000;
    /**
     * Delay in milliseconds before the controls hide, used after the video loads and when a panel
     * closes while playing.
     */
    public static final long DEFAULT_FADE_DURATION = 3 * 1000;

    //General
    private TextView mRestartButton;
    private TextView mSubtitleButton;
    private TextView mAudioControls;
    private TextView mVideoControls;

    //CONTROLS
    private TextView mPreviousButton;
    private TextView mRewindButton;
    private TextView mNextButton;
    private TextView mForwardButton;
    /**
     * Its text switches between a pause and a play icon string; it takes focus after a restart and
     * whenever a panel closes.
     */
    public TextView mPlayPauseButton;
    private TextView mCurrentTimeTextView;
    private TextView mDurationTextView;
    private SeekBar mProgressSeekbar;
    public View mOverlayControllerContainer;
    /**
     * The same two Animation instances animate the whole view, the panels, the controls and the
     * pager, so their listeners are replaced or cleared before each reuse.
     */
    public Animation mFadeOut;
    public Animation mFadeIn;
    private View mProgressBar;

    //EPISODES
    public View mNextPreviousHover;
    public View mNextEpisodeHover;
    public View mPreviousEpisodeHover;
    public ViewPager mViewPagerEpisodes;
    public PlayerEpisodeFragmentAdapter mEpisodeFragmentAdapter;

    //TITLES
    private TextView mContentTitle;
    private TextView mContentSubtitle;

    // AFFICHAGE DES INFOS D'AMIS
    private CircleNetworkImageView mFriendAvatarImageView;
    private TextView mFriendNameTextView;

    //Seekbar touch management
    public int mSeekInteraction;

    //Subtitle
    public SubtitleView mSubtitleView;

    /**
     * Null means no playback is known yet and handleDatas must fetch one before anything can play.
     */
    protected Playback mPlayback;
    protected String mSubtitlePath = null;
    protected OSubtitle mSubtitle = null;
    protected VideoContent mContent;
    /**
     * Movie or TVShow that mContent belongs to; it supplies titles and thumbnails and feeds the
     * episode pager.
     */
    protected Object mObject;
    protected TVShowEpisode mEpisode;
    /**
     * Start position in milliseconds handed to the host's playVideo.
     */
    private long mSeekTo;
    /**
     * Kept current by setPlayButtonState and by the three-argument updateSeekbar; playVideo and
     * the panels read it to decide whether to toggle playback.
     */
    public boolean mIsVideoPlaying;
    /**
     * Last elapsed time in milliseconds from the host; used as the bookmark time when switching
     * source and passed to the playing episode cell.
     */
    public long currentPosition;
    /**
     * Starts true because the overlay is visible when created; fadeIn and fadeOut act only when
     * this value actually changes.
     */
    private boolean mIsShowing = true;

    /**
     * Milliseconds, derived from the content's duration in seconds.
     */
    public long mContentDuration;

    /**
     * While true, the host's periodic updateSeekbar calls are ignored so they don't overwrite a
     * position the user is moving to.
     */
    public boolean startSeeking;
    /**
     * Pager position last marked as playing; the adapter is forced to refresh only when it
     * changes. It starts at 0, so a first episode at position 0 triggers no forced refresh.
     */
    private int mLastPlayingPosition;
    private DisplayMetrics mMetrics;

    //SOURCES
    public LinearLayout mSourcesContainer;
    private SourcesScrollView mSourcesScrollView;

    //CALLBACKS
    public VideoOverlayControlInterface mVideoOverlayControlInterface;
    private Handler mHandler;
    /**
     * Kept as fields so removeCallbacks can cancel a pending fade before another one is scheduled.
     */
    private Runnable FadeOut = new PlaybackFadeOutRunnable(this);
    private Runnable FadeIn = new PlaybackFadeInRunnable(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement VideoOverlayControlInterface, otherwise this cast
        // throws ClassCastException.
        mVideoOverlayControlInterface = (VideoOverlayControlInterface) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.playback_overlay, container, false);
        mRestartButton = (TextView) root.findViewById(R.id.overlay_previous);
        mSubtitleButton = (TextView) root.findViewById(R.id.overlay_subtitle);

        mPreviousButton = (TextView) root.findViewById(R.id.overlay_previous_quick);
        mRewindButton = (TextView) root.findViewById(R.id.overlay_rewind);
        mNextButton = (TextView) root.findViewById(R.id.overlay_next_quick);
        mForwardButton = (TextView) root.findViewById(R.id.overlay_forward);

        mPlayPauseButton = (TextView) root.findViewById(R.id.overlay_play_pause);

        mProgressSeekbar = (SeekBar) root.findViewById(R.id.overlay_control_seekbar);
        mCurrentTimeTextView = (TextView) root.findViewById(R.id.overlay_time_elapsed);
        mDurationTextView = (TextView) root.findViewById(R.id.overlay_time_end);

        mFriendNameTextView = (TextView) root.findViewById(R.id.overlay_text_info_friend);
        mFriendAvatarImageView = (CircleNetworkImageView) root.findViewById(R.id.overlay_info_avatar);
        mContentTitle = (TextView) root.findViewById(R.id.overlay_text_info_content_title);
        mContentSubtitle = (TextView) root.findViewById(R.id.overlay_text_info_content_subtitle);

        mAudioControls = (TextView) root.findViewById(R.id.overlay_audio);
        mVideoControls = (TextView) root.findViewById(R.id.overlay_video);

        mOverlayControllerContainer = root.findViewById(R.id.overlay_controls_container);

        mProgressBar = root.findViewById(R.id.overlay_progress_bar);

        mFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.playback_fadeout_mainview);
        mFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.playback_fadein_mainview);

        // Fill-after keeps the final state once an animation ends, so a faded-out view stays
        // invisible instead of jumping back.
        mFadeOut.setFillAfter(true);
        mFadeOut.setFillBefore(false);

        mFadeIn.setFillAfter(true);
        mFadeIn.setFillBefore(false);

        // Created on the main thread, so the fade runnables posted to it also run there.
        mHandler = new Handler();

        mVideoControls.setOnClickListener(this);
        mAudioControls.setOnClickListener(this);
        mPlayPauseButton.setOnClickListener(this);
        mRestartButton.setOnClickListener(this);
        mSubtitleButton.setOnClickListener(this);

        mViewPagerEpisodes = (ViewPager) root.findViewById(R.id.overlay_viewpager_episodes);
        mViewPagerEpisodes.addOnPageChangeListener(new PlaybackPageChangeListener(this));

        // One key listener instance handles D-pad input for every control button.
        mRewindButton.setOnKeyListener(SeekTouchListener);
        mForwardButton.setOnKeyListener(SeekTouchListener);
        mRestartButton.setOnKeyListener(SeekTouchListener);
        mSubtitleButton.setOnKeyListener(SeekTouchListener);
        mPreviousButton.setOnKeyListener(SeekTouchListener);
        mNextButton.setOnKeyListener(SeekTouchListener);
        mPlayPauseButton.setOnKeyListener(SeekTouchListener);

        //SOURCES
        mSourcesContainer = (LinearLayout) root.findViewById(R.id.player_container_sources);
        mSourcesScrollView = (SourcesScrollView) root.findViewById(R.id.player_sources_scrollview);
        // Registers this fragment as the sources panel's callback.
        if (mSourcesScrollView != null) {
            mSourcesScrollView.setScrollViewInterface(this);
            mSourcesScrollView.setLaunchPlayer(false);
        }

        //SUBTITLES
        mSubtitleView = (SubtitleView) root.findViewById(R.id.player_subtitle);
        mSubtitleView.setSubtitleDialogListener(this);

        mNextPreviousHover = root.findViewById(R.id.overlay_contents_hover_next_previous);
        mNextEpisodeHover = mNextPreviousHover.findViewById(R.id.overlay_contents_hover_next);
        mPreviousEpisodeHover = mNextPreviousHover.findViewById(R.id.overlay_contents_hover_previous);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Filled before handleDatas because fillInfos uses widthPixels to compute the episode
        // pager's page margin.
        mMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);

        handleDatas(false);
    }

    /**
     * Prepares playback for the current content: it loads the inputs, derives duration and start
     * position, then either fetches a playback or plays at once. chromeCast is true only when
     * onPlaySourceChoosed calls it after a source switch, and that forces playback to start at 0.
     */
    private void handleDatas(boolean chromeCast) {

        // RECUPERATION DES DONNEES PASSEE EN PARAMETRE
        if (mContent == null) {
            Intent intent = getActivity().getIntent();
            mPlayback = (Playback) intent.getSerializableExtra("EXTRA_SELECTED_PLAYBACK");
            mContent = (VideoContent) intent.getSerializableExtra("EXTRA_CONTENT_PLAYER");
            mObject = intent.getSerializableExtra("EXTRA_OBJECT_PLAYER");
            mEpisode = (TVShowEpisode) intent.getSerializableExtra("EXTRA_EPISODE_PLAYER");

            //SUBTITLES
            mSubtitle = (OSubtitle) intent.getSerializableExtra("EXTRA_SELECTED_SUBTITLE");
            mSubtitlePath = intent.getStringExtra("EXTRA_SELECTED_SUBTITLE_PATH");
        }

        if (mObject != null) {
            if (mObject instanceof Movie) {

                Movie movie = (Movie) mObject;

                // When the object has no thumbnail yet, ContentUtils is asked for one before it is
                // copied onto mContent.
                if (movie.getGalleryThumbUri() == null) {
                    ContentUtils.getThumbForGrid(movie);
                }
                mContent.setGalleryThumbUri(movie.getGalleryThumbUri());
                if (movie.getFullThumbUri() == null) {
                    ContentUtils.getThumb(movie, "high");
                }
                mContent.setFullThumbUri(movie.getFullThumbUri());
                mContent.setTitle(movie.getName());
            } else if (mObject instanceof TVShow) {
                TVShow tvShow = (TVShow) mObject;

                if (tvShow.getGalleryThumbUri() == null) {
                    ContentUtils.getThumbForGrid(tvShow);
                }
                mContent.setGalleryThumbUri(tvShow.getGalleryThumbUri());
                if (tvShow.getFullThumbUri() == null) {
                    ContentUtils.getThumb(tvShow, "high");
                }
                mContent.setFullThumbUri(tvShow.getFullThumbUri());
                // For show content the TVShow is attached to the content's metadata, and the
                // metadata is created first if missing.
                if (mContent instanceof TVShowContent) {

                    TVShowContent content = ((TVShowContent) mContent);

                    if (content.getMediaMetadata() == null) {
                        content.setMediaMetadata(new MediaMetadataShow());
                    }

                    MediaMetadataShow metadata = content.getMediaMetadata();
                    metadata.setTVShow(tvShow);
                }
            }
        }

        // Seconds to milliseconds. For example, 2700 s gives 2,700,000 ms and a seekbar max of
        // 2700, which matches updateSeekbar setting progress in whole seconds.
        mContentDuration = (long) (mContent.getDuration()) * 1000;
        if (mContentDuration > 0) {
            if (mProgressSeekbar != null) {
                mProgressSeekbar.setMax((int) (mContentDuration / 1000));
            }
            if (mDurationTextView != null) {
                mDurationTextView.setText(TVPlayerActivity.generateTime(mContentDuration));
            }
        }

        if (mContent != null && !chromeCast) {
            // A value under 10 means no start position was set yet, so playback resumes at
            // pausedAt (seconds × 1000). Inside the last 20 s it restarts instead: duration
            // 2,700,000 ms with pausedAt 2690 gives 2,690,000, and 2,700,000 ≤ 2,710,000 resets it
            // to 0. pausedAt 1200 keeps 1,200,000.
            if (mSeekTo < 10) {
                mSeekTo = (mContent.getPausedAt()) * 1000;
                if (mContentDuration > 0 && mContentDuration <= (mSeekTo + 20 * 1000)) {
                    mSeekTo = 0;
                }
            } else {
                // A position already set by an earlier call is not reused; playback starts over.
                mSeekTo = 0;
            }
        } else {
            mSeekTo = 0;
        }

        // Without a playback, the request is keyed by content_id. The result arrives in
        // onSuccessOnBg, and onSuccessOnMainThread then calls playVideo.
        if (mPlayback == null) {
            Map<String, String> params = new HashMap();
            params.put("content_id", String.valueOf(mContent.getId()));
            new DataAccessLayer(getActivity(), this).callGetWs(WS_TYPE.WsTypePlayback, params);
        } else {
            playVideo();
        }

        // Analytics
        if (mContent != null) {
            // Tags a player view event with the network type and whether the content is a
            // friend's; a JSON failure is only printed.
            try {
                JSONObject eventProperties = new JSONObject();
                eventProperties.put("Network", Connectivity.getTagValue(getActivity()));
                eventProperties.put("Shared", ContentUtils.isFriendContent(mContent.getUserId()) ? "From Friend" : "Own");
                MixpanelUtils.getInstance().tagEvent("Video Player View", eventProperties);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Runs at once, even while the playback request is still pending.
        fillInfos();
    }

    /**
     * Fills the friend banner, the titles and, for an episode, the episode pager with next and
     * previous hints, then resets focus and syncs the play button.
     */
    private void fillInfos() {
        View mContentInfoContainer = getView().findViewById(R.id.overlay_infos_container);

        // The friend avatar and name appear only for content shared by a friend.
        if (mContent != null && ContentUtils.isFriendContent(mContent)) {
            mContentInfoContainer.setVisibility(View.VISIBLE);
            mFriendNameTextView.setText(mContent.getUser().getFullName());
            mFriendAvatarImageView.setImageUrl(mContent.getUser().getAvatarUrl(), CoreNationApp.getInstance().getImageLoader());
        } else {
            mContentInfoContainer.setVisibility(View.GONE);
        }

        if (mObject != null) {
            if (mObject instanceof Movie) {

                Movie movie = (Movie) mObject;
                mContentTitle.setText(movie.getName());
                mContentSubtitle.setVisibility(View.GONE);

            } else if (mObject instanceof TVShow) {

                TVShow tvShow = (TVShow) mObject;
                mContentTitle.setText(tvShow.getName());

            }
        }

        if (mEpisode != null) {

            if (mNextPreviousHover != null) {
                mNextPreviousHover.setVisibility(View.VISIBLE);
            }

            mContentSubtitle.setText(TVShowEpisode.getEpisodeName(mEpisode));
            mContentSubtitle.setVisibility(View.VISIBLE);

            mEpisodeFragmentAdapter = new PlayerEpisodeFragmentAdapter(getChildFragmentManager(), getActivity());
            mEpisodeFragmentAdapter.setOnEpisodeClickListener(this);

            // A negative margin of screen width minus two cell widths pulls the pages together so
            // neighbouring episodes show on screen. With width 1920 and cell width 400 the margin
            // is -1120, so pages start 800 px apart if the pager spans the screen.
            float pageMargin = getResources().getDimension(R.dimen.episode_player_cell_width);
            int pageMarginpx = (int) (mMetrics.widthPixels - 2 * pageMargin);
            mViewPagerEpisodes.setPageMargin(-pageMarginpx);
            // An episode is taken to belong to a TVShow object here.
            TVShow tvShow = (TVShow) mObject;

            // WE CAN LOAD THE TVShow FROM DATABASE
            if (tvShow.getTVShowSeason() == null || tvShow.getTVShowSeason().size() == 0) {
                tvShow = DNDatabaseHelper.sharedInstance(getActivity()).getTVShow(tvShow.getShowId());
                mObject = tvShow;
            }

            mEpisodeFragmentAdapter.setTVShowEpisodes(tvShow, this, true);

            mViewPagerEpisodes.setAdapter(mEpisodeFragmentAdapter);
            mViewPagerEpisodes.setClipChildren(false);
            // Keeps three pages on each side of the current one alive.
            mViewPagerEpisodes.setOffscreenPageLimit(3);
            mViewPagerEpisodes.setVisibility(View.VISIBLE);

            // Moves the pager to the playing episode first, so the neighbours read below are the
            // right ones.
            setCurrentItem();

            if (getActivity() != null) {
                TVPlayerActivity playerActivity = (TVPlayerActivity) getActivity();

                // A null neighbour hides the matching next or previous hint. The next episode is
                // also handed to the activity with the new media.
                TVShowEpisode next = mEpisodeFragmentAdapter.getTVShowEpisode((mViewPagerEpisodes.getCurrentItem() + 1));
                TVShowEpisode previous = mEpisodeFragmentAdapter.getTVShowEpisode((mViewPagerEpisodes.getCurrentItem() - 1));

                playerActivity.setNewMedia(mContent, mObject, mEpisode, next);
                mNextEpisodeHover.setVisibility(next != null ? View.VISIBLE : View.GONE);
                mPreviousEpisodeHover.setVisibility(previous != null ? View.VISIBLE : View.GONE);
            }
        } else if (mNextPreviousHover != null) {
            mNextPreviousHover.setVisibility(View.GONE);
            mNextPreviousHover = null;
        }

        resetFocus();
        // Syncs the icon and starts or cancels auto-hide to match the current play state.
        setPlayButtonState(mIsVideoPlaying);
    }

    /**
     * Finds the playing episode's pager position from its season and episode numbers, marks it
     * playing at currentPosition and makes its cell transparent. If that page's fragment does not
     * exist yet, the adapter is asked to apply alpha 0 when it does. It runs from fillInfos and on
     * every fadeIn, so the pager follows the playing episode.
     */
    private void setCurrentItem() {
        if (mEpisodeFragmentAdapter != null && mViewPagerEpisodes != null && mEpisode != null) {
            int newPosition = mEpisodeFragmentAdapter.positionFor(mEpisode.getSeasonNumber(), mEpisode.getEpisodeNumber());
            mViewPagerEpisodes.setCurrentItem(newPosition);
            mEpisodeFragmentAdapter.setCurrentlyPlayingPosition(newPosition, currentPosition);

            if (newPosition != mLastPlayingPosition) {
                mLastPlayingPosition = newPosition;
                mEpisodeFragmentAdapter.forceNotifyDataSetChanged();
            }

            Fragment fragment = mEpisodeFragmentAdapter.getRegisteredFragment(newPosition);
            if (fragment != null && fragment instanceof PlayerEpisodeFragment) {
                PlayerEpisodeFragment playerEpisodeFragment = (PlayerEpisodeFragment) fragment;
                playerEpisodeFragment.setAlpha(0f);
                playerEpisodeFragment.setCurrentlyPlaying(true, currentPosition);
            } else if (fragment == null) {
                mEpisodeFragmentAdapter.setAlpha(0, newPosition);
            }
        }
    }

    private void playVideo() {
        if (mVideoOverlayControlInterface != null) {

            // Toggles only when not already marked playing, so a correct mIsVideoPlaying is needed
            // to avoid pausing instead.
            if (!mIsVideoPlaying && mVideoOverlayControlInterface != null) {
                mVideoOverlayControlInterface.togglePlayPause();
            }
            // The downloaded file is played only when the user setting asks for the original and
            // its URI contains .mkv or .mp4; otherwise the streaming URI from mPlayback is used.
            if (UserSession.sharedInstance().getPlayVideoOriginal(getActivity()) && mContent != null && mContent.getDownloadObject() != null
                    && (mContent.getDownloadObject().getUri().contains(".mkv") || mContent.getDownloadObject().getUri().contains(".mp4"))) {
                mVideoOverlayControlInterface.playVideo(mContent.getDownloadObject().getUri(), mSeekTo);
            } else {
                mVideoOverlayControlInterface.playVideo(mPlayback.getPlayback_uri(), mSeekTo);
            }
            // Starts the notification service with the playback token; its listener reports to the
            // host, which must be a TVExoPlayerActivity for this cast.
            Intent intent = new Intent(getActivity(), FayeService.class);
            intent.putExtra("PLAYBACK_TOKEN", mPlayback.getToken());
            FayeServiceListener listener = new FayeServiceListener(new Handler());
            listener.setListener((TVExoPlayerActivity) getActivity());
            intent.putExtra("SERVICE_LISTENER", listener);
            getActivity().startService(intent);
        }

        // Runs even without a host interface, so the content always carries the current playback.
        mContent.setPlayback(mPlayback);
    }

    public void setPlayButtonState(boolean state) {
        // Defaults to hiding the controls 500 ms after playback starts.
        setPlayButtonState(state, 500l);
    }

    /**
     * Paused shows the controls; playing schedules them to hide after delay. Before the view
     * exists or after detaching nothing changes, mIsVideoPlaying included.
     */
    public void setPlayButtonState(final boolean state, long delay) {
        if (mPlayPauseButton != null && getActivity() != null) {
            mPlayPauseButton.setText(state ? R.string.fa_pause_circle_o : R.string.fa_play_circle_o);

            if (!state) {
                fadeIn();
            } else {
                fadeOut(delay);
            }

            mIsVideoPlaying = state;
        }
    }

    /**
     * The host's periodic update. The seekbar works in seconds, so elapsed 83,500 ms sets progress
     * 83, while the label gets the full time.
     */
    public void updateSeekbar(long elapsed, long length, boolean playing) {
        if (!startSeeking) {
            if (mProgressSeekbar != null) {
                mProgressSeekbar.setProgress((int) (elapsed / 1000));
            }
            if (mCurrentTimeTextView != null) {
                mCurrentTimeTextView.setText(TVPlayerActivity.generateTime(elapsed));
            }

            currentPosition = elapsed;
            mIsVideoPlaying = playing;
        }
    }

    /**
     * Updates only the display, even during seeking, and leaves currentPosition and
     * mIsVideoPlaying untouched.
     */
    public void updateSeekbar(long elapsed) {
        if (mProgressSeekbar != null) {
            mProgressSeekbar.setProgress((int) (elapsed / 1000));
        }
        if (mCurrentTimeTextView != null) {
            mCurrentTimeTextView.setText(TVPlayerActivity.generateTime(elapsed));
        }
    }

    /**
     * Hides the spinner, starts the 3 s auto-hide, and shows track buttons when there is a choice
     * of tracks.
     */
    public void videoLoaded() {
        fadeOut(DEFAULT_FADE_DURATION);
        mProgressBar.setVisibility(View.GONE);
        handleControlsButtonVisibility();
    }

    /**
     * The audio or video button shows only when the host has more than one track of that kind;
     * hosts that are not TVExoPlayerActivity leave both as they are.
     */
    private void handleControlsButtonVisibility() {
        if (getActivity() != null && getActivity() instanceof TVExoPlayerActivity) {
            TVExoPlayerActivity playerActivity = (TVExoPlayerActivity) getActivity();
            if (playerActivity.getAudioTrackCount() > 1) {
                mAudioControls.setVisibility(View.VISIBLE);
            } else {
                mAudioControls.setVisibility(View.GONE);
            }

            if (playerActivity.getVideosTrackCount() > 1) {
                mVideoControls.setVisibility(View.VISIBLE);
            } else {
                mVideoControls.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cancels pending fades, then schedules hiding after duration. If the overlay is already
     * hidden it is shown first through fadeIn(duration), which then schedules the hide.
     */
    public void fadeOut(long duration) {
        mHandler.removeCallbacks(FadeIn);
        mHandler.removeCallbacks(FadeOut);

        if (mIsShowing) {
            mHandler.postDelayed(FadeOut, duration);
        } else {
            fadeIn(duration);
        }
    }

    /**
     * Hides at once: it tells the host, closes the sources panel and animates the whole view out.
     * mIsShowing becomes false even when there is no view.
     */
    public void fadeOut() {
        if (mIsShowing) {

            if (mVideoOverlayControlInterface != null) {
                mVideoOverlayControlInterface.isShowingOverlay(false);
            }

            if (getView() != null) {
                mSourcesContainer.setVisibility(View.GONE);
                getView().startAnimation(mFadeOut);
            }
            mIsShowing = false;
        }
    }

    /**
     * Shows at once; a positive duration schedules the hide, and 0 leaves the overlay visible
     * until another call.
     */
    public void fadeIn(long duration) {
        mHandler.removeCallbacks(FadeIn);
        mHandler.removeCallbacks(FadeOut);

        fadeIn();

        if (duration > 0) {
            mHandler.postDelayed(FadeOut, duration);
        }
    }

    /**
     * Also re-selects the playing episode in the pager each time the overlay appears.
     */
    public final void fadeIn() {
        if (!mIsShowing) {

            if (mVideoOverlayControlInterface != null) {
                mVideoOverlayControlInterface.isShowingOverlay(true);
            }

            if (getView() != null) {
                getView().startAnimation(mFadeIn);
            }
            mIsShowing = true;

            setCurrentItem();
        }
    }

    /**
     * Runs off the main thread. A null result keeps the previous mPlayback, and the result is
     * passed on unchanged as wsResultOnBg.
     */
    @Override
    public Object onSuccessOnBg(WS_TYPE wsType, Object wsResult, Map<String, String> datas, boolean fromCache) {
        if (wsType == WS_TYPE.WsTypePlayback) {
            if (wsResult != null) {
                mPlayback = (Playback) wsResult;
            }
        }

        mContent.setPlayback(mPlayback);

        return wsResult;
    }

    @Override
    public void onSuccessOnMainThread(WS_TYPE wsType, Object wsResult, Object wsResultOnBg, boolean fromCache) {
        // Only a network result starts playback; a cached one does not.
        if (!fromCache) {
            playVideo();
        }
    }

    @Override
    public void onFail(WS_TYPE wsType, VolleyError error) {
        if (wsType == WS_TYPE.WsTypePlayback) {
            // A failed playback request hides the spinner and shows the error toast.
            mProgressBar.setVisibility(View.GONE);
            onError();
        }
    }

    @Override
    public void onThreadFinished(WS_TYPE wsType, Map<String, String> datas, boolean fromCache) {

    }

    @Override
    public void onClick(View view) {
        if (getActivity() != null && mVideoOverlayControlInterface != null) {
            if (view.getId() == R.id.overlay_play_pause) {
                mVideoOverlayControlInterface.togglePlayPause();
            } else if (view.getId() == R.id.overlay_previous) {
                mVideoOverlayControlInterface.restartVideo();
                mVideoOverlayControlInterface.forceResume();
                if (mPlayPauseButton != null) {
                    mPlayPauseButton.requestFocus();
                }
            } else if (view.getId() == R.id.overlay_subtitle) {
                mVideoOverlayControlInterface.showSubtitles();
            } else if (view.getId() == R.id.overlay_video) {
                if (getActivity() != null && getActivity() instanceof TVExoPlayerActivity) {
                    TVExoPlayerActivity playerActivity = (TVExoPlayerActivity) getActivity();
                    playerActivity.showVideoPopup(view);
                }
            } else if (view.getId() == R.id.overlay_audio) {
                if (getActivity() != null && getActivity() instanceof TVExoPlayerActivity) {
                    TVExoPlayerActivity playerActivity = (TVExoPlayerActivity) getActivity();
                    playerActivity.showAudioPopup(view);
                }
            }
        }
    }

    /**
     * LISTENERS QUAND ON A TOUCHE UN AUTRE S2
     */
    @Override
    public void shouldLoadSeason(int position) {

    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        if (hasFocus && mEpisodeFragmentAdapter != null && mViewPagerEpisodes != null && mEpisode != null) {

            Fragment fragment = mEpisodeFragmentAdapter.getRegisteredFragment(mViewPagerEpisodes.getCurrentItem());
            if (fragment != null && fragment instanceof PlayerEpisodeFragment) {
                ((PlayerEpisodeFragment) fragment).setAlpha(1f);
                mEpisodeFragmentAdapter.setAlpha(1, -1);
            }
        }
    }

    @Override
    public void onPlayEpisodeClick(TVShowEpisode tvShowEpisode, boolean fromNext) {
        handleSources(mObject, tvShowEpisode, fromNext);
    }

    @Override
    public void onPlayEpisodeClick(TVShowEpisode tvShowEpisode, long rewind, boolean fromNext) {
        handleSources(mObject, tvShowEpisode, fromNext);
    }

    @Override
    public void onDownloadEpisodeClick(TVShowEpisode tvShowEpisode) {

    }

    @Override
    public void onShowSources() {

    }

    @Override
    public void onHideSources() {

    }

    @Override
    public void setSourcesTitle(String titet) {

    }

    @Override
    public void onDownloadSourceChoosed() {

    }

    @Override
    public void onPlaySourceChoosed(Content content, TVShowEpisode episode) {
        bookmarkLastPause(true, currentPosition);

        mProgressBar.setVisibility(View.VISIBLE);
        hideSources();

        mContent = (VideoContent) content;
        this.mEpisode = episode;
        mPlayback = null; //RELOAD PLAYBACK

        handleDatas(true);

    }

    @Override
    public void onChoosedSubtitle(String path, OSubtitle subtitle, Activity activity, boolean fromMockup) {

        if (getActivity() instanceof TVPlayerActivity) {
            TVPlayerActivity playerActivity = (TVPlayerActivity) getActivity();
            playerActivity.onSubtitleChoosed(subtitle, path, fromMockup);
        }
    }

    @Override
    public void onError() {

        if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.error_happened, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Key codes that count as a press on remotes and gamepads: A buttons, thumbsticks, D-pad
     * center, enter, and the media play/pause, rewind and fast-forward keys.
     */
    public static boolean isButtonPress(int keyCode) {
        return (keyCode == KeyEvent.KEYCODE_BUTTON_A || keyCode == KeyEvent.KEYCODE_A ||
                keyCode == KeyEvent.KEYCODE_BUTTON_THUMBL || keyCode == KeyEvent.KEYCODE_BUTTON_THUMBR ||
                keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER ||
                keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND ||
                keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
    }

    /**
     * Created with the fragment, so it already exists when onCreateView attaches it to the
     * buttons.
     */
    View.OnKeyListener SeekTouchListener = new PlaybackSeekKeyListener(this);

    public VideoContent getContent() {
        return mContent;
    }

    /**
     * Runs the bookmark on the shared thread pool; time is in milliseconds and fromExpiration is
     * the task's argument.
     */
    public void bookmarkLastPause(boolean fromExpiration, long time) {
        new BookmarkPauseTask(this, time).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fromExpiration);
    }

    /**
     * Saves only positions past one second while attached to an activity, passing whole seconds:
     * 65,432 ms becomes 65.
     */
    public void bookmarkLastPauseOnCurrentThread(boolean fromExpiration, long time) {

        if (getActivity() != null && time > 1000 && mContent != null) {
            ChromeCastVideoProvider.bookmarkLastPauseOnCurrentThread(fromExpiration,
                    (int) (time / 1000), mContent, getActivity());
        }
    }

    @Override
    public void onDisplaySubtitles() {

    }

    @Override
    public void onDisplayLanguages() {

    }

    public boolean isShowing() {
        return mIsShowing;
    }

    /**
     * Returns true, meaning the caller may leave, only when the overlay is already hidden.
     * Otherwise back closes the top layer: the sources panel, then a step inside the subtitle
     * panel or the panel itself, else the overlay; in those cases it returns false.
     */
    public boolean canGoBack() {
        boolean finishActivity = !mIsShowing;

        if (mIsShowing) {
            if (mSourcesContainer != null && mSourcesContainer.getVisibility() == View.VISIBLE) {
                hideSources();
            } else if (mSubtitleView != null && mSubtitleView.getVisibility() == View.VISIBLE) {
                if (!mSubtitleView.goBackIfPossible()) {
                    displaySubtitles(false);
                }
            } else {
                fadeOut();
            }
        }

        return finishActivity;
    }

    /**
     * The episode listener is detached while focus moves to play/pause, so the move is not
     * reported back to this fragment, then attached again.
     */
    public void resetFocus() {
        if (mEpisodeFragmentAdapter != null) {
            mEpisodeFragmentAdapter.setPlayerEpisodeListener(null);
        }
        if (mPlayPauseButton != null) {
            mPlayPauseButton.requestFocus();
        }

        if (mEpisodeFragmentAdapter != null) {
            mEpisodeFragmentAdapter.setPlayerEpisodeListener(this);
        }
    }

    /**
     * The button shows the active label only when a subtitle path exists and subtitles are shown.
     */
    public void setSubtitle(String subtitlePath, OSubtitle subtitle, boolean subtitleShown) {

        mSubtitlePath = subtitlePath;
        mSubtitle = subtitle;

        if (mSubtitleButton != null) {
            if (mSubtitlePath == null || !subtitleShown) {
                mSubtitleButton.setText(R.string.subtitle);
            } else {
                mSubtitleButton.setText(R.string.subtitle_active);
            }
        }
    }

    /**
     * Shows the overlay before opening the sources panel, which is never marked as coming from
     * next.
     */
    public void handleSources(TVShowEpisode episode) {
        fadeIn();
        handleSources(mObject, episode, false);
    }

    /**
     * Does nothing without the sources view, a fragment view or an object. The panel title names
     * the episode or the movie, and DownloadParentType.TVShow is passed to the panel in both
     * cases.
     */
    protected void handleSources(Object objectFromEpisodePlayer, TVShowEpisode episodeToHandle, boolean fromNext) {
        if (mSourcesScrollView != null && getView() != null && objectFromEpisodePlayer != null) {
            TextView textView = (TextView) getView().findViewById(R.id.player_title_sources);
            if (textView != null) {
                if (objectFromEpisodePlayer instanceof TVShow) {
                    textView.setText(getString(R.string.available_sources_for) + " \"" +
                            TVShowEpisode.getFullEpisodeName((TVShow) objectFromEpisodePlayer, episodeToHandle) + "\"");
                } else if (objectFromEpisodePlayer instanceof Movie) {
                    Movie movie = (Movie) objectFromEpisodePlayer;
                    textView.setText(getString(R.string.available_sources_for) + " \"" + movie.getName() + "\"");
                }
            }

            mSourcesScrollView.handleSources(getActivity(), null, null, null, objectFromEpisodePlayer, episodeToHandle, false,
                    this, DownloadParentType.TVShow);
            displaySources(true, fromNext);
        }
    }

    /**
     * Opening pauses playback, keeps the overlay up with no timer and fills the panel. Only if the
     * panel is not yet visible does it fade in while the controls, pager and hints fade out.
     * Closing reverses this, focuses play/pause and restarts the 3 s auto-hide if playing.
     */
    private void displaySources(boolean display, boolean fromNext) {
        getView().clearAnimation();

        if (display) {

            //normal animation
            if (mIsVideoPlaying && mVideoOverlayControlInterface != null) {
                mVideoOverlayControlInterface.togglePlayPause();
            }

            fadeIn(0);

            if (mSourcesScrollView != null) {
                mSourcesScrollView.showSources(SourceType.Play, mObject instanceof TVShow ? DownloadParentType.TVShow : DownloadParentType.Movie, fromNext);
            }

            if (mSourcesContainer.getVisibility() != View.VISIBLE) {
                // Cleared first because the shared animation may still carry a listener from an
                // earlier panel switch.
                mFadeIn.setAnimationListener(null);
                mSourcesContainer.startAnimation(mFadeIn);
                mSourcesContainer.setVisibility(View.VISIBLE);

                mOverlayControllerContainer.startAnimation(mFadeOut);
                mViewPagerEpisodes.startAnimation(mFadeOut);

                if (mNextPreviousHover != null) {
                    mNextPreviousHover.startAnimation(mFadeOut);
                }

                mSourcesScrollView.requestFocus();
                // Attached after the fade-outs start and cleared on close, so it fires only for
                // this opening.
                mFadeOut.setAnimationListener(new HideOverlayAnimationListener(this));
            }

        } else {

            if (mSourcesContainer.getVisibility() != View.GONE) {
                mFadeOut.setAnimationListener(null);
                mSourcesContainer.startAnimation(mFadeOut);

                mOverlayControllerContainer.setVisibility(View.VISIBLE);
                mOverlayControllerContainer.startAnimation(mFadeIn);
                mViewPagerEpisodes.setVisibility(View.VISIBLE);
                mViewPagerEpisodes.startAnimation(mFadeIn);

                if (mNextPreviousHover != null) {
                    mNextPreviousHover.startAnimation(mFadeIn);
                }

                mPlayPauseButton.requestFocus();
                mFadeIn.setAnimationListener(new ShowOverlayAnimationListener(this));
                fadeIn(mIsVideoPlaying ? DEFAULT_FADE_DURATION : 0);
            }

        }
    }

    /**
     * Returns true only when the panel was open and closing has started.
     */
    public boolean hideSources() {
        boolean canGoBack = false;
        if (mSourcesContainer != null && mSourcesContainer.getVisibility() != View.GONE) {
            displaySources(false, false);
            canGoBack = true;
        }
        return canGoBack;
    }

    /**
     * Works like displaySources for the subtitle panel. Its listeners are
     * ShowSubtitleAnimationListener on the fade-out when opening and HideSubtitleAnimationListener
     * on the fade-in when closing.
     */
    public void displaySubtitles(boolean display) {
        getView().clearAnimation();

        if (display) {

            //normal animation
            if (mIsVideoPlaying && mVideoOverlayControlInterface != null) {
                mVideoOverlayControlInterface.togglePlayPause();
            }

            fadeIn(0);

            if (mSubtitleView != null) {
                // The panel gets the current content and selected subtitle each time it opens.
                mSubtitleView.setContent(mContent, mSubtitle);
            }

            if (mSubtitleView.getVisibility() != View.VISIBLE) {
                mFadeIn.setAnimationListener(null);
                mSubtitleView.startAnimation(mFadeIn);
                mSubtitleView.setVisibility(View.VISIBLE);
                mOverlayControllerContainer.startAnimation(mFadeOut);
                mViewPagerEpisodes.startAnimation(mFadeOut);
                if (mNextPreviousHover != null) {
                    mNextPreviousHover.startAnimation(mFadeOut);
                }
                mFadeOut.setAnimationListener(new ShowSubtitleAnimationListener(this));
            }

        } else {

            if (mSubtitleView.getVisibility() != View.GONE) {
                mFadeOut.setAnimationListener(null);
                mSubtitleView.startAnimation(mFadeOut);

                mOverlayControllerContainer.setVisibility(View.VISIBLE);
                mOverlayControllerContainer.startAnimation(mFadeIn);
                mViewPagerEpisodes.setVisibility(View.VISIBLE);
                mViewPagerEpisodes.startAnimation(mFadeIn);

                if (mNextPreviousHover != null) {
                    mNextPreviousHover.startAnimation(mFadeIn);
                }

                mPlayPauseButton.requestFocus();
                mFadeIn.setAnimationListener(new HideSubtitleAnimationListener(this));
                fadeIn(mIsVideoPlaying ? DEFAULT_FADE_DURATION : 0);
            }

        }
    }

    public long getContentDuration() {
        return mContentDuration;
    }

    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // When the host reports state 4, the audio and video buttons are recomputed from the
        // current track counts.
        if (playbackState == 4) {
            handleControlsButtonVisibility();
        }
    }

    /**
     * Implemented by the host activity. This class calls togglePlayPause, restartVideo,
     * forceResume, showSubtitles, playVideo and isShowingOverlay.
     */
    public interface VideoOverlayControlInterface {

        void previous();

        void next();

        void togglePlayPause();

        void restartVideo();

        void showSubtitles();

        void seekTo(long newPosition);

        void forceResume();

        /**
         * seekTo is the start position in milliseconds.
         */
        void playVideo(String videoUri, long seekTo);

        void forcePause();

        void onSubtitleChoosed(OSubtitle subtitle, String subtitleFilePath, boolean useSubtitle);

        /**
         * Called with true or false each time the overlay's visibility actually changes.
         */
        void isShowingOverlay(boolean state);
    }
}
