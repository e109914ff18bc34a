/*
 * Shows one TV show episode with its cover, description, duration and watch progress, and wires
 * the play, start-over, watched and download actions. onCreateView reads the arguments from
 * newInstance, binds the views and calls setEpisode. setEpisode fills the text and posts an
 * EpisodeSourcesRunnable on the UI handler half a second later. When handleSources receives the
 * sources, it looks up any stored download, refreshes the download button and passes everything to
 * the sources dialog. Playback goes straight to the click listener for a finished download or on
 * Android TV, and otherwise through the sources dialog. Download progress and status arriving
 * through the base class's service registration are forwarded to the button on the UI handler.
 */
package com.dorlavia.streamnation.fragments.content;

import android.app.DownloadManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorlavia.CoreNationApp;
import com.dorlavia.data.DataActionsLayer;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.DownloadContentObject;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.data.utils.Utils;
import com.dorlavia.download.DownloadHelper;
import com.dorlavia.fragment.SourcesDialogFragment;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.view.EpisodeCell;
import com.dorlavia.views.widget.DownloadButton;
import com.dorlavia.views.widget.DownloadDeleteDialog;
import com.dorlavia.views.widget.SourceVideo;
import com.dorlavia.views.widget.SourceVideo.SourceType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.DownloadProgressRunnable;
import unnamed.EpisodeSourcesRunnable;

/**
 * Registers itself as the sources dialog's and source view's callback, but the callbacks from
 * those interfaces are empty here.
 */
public class EpisodeFragment extends DownloadableContentFragment implements SourcesDialogFragment.SourceDialogInterface , SourceVideo.OnSourceInterface {


    /**
     * Argument keys. The bottom-padding flag uses the literal key "arg_content_showbanner", which
     * must stay identical in newInstance and onCreateView.
     */
    public static final String ARG_TVSHOWEPISODE = "ARG_TVSHOWEPISODE";
    public static final String ARG_CURRENT_EPISODE = "ARG_CURRENT_EPISODE";


    public static final String ARG_TVSHOW = "ARG_TVSHOW";
    /**
     * The episode shown. It is null until onCreateView calls setEpisode with the argument, and
     * setEpisode can replace it later.
     */
    public TVShowEpisode mEpisode;


    private NetworkImageView mCoverImageView;
    private TextView mDescTextView;
    private TextView mTitleTextView;
    private TextView mDurationTextView;
    private ProgressBar mProgressBar;
    private View mCoverContainer;
    private View mButtonContainer;
    private TextView mPlayButton;
    private TextView mButtonWatched;
    private ViewGroup mScrollView;




    private TextView mCurrentEpisodeTextView;
    private ProgressBar mProgressResume;
    private TextView mRemainingTextView;
    private TextView mMovieStartOver;
    private View mResumeBg;


    private SourcesDialogFragment mDialogFragment;

    /**
     * True when this episode is marked current. It is read from the arguments only when the layout
     * contains the highlight view.
     */
    private boolean mCurrentEpisode;

    /**
     * Created in onCreateView on the calling thread's looper, the main thread for fragment
     * callbacks. It runs the delayed source loading and the download updates.
     */
    private Handler mUIHandler;

    private EpisodeCell.OnEpisodeClickListener mOnEpisodeClickListener;

    /**
     * The latest posted source-loading runnable, kept so onDestroyView and onDestroy can remove
     * it.
     */
    private EpisodeSourcesRunnable mCreateHandler;

