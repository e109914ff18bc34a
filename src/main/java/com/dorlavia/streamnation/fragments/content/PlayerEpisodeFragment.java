/*
 * Shows one TV episode as a tile in the player's episode list: cover image, play button, resume
 * progress bar and episode name. setEpisode stores the episode and posts a
 * PlayerWatchStatusRunnable, built from this fragment and the show, to the UI handler after 500
 * ms. setCurrentlyPlaying switches the tile between playing and idle and refreshes its progress
 * through handleWatchStatus. handleSources asks the shows sources web service for this episode, at
 * most once until the guard is reset, and the response picks the media content to autoplay next.
 * Clicks are passed to an OnEpisodeClickListener only on Android TV.
 */
package com.dorlavia.streamnation.fragments.content;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.dorlavia.CoreNationApp;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.UserSession;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.data.model.VideoContent;
import com.dorlavia.data.model.VideoContents;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.view.EpisodeCell.OnEpisodeClickListener;

import java.util.HashMap;
import java.util.Map;

import unnamed.PlayerEpisodeFocusListener;
import unnamed.PlayerWatchStatusRunnable;

public class PlayerEpisodeFragment extends Fragment implements View.OnClickListener, DataAccessLayerListener {

    // ==============================
    // Constants
    // ==============================

    public static final String ARG_TVSHOWEPISODE = "ARG_TVSHOWEPISODE";
    /**
     * Argument keys under which newInstance stores the episode and show, read back in
     * onCreateView.
     */
    public static final String ARG_TVSHOW = "ARG_TVSHOW";

    // ==============================
    // Fields
    // ==============================

    private View mCoverContainer;
    private NetworkImageView mCoverImageView;
    private TextView mPlayButton, mRemainingTextView;
    private ProgressBar mProgressResume;
    private Handler mUIHandler;
    /**
     * Kept so an alpha set before the view exists is applied in onCreateView.
     */
    private float mAlpha = 1;
    /**
     * Drives play button visibility, cover clickability and progress colour.
     */
    private boolean mCurrentlyPlaying = false;
    public PlayerEpisodeListener mPlayerEpisodeListener;
    private OnEpisodeClickListener mOnEpisodeClickListener;
    /**
     * Pending status runnable; removed in onDestroyView and onDestroy so it does not run once the
     * tile is gone.
     */
    private PlayerWatchStatusRunnable mCreateHandler;
    private DataAccessLayer mDataAccessLayer;
    /**
     * Prevents repeated source requests; cleared by setEpisode and by onThreadFinished when its
     * flag is false.
     */
    private boolean mCalledSources;
    /**
     * User whose source played before; a source from this user is the first choice for autoplay.
     */
    private long mPreviousUserId;
    /**
     * Source chosen for autoplay; null means isNextAutoplay returns false.
     */
    private MediaContent mNextMediaContent;

    // ==============================
    // Public properties
    // ==============================

    public TVShowEpisode mEpisode;

    // ==============================
    // Creator
    // ==============================

    public static PlayerEpisodeFragment newInstance(TVShowEpisode episode, TVShow tvShow) {
        PlayerEpisodeFragment episodeFragment = new PlayerEpisodeFragment();

        // Put episode and tvshow in arguments
        Bundle arguments = new Bundle();
        // The show is stored even when null; only the episode argument decides whether
        // onCreateView calls setEpisode.
        arguments.putSerializable(ARG_TVSHOWEPISODE, episode);
        arguments.putSerializable(ARG_TVSHOW, tvShow);
        episodeFragment.setArguments(arguments);

        return episodeFragment;
    }

    // ==============================
    // Public methods
    // ==============================

    public void setPlayerEpisodeListener(PlayerEpisodeListener listener) {
        this.mPlayerEpisodeListener = listener;
    }

    public void setOnEpisodeClickListener(OnEpisodeClickListener onEpisodeClickListener) {
        this.mOnEpisodeClickListener = onEpisodeClickListener;
    }

    // ==============================
    // Fragment Lifecycle
    // ==============================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.player_episode_fragment, container, false);

        mCoverContainer = view.findViewById(R.id.episode_cover_container);
        mCoverImageView = (NetworkImageView) view.findViewById(R.id.episode_cover);
        mPlayButton = (TextView) view.findViewById(R.id.play_button);
        mProgressResume = (ProgressBar) view.findViewById(R.id.progress_resume);
        mRemainingTextView = (TextView) view.findViewById(R.id.episode_text);

        mPlayButton.setOnClickListener(this);
        mCoverContainer.setOnClickListener(this);

        mCoverContainer.setOnFocusChangeListener(new PlayerEpisodeFocusListener(PlayerEpisodeFragment.this));
        // Applies any alpha that setAlpha stored before the view existed.
        setAlpha(mAlpha);

        // Created before setEpisode below, which posts the status runnable to it.
        mUIHandler = new Handler();

        // Check if there's any arguments
        if (getArguments() != null && getArguments().getSerializable(ARG_TVSHOWEPISODE) != null)
            setEpisode((TVShowEpisode) getArguments().getSerializable(ARG_TVSHOWEPISODE), (TVShow) getArguments().getSerializable(ARG_TVSHOW));

        // Check if it's an android TV application
        if (CoreNationApp.isAndroidTV()) {
            // Android TV uses a different placeholder for both loading and failed covers.
            mCoverImageView.setDefaultImageResId(R.drawable.dummy_player);
            mCoverImageView.setErrorImageResId(R.drawable.dummy_player);
        } else {
            mCoverImageView.setDefaultImageResId(R.drawable.ic_play_episode_placeholder);
            mCoverImageView.setErrorImageResId(R.drawable.ic_play_episode_placeholder);
        }