    /**
     * Creates a fragment displaying the given episode of the given TV show.
     *
     * @param episode the episode to display
     * @param tvShow the show the episode belongs to
     * @param showBottomPadding whether to add bottom padding to the content
     * @return the new fragment
     */
    public static EpisodeFragment newInstance(TVShowEpisode episode, TVShow tvShow, boolean showBottomPadding) {
        // Leaves ARG_CURRENT_EPISODE unset, so getBoolean reads it as false.
        EpisodeFragment fragment = new EpisodeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_TVSHOWEPISODE, episode);
        bundle.putSerializable(ARG_TVSHOW, tvShow);
        bundle.putBoolean("arg_content_showbanner", showBottomPadding);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static EpisodeFragment newInstance(TVShowEpisode episode, TVShow tvShow, boolean showBottomPadding, boolean currentEpisode) {
        EpisodeFragment fragment = new EpisodeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_TVSHOWEPISODE, episode);
        bundle.putSerializable(ARG_TVSHOW, tvShow);
        bundle.putBoolean("arg_content_showbanner", showBottomPadding);
        bundle.putBoolean(ARG_CURRENT_EPISODE, currentEpisode);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setOnEpisodeClickListener(EpisodeCell.OnEpisodeClickListener onEpisodeClickListener) {
        mOnEpisodeClickListener = onEpisodeClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root;
        // The TV layout is chosen on Android TV. The highlight view is null-checked below, so a
        // layout may lack it.
        if (CoreNationApp.isAndroidTV()) {
            root = inflater.inflate(R.layout.fragment_content_handheld_episode_tv, container, false);
        } else {
            root = inflater.inflate(R.layout.fragment_content_handheld_episode, container, false);
        }

        mCoverContainer = root.findViewById(R.id.container_content_image);
        mCoverImageView = (NetworkImageView) root.findViewById(R.id.imageview_cover_episode_item);
        mDescTextView = (TextView) root.findViewById(R.id.textview_info_episode_item);
        mTitleTextView = (TextView) root.findViewById(R.id.textview_title_episode_item);
        mDurationTextView = (TextView) root.findViewById(R.id.textview_length_specific_movie);
        // Assigned here so the base class's onViewCreated, which runs after onCreateView, can
        // attach the click listener.
        mDownloadButton = (DownloadButton) root.findViewById(R.id.button_download_content);

        mScrollView = (ViewGroup) root.findViewById(R.id.scrollview_container);
        mProgressBar = (ProgressBar) root.findViewById(R.id.progress_bar);
        mButtonContainer = root.findViewById(R.id.container_button_movie);


        mPlayButton = (TextView) root.findViewById(R.id.button_play);
        mButtonWatched = (TextView) root.findViewById(R.id.button_watch_content);

        mCurrentEpisodeTextView = (TextView)root.findViewById(R.id.textview_highlight_episode_item);
        mProgressResume = (ProgressBar)root.findViewById(R.id.progressbar_resume);
        mRemainingTextView = (TextView)root.findViewById(R.id.textview_remaining);
        mMovieStartOver = (TextView)root.findViewById(R.id.textview_start_over);
        mResumeBg = root.findViewById(R.id.textview_resume_background);

        // Each of these views routes to onClick, which dispatches by view id.
        mPlayButton.setOnClickListener(this);
        mCoverContainer.setOnClickListener(this);
        mMovieStartOver.setOnClickListener(this);
        mButtonWatched.setOnClickListener(this);

        // Created once per view; showSources and onClick show it only when it is not already
        // added.
        mDialogFragment = SourcesDialogFragment.newInstance(this, getActivity());

        mUIHandler = new Handler();

        TVShowEpisode episode = (TVShowEpisode) getArguments().getSerializable(ARG_TVSHOWEPISODE);
        TVShow show = (TVShow) getArguments().getSerializable(ARG_TVSHOW);
        // Called only after all views are bound, because setEpisode writes to them.
        setEpisode(episode, show);

        setShowPaddingBottom(getArguments().getBoolean("arg_content_showbanner"));

        if (CoreNationApp.isAndroidTV()) {
            mCoverImageView.setDefaultImageResId(R.drawable.movie_card);
            mCoverImageView.setErrorImageResId(R.drawable.movie_card);
        } else {
            mCoverImageView.setDefaultImageResId(R.drawable.placeholder_video_20_8);
            mCoverImageView.setErrorImageResId(R.drawable.placeholder_video_20_8);
        }

        // Layouts without the highlight view never read the flag, so it stays false.
        if (mCurrentEpisodeTextView != null) {
            mCurrentEpisode = getArguments().getBoolean(ARG_CURRENT_EPISODE);
        }
        return root;
    }



    /**
     * Fills the views when both an episode and the bound cover view exist; otherwise it shows only
     * the progress bar. Both branches use views bound in onCreateView, so call it only after that.
     */
    public void setEpisode(TVShowEpisode mTVShowEpisode, TVShow tvShow) {
        mEpisode = mTVShowEpisode;
        if (mEpisode != null && mCoverImageView != null) {
            // If we have all data, enable views and hide progressbar
            mScrollView.setVisibility(View.VISIBLE);
            mButtonContainer.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);

            // The thumbnail profile is derived from the cover view's current width in pixels.
            mCoverImageView.setImageUrl(ContentUtils.getThumb(mEpisode.getThumbnails(), ContentUtils.getProfile(mCoverImageView.getWidth())).getUri(), CoreNationApp.getInstance().getImageLoader());
            mDescTextView.setText(mEpisode.getOverview());
            mDurationTextView.setText(Utils.getDurationMovie((long) mEpisode.getDuration()));
            mTitleTextView.setText(TVShowEpisode.getEpisodeName(mEpisode));
            mButtonWatched.setText(mEpisode.isWatched() ? R.string.unwatch_content : R.string.watch_content);

            // Each call creates and posts a new runnable that runs after 500 ms. The field keeps
            // the most recent one for removal in onDestroyView and onDestroy.
            mCreateHandler = new EpisodeSourcesRunnable( EpisodeFragment.this, tvShow);
            mUIHandler.postDelayed(mCreateHandler, 500);

        } else {
            mScrollView.setVisibility(View.GONE);
            mButtonContainer.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws the resume bar and the remaining-time text from the episode's paused position and
     * watched flag.
     */
    public final void handleWatchStatus() {
        mProgressResume.getProgressDrawable().setColorFilter(getResources().getColor(R.color.secondary_blue), PorterDuff.Mode.SRC_IN);
        // Resumable means a positive paused position below 90% of the duration. Example: duration
        // 3000 with pausedAt 1500 gives 0.5, so the bar shows 1500 of 3000 and the remaining 1500
        // goes into the resume text. pausedAt 2800 gives about 0.93 and falls to the other branch.
        boolean isPaused = mEpisode.getPausedAt() > 0 && (((float) mEpisode.getPausedAt() / (float) mEpisode.getDuration()) < 0.9f);
        if(isPaused) { //paused progress
            mProgressResume.setMax((int)mEpisode.getDuration());
            mProgressResume.setProgress(mEpisode.getPausedAt());
            int remainingTime = (int) (mEpisode.getDuration() - mEpisode.getPausedAt());
            mRemainingTextView.setText(getString(R.string.resume, Utils.getDurationMovie(remainingTime)));
            mProgressResume.setVisibility(View.VISIBLE);
            mRemainingTextView.setVisibility(View.VISIBLE);
            mResumeBg.setVisibility(View.VISIBLE);
            mMovieStartOver.setVisibility(View.VISIBLE);
        }else { //no resumable progress
            mMovieStartOver.setVisibility(View.GONE);
            // A watched episode gets a full bar in the primary colour and the watched label; an
            // unwatched one has all resume views hidden.
            if (mEpisode.isWatched()) {
                mProgressResume.getProgressDrawable().setColorFilter(getResources().getColor(R.color.primary_blue), PorterDuff.Mode.SRC_IN);
                mProgressResume.setVisibility(View.VISIBLE);
                mRemainingTextView.setVisibility(View.VISIBLE);
                mResumeBg.setVisibility(View.VISIBLE);
                mRemainingTextView.setText(getString(R.string.content_watched));
                mProgressResume.setProgress((int) mEpisode.getDuration());
            } else {
                mRemainingTextView.setVisibility(View.GONE);
                mProgressResume.setVisibility(View.GONE);
                mResumeBg.setVisibility(View.GONE);
            }
        }
        // On TV, the current episode shows the highlight label only when no progress bar is
        // visible, and its bar keeps the secondary colour while other episodes use the primary
        // one.
        if (CoreNationApp.isAndroidTV()) {
            if (mCurrentEpisode) {
                if (mProgressResume.getVisibility() != View.VISIBLE) {
                    mCurrentEpisodeTextView.setVisibility(View.VISIBLE);
                    mResumeBg.setVisibility(View.VISIBLE);
                }
                mProgressResume.getProgressDrawable().setColorFilter(getResources().getColor(R.color.secondary_blue), PorterDuff.Mode.SRC_IN);
            }else {
                mProgressResume.getProgressDrawable().setColorFilter(getResources().getColor(R.color.primary_blue), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public TVShowEpisode getEpisode() {
        return mEpisode;
    }

    @Override
    public void showSources(SourceType type, DownloadContentObject.DownloadParentType downloadParentType, boolean fromBeginning) {
        // The incoming parent type is ignored; episodes always use TVShow.
        mDialogFragment.showSources(type, DownloadContentObject.DownloadParentType.TVShow, fromBeginning);


        // Showing the dialog only when it is not already added keeps the same fragment instance
        // from being added twice.
        if (!mDialogFragment.isAdded()) {
            mDialogFragment.show(getChildFragmentManager(), "SourcesDialogFragment");
        }
    }


    @Override
    public void showDeleteContent(DownloadContentObject downloadContentObject) {
        // This fragment is the dialog's callback, so a confirmed delete comes back to onDelete in
        // the base class.
        DownloadDeleteDialog deleteDialog = new DownloadDeleteDialog(getActivity());
        deleteDialog.show(downloadContentObject, getActivity(), mEpisode.getName(), this);
    }




    /**
     * Episodes have no track list, so this does nothing.
     */
    @Override
    public void updateDownloadedTracks(HashMap<Long, DownloadHelper.DownloadState> result) {

    }

    @Override
    public void onClick(View v) {
        // Play, cover and start-over all lead to playback and differ only in the flag set below.
        if (v.getId() == R.id.button_play || v.getId() == R.id.container_content_image || v.getId() == R.id.textview_start_over) {
            // The flag is passed where showSources takes fromBeginning, and as the third argument
            // of onPlayEpisodeClick. It is set by the start-over view or when the paused position
            // is at least 95% of the duration.
            boolean resume = false;
            if (v.getId() == R.id.textview_start_over) {
                resume = true;
            }
            double resumePercentage = mEpisode.getPausedAt()/mEpisode.getDuration();
            if (resumePercentage >= 0.95f){
                resume = true;
            }



            // A finished download goes to the listener with its content id, while on TV the
            // listener gets 0 whatever the download state. On handheld this branch is reached only
            // with a non-null record.
            if ((mDownloadContentObject != null && mDownloadContentObject.getState() == DownloadManager.STATUS_SUCCESSFUL) || CoreNationApp.isAndroidTV()) {
                // Without a listener, the click starts nothing here.
                if(mOnEpisodeClickListener != null) {
                    if (CoreNationApp.isAndroidTV()) {
                        mOnEpisodeClickListener.onPlayEpisodeClick(mEpisode, 0, resume);
                    } else {
                        mOnEpisodeClickListener.onPlayEpisodeClick(mEpisode, mDownloadContentObject.getContentId(), resume);
                    }
                }
            } else {
                // With no finished download on handheld, the source dialog opens in play mode.
                mDialogFragment.showSources(SourceType.Play, DownloadContentObject.DownloadParentType.TVShow, resume);
                if (!mDialogFragment.isAdded()) {
                    mDialogFragment.show(getChildFragmentManager(), "SourcesDialogFragment");
                }
            }


        }else if(v.getId() == R.id.button_watch_content) {
            // Toggles the flag locally, updates the label and progress views, then sends the new
            // value through DataActionsLayer.putEpisode.
            mEpisode.setWatched(!mEpisode.isWatched());
            mButtonWatched.setText(mEpisode.isWatched() ? R.string.unwatch_content : R.string.watch_content);
            handleWatchStatus();
            DataActionsLayer.putEpisode(watchParams(), getActivity());

        }

        // Always passed on, so the base class handles the download button's click.
        super.onClick(v);
    }

    /**
     * Example: episode 42 marked watched gives episode_id "42" and is_watched "true".
     */
    private Map<String, String> watchParams() {
        Map<String, String> params = new HashMap<String, String>(2);
        params.put("episode_id", String.valueOf(mEpisode.getEpisodeId()));
        params.put("is_watched", String.valueOf(mEpisode.isWatched()));
        return params;
    }

    /**
     * The source-dialog callbacks are left empty.
     */
    @Override
    public void sourcesDialogCreated() {

    }

    @Override
    public void onPlaySourceChoosed(Content content, TVShowEpisode episode) {

    }

    @Override
    public void onDownloadSourceChoosed() {
    }

    @Override
    public void onDismiss() {
    }

    /**
     * Does nothing on Android TV. The stored record is looked up only while none is kept, so a
     * record found earlier or set by a callback is not read again.
     */
    public void handleSources(ArrayList<? extends MediaContent> sources, Object rightsObjects) {
        if (!CoreNationApp.isAndroidTV()) {
            if (mEpisode != null && mDownloadContentObject == null) {
                mDownloadContentObject = DNDatabaseHelper.sharedInstance(getActivity().getApplicationContext()).getCorrespondingDownloadForEpisode(mEpisode.getEpisodeId());
            }
            handleDownloadButton();

            // Passes the current service, which is null before onServiceConnected, together with
            // the sources and rights for this episode.
            mDialogFragment.handleSources(getActivity(), null, mDownloadService, sources,rightsObjects, mEpisode, false, this, DownloadContentObject.DownloadParentType.TVShow);
        }
    }


    @Override
    public void onPercentageChanged(long contentId, int percentage) {
        if (mEpisode != null && mUIHandler != null) {
            // Progress is applied to the views through the UI handler. The record is copied from
            // the button at post time, not after the runnable has run.
            mUIHandler.post(new DownloadProgressRunnable(EpisodeFragment.this, contentId, percentage));
            if (mDownloadButton != null) {
                mDownloadContentObject = mDownloadButton.getDownloadContentObject();
            }
        }
    }
    @Override
    public void onStatusChanged(long contentId, int status) {
        if (mEpisode != null && mUIHandler != null) {
            if(mDownloadButton != null) {
                // The button applies the status through the UI handler itself, and the record is
                // read back right after the call.
                mDownloadButton.onStatusChangedAsync(contentId,  status, mEpisode, mUIHandler);
                mDownloadContentObject = mDownloadButton.getDownloadContentObject();
            }
        }
    }

    public void setShowPaddingBottom(boolean b) {
        if(mScrollView != null) {
            // True uses side_margin_content converted to pixels as the bottom padding, and false
            // uses 0. The other three sides keep their current padding.
            int paddingBottom = b ? (int) getResources().getDimension(R.dimen.side_margin_content) : 0;
            mScrollView.setPadding(mScrollView.getPaddingLeft(), mScrollView.getPaddingTop(), mScrollView.getPaddingRight(), paddingBottom);
        }
    }

    /**
     * Moves focus to the cover view; before onCreateView it does nothing.
     */
    public void onSelected() {
        if(mCoverContainer != null) {
            mCoverContainer.requestFocus();
        }
    }

    @Override
    public void onDestroyView() {
        // Removing the pending runnable stops it from running once the views are gone.
        if(mUIHandler != null && mCreateHandler != null) {
            mUIHandler.removeCallbacks(mCreateHandler);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Repeated here; removeCallbacks has no effect when nothing is pending.
        if(mUIHandler != null && mCreateHandler != null) {
            mUIHandler.removeCallbacks(mCreateHandler);
        }
        super.onDestroy();
    }

}