        return view;
    }

    /**
     * Resets mCalledSources so a new episode can fetch its own sources. When the cover view does
     * not exist yet, only the field is set and no image or status runnable is started.
     */
    public void setEpisode(TVShowEpisode episode, TVShow tvShow) {
        this.mEpisode = episode;
        this.mCalledSources = false;

        if (this.mEpisode != null && mCoverImageView != null) {
            // The thumbnail profile is picked from the view's width, which is 0 before layout.
            mCoverImageView.setImageUrl(ContentUtils.getThumb(mEpisode.getThumbnails(), ContentUtils.getProfile(mCoverImageView.getWidth())).getUri(), CoreNationApp.getInstance().getImageLoader());

            // Handle watch status of this episode
            mCreateHandler = new PlayerWatchStatusRunnable(this, tvShow);
            // Removed in onDestroyView and onDestroy if still pending.
            mUIHandler.postDelayed(mCreateHandler, 500l);
        }
    }

    // ==============================
    // Data Access Layer Listener
    // ==============================

    @Override
    public Object onSuccessOnBg(WS_TYPE type, Object result, Map<String, String> parameters, boolean b) {
        // No background work; the result is handed to onSuccessOnMainThread unchanged.
        return result;
    }

    @Override
    public void onSuccessOnMainThread(WS_TYPE type, Object result, Object objectFromOnSuccessOnBg, boolean alreadyFinished) {
        // Picks a source whose user id equals mPreviousUserId, else one owned by the session user;
        // with neither, mNextMediaContent stays null because handleSources cleared it. Example:
        // previous user 7 and sources from users 3 and 7 give user 7's source.
        if (type == WS_TYPE.WsTypeShowsSources) {
            VideoContents episodeSourcesObj = (VideoContents) result;

            // A null content list leaves both the episode's contents and the autoplay choice
            // unchanged.
            if (episodeSourcesObj.getContents() != null) {
                mEpisode.setMediaContents(episodeSourcesObj.getContents());
                for (VideoContent content : episodeSourcesObj.getContents()) {
                    if (content.getUserId() == mPreviousUserId) {
                        mNextMediaContent = content;
                        break;
                    }
                }

                if (mNextMediaContent == null) {
                    for (VideoContent content : episodeSourcesObj.getContents()) {
                        if (content.getUserId() == UserSession.sharedInstance().getUserInfos().getId()) {
                            mNextMediaContent = content;
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onFail(WS_TYPE type, VolleyError error) {
        // Nothing
    }

    @Override
    public void onThreadFinished(WS_TYPE type, Map<String, String> parameters, boolean b) {
        // When the flag is false the guard is cleared so a later handleSources can request again;
        // when true the guard stays set.
        if (!b)
            mCalledSources = false;
    }

    // ==============================
    // Watch status
    // ==============================

    public final void handleWatchStatus(TVShowEpisode episode) {
        // Does nothing while detached.
        if (getActivity() != null) {
            // Set progress color and container click according to playing state
            if (mCurrentlyPlaying)
                mProgressResume.getProgressDrawable().setColorFilter(getResources().getColor(R.color.green_android_tv), PorterDuff.Mode.SRC_IN);
            else
                mProgressResume.getProgressDrawable().setColorFilter(getResources().getColor(R.color.favorite_orange_android_tv), PorterDuff.Mode.SRC_IN);

            // Disable container click if currently playing
            if (mCurrentlyPlaying)
                mCoverContainer.setOnClickListener(null);
            else
                mCoverContainer.setOnClickListener(this);

            // Hide play button during playing
            mPlayButton.setVisibility(mCurrentlyPlaying ? View.GONE : View.VISIBLE);

            // Handle resume watching state
            boolean isResume = episode.getPausedAt() > 0;

            // Resume watching state only if episode is not finished (90% for resume)
            if (isResume && ((float) episode.getPausedAt() / (float) episode.getDuration()) < 0.90f)
                isResume = true;
            else
                isResume = false;

            // Show progress if is resume
            if (isResume) {
                // Resume needs a ratio below 0.90: pausedAt 600 of duration 1000 gives 0.6 and
                // shows a 600/1000 bar, while 950 gives 0.95 and falls through to the watched
                // check. A zero duration with a positive pause gives Infinity, so no resume.
                mProgressResume.setMax((int) episode.getDuration());
                mProgressResume.setProgress(episode.getPausedAt());
                mProgressResume.setVisibility(View.VISIBLE);
            } else if (episode.isWatched()) {
                // A watched episode shows a full bar in orange, replacing the green set above
                // while playing.
                mProgressResume.getProgressDrawable().setColorFilter(getResources().getColor(R.color.favorite_orange_android_tv), PorterDuff.Mode.SRC_IN);
                mProgressResume.setVisibility(View.VISIBLE);
                mProgressResume.setProgress((int) episode.getDuration());
            } else
                mProgressResume.setVisibility(View.GONE);

            // The name is set on every call, whatever the progress state.
            mRemainingTextView.setVisibility(View.VISIBLE);
            mRemainingTextView.setText(TVShowEpisode.getEpisodeName(episode));
        }
    }

    public TVShowEpisode getEpisode() {
        return mEpisode;
    }

    // ==============================
    // View.OnClickListener
    // ==============================

    @Override
    public void onClick(View v) {
        // locked is true for the unlock button, or for play and cover clicks on an episode paused
        // at 95% or more: 960 of 1000 gives 0.96 and locks. Zero pause over zero duration gives
        // NaN, which is not >= 0.95.
        if (v.getId() == R.id.play_button || v.getId() == R.id.episode_cover_container || v.getId() == R.id.unlock_button) {

            boolean locked = v.getId() == R.id.unlock_button;

            if (!locked) {

                float percentage = ((float) mEpisode.getPausedAt() / (float) mEpisode.getDuration());
                if (percentage >= 0.95f)
                    locked = true;
            }

            // Reported only on Android TV with a listener set, always with 0 as the second
            // argument.
            if (CoreNationApp.isAndroidTV() && mOnEpisodeClickListener != null)
                mOnEpisodeClickListener.onPlayEpisodeClick(mEpisode, 0, locked);
        }
    }

    /**
     * Called when this episode has been selected in the list
     */
    public void onSelected() {
        // Moving focus to the cover lets the focus listener react as if the user had selected the
        // tile.
        if (mCoverContainer != null)
            mCoverContainer.requestFocus();
    }

    // ==============================
    // Override methods
    // ==============================

    @Override
    public void onDestroyView() {
        // Stops a status runnable still waiting from setEpisode.
        if (mUIHandler != null && mCreateHandler != null)
            mUIHandler.removeCallbacks(mCreateHandler);

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Repeated for a fragment destroyed without onDestroyView having removed it; removing a
        // runnable that is not queued has no effect.
        if (mUIHandler != null && mCreateHandler != null)
            mUIHandler.removeCallbacks(mCreateHandler);

        super.onDestroy();
    }

    // ==============================
    // Internal use methods
    // ==============================

    public void setAlpha(float alpha) {
        this.mAlpha = alpha;

        if (mCoverContainer != null)
            mCoverContainer.setAlpha(mAlpha);
    }

    /**
     * Clicks, button and colour change only when the state flips; the progress update below runs
     * on every call while playing.
     */
    public void setCurrentlyPlaying(boolean isPlaying, long currentPosition) {

        if (mCurrentlyPlaying != isPlaying) {
            mCurrentlyPlaying = isPlaying;

            // Set container click if currently playing
            if (mCoverContainer != null) {
                if (mCurrentlyPlaying)
                    mCoverContainer.setOnClickListener(null);
                else
                    mCoverContainer.setOnClickListener(this);
            }

            // The progress bar is only touched under this check, since both views come from the
            // same inflate.
            if (mPlayButton != null) {
                mPlayButton.setVisibility(mCurrentlyPlaying ? View.GONE : View.VISIBLE);

                if (mCurrentlyPlaying)
                    mProgressResume.getProgressDrawable().setColorFilter(getResources().getColor(R.color.green_android_tv), PorterDuff.Mode.SRC_IN);
                else
                    mProgressResume.getProgressDrawable().setColorFilter(getResources().getColor(R.color.favorite_orange_android_tv), PorterDuff.Mode.SRC_IN);
            }
        }

        if (mCurrentlyPlaying && mEpisode != null) {
            // The cast applies to currentPosition before the division, so 125000 becomes 125;
            // watched is cleared while the episode plays.
            mEpisode.setPausedAt((int) currentPosition / 1000);
            mEpisode.setWatched(false);

            handleWatchStatus(mEpisode);
        }
    }

    // ==============================
    // Public methods
    // ==============================

    public void handleSources(long userId) {
        // Clears the previous choice first, so isNextAutoplay is false until a new response picks
        // a source.
        this.mPreviousUserId = userId;
        mNextMediaContent = null;

        callSourcesEpisode(mEpisode);
    }

    private void callSourcesEpisode(TVShowEpisode mEpisode) {
        // Don't call sources if already called or binge watch is disabled
        if (mEpisode != null && !mCalledSources && UserSession.sharedInstance().getBingeWatch(getActivity())) {
            if(mDataAccessLayer == null) {
                mDataAccessLayer = new DataAccessLayer(getActivity(), this);
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("episode_id", String.valueOf(mEpisode.getEpisodeId()));
            params.put("tvshow_id", String.valueOf(mEpisode.getShowId()));
            
            mDataAccessLayer.callGetWs(WS_TYPE.WsTypeShowsSources, params);

            // Set right after sending, so further calls wait until onThreadFinished or setEpisode
            // clears it.
            mCalledSources = true;
        }
    }

    public boolean isNextAutoplay() {
        return mNextMediaContent != null;
    }

    public MediaContent getNextMediaContent() {
        return mNextMediaContent;
    }

    public interface PlayerEpisodeListener {
        void onFocusChanged(boolean hasFocus);
    }

}
