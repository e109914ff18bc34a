/*
 * Shows one TV show's page: a row of season-number buttons, the episode cells of the selected
 * season, the description and cast text, and a like toggle. The show comes either as a serialized
 * argument or is fetched by id through DataAccessLayer, and each season's episodes are fetched
 * separately. onSuccessOnBg merges each response into mTVShow, replacing any season with the same
 * number and re-sorting the season list. onSuccessOnMainThread then calls restoreLayout, which
 * refills the infos through fillInfos and redraws the episodes through createSeason.
 * mSeasonRequested records which season numbers were already requested, so createSeason asks for
 * each one only once. Episode clicks open a source picker, start the player, or offer to delete an
 * existing download.
 */
package com.dorlavia.streamnation.fragments.content;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.devspark.robototextview.widget.RobotoTextView;
import com.dorlavia.CoreNationApp;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.DataActionsLayer;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.CastPeople;
import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.DownloadContentObject;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.data.model.TVShowSeason;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.activities.ExoPlayerActivity;
import com.dorlavia.streamnation.activities.SlidingPanelActivity;
import com.dorlavia.streamnation.view.EpisodeCell;
import com.dorlavia.streamnation.view.EpisodeCell.OnEpisodeClickListener;
import com.dorlavia.utils.chromecast.ChromeCastSingleton;
import com.dorlavia.utils.chromecast.ChromeCastVideoProvider;
import com.dorlavia.views.widget.FadeInNetworkImageView;
import com.dorlavia.views.widget.SourceVideo.SourceType;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.EpisodeCellScrollRunnable;
import unnamed.TVShowSeasonClickListener;

public class TVShowChildFragment extends TabLikeChildFragment implements View.OnClickListener, DataAccessLayerListener, OnEpisodeClickListener {

    /**
     * The season and episode to scroll to on first display. -1 means unset: onCreateView reads
     * them from the activity intent, and fillInfos or createSeason fall back to the show's own
     * season and episode numbers.
     */
    private int mScrollSeasonNumber;
    private int mScrollEpisodeNumber;
    private long mTvShowId;
    public TVShow mTVShow;
    public LinearLayout mSeasonContainer;
    private LinearLayout mEpisodeContainer;
    private TVShowEpisode mEpisode;
    private TVShowSeason mTVShowSeason;
    /**
     * While false, createSeason treats showing the target season as a first access and scrolls to
     * the target episode. createSeason sets it back to false whenever it shows a loading spinner.
     */
    public boolean mHasAlreadyScrolled;
    /**
     * Maps season number to true once a fetch for that season has been issued. It is created only
     * when null and is not cleared in onDestroyView, so it lasts across view recreations of the
     * same instance.
     */
    private HashMap<Integer, Boolean> mSeasonRequested;

    /**
     * The show goes into the arguments bundle, but position and listener are set only on this
     * instance's fields, not in the bundle.
     */
    public static TVShowChildFragment newInstance(TVShow tv, ContentChildFragment.ContentChildListener listener, int position) {
        final TVShowChildFragment f = new TVShowChildFragment();

        final Bundle args = new Bundle();
        args.putSerializable("arg_content_object", tv);
        f.mPosition = position;
        f.mChildListener = listener;
        f.setArguments(args);
        return f;
    }

    /**
     * Only the id is stored, so onCreateView finds no content object and fetches the show by id.
     */
    public static TVShowChildFragment newInstance(long id, ContentChildFragment.ContentChildListener listener, int position, boolean shouldAddPadding) {
        final TVShowChildFragment f = new TVShowChildFragment();

        final Bundle args = new Bundle();
        args.putSerializable("arg_content_id", id );
        f.mShouldAddPadding = shouldAddPadding;
        f.mPosition = position;
        f.mChildListener = listener;
        f.setArguments(args);
        return f;
    }

    /**
     * The show, the chosen episode and the selected season are saved so that onCreateView can
     * restore them instead of reading the arguments again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("mTVShow", mTVShow);
        outState.putSerializable("mEpisode", mEpisode);
        outState.putSerializable("mTVShowSeason", mTVShowSeason);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tvshow_child, container, false);

        mIsBgDisplayed = false;

        // Saved state wins over the arguments. The episode and season can only come from saved
        // state, because newInstance never puts them in the arguments.
        if (savedInstanceState != null && savedInstanceState.getSerializable("mTVShow") != null) {
            mTVShow = (TVShow) savedInstanceState.getSerializable("mTVShow");
            mEpisode = (TVShowEpisode) savedInstanceState.getSerializable("mEpisode");
            mTVShowSeason = (TVShowSeason) savedInstanceState.getSerializable("mTVShowSeason");
        } else {
            mTVShow = (TVShow) getArguments().get("arg_content_object");
        }

        mFullBackground = (FadeInNetworkImageView) rootView.findViewById(R.id.full_background);
        mDataAccessLayer = new DataAccessLayer(getActivity().getApplicationContext(), this);

        // With no object, the show is fetched by id. The season argument is -1 here, while
        // createSeason passes a real season number for season requests.
        if (mTVShow == null) {
            mTvShowId = getArguments().getLong("arg_content_id");
            mDataAccessLayer.callGetWs(WS_TYPE.WsTypeTVShow, getShowParams(mTvShowId, -1));
        } else {
            mTvShowId = mTVShow.getShowId();
            mFullBackground.setImageUrl(ContentUtils.getThumb(mTVShow.getCovers(), ContentUtils.getProfileFull()).getUri(), CoreNationApp.getInstance().getImageLoader());
        }
        mFirstContainer = rootView.findViewById(R.id.tvshow_container);
        mSeasonContainer = (LinearLayout) mFirstContainer.findViewById(R.id.season_container);
        mEpisodeContainer = (LinearLayout) rootView.findViewById(R.id.episode_container);

        mSecondContainer = rootView.findViewById(R.id.details_container);
        mBottomView = rootView.findViewById(R.id.bottom_view);

        if (mSeasonRequested == null)
            mSeasonRequested = new HashMap<Integer, Boolean>();

        // Missing extras default to -1, meaning no target episode.
        if (getActivity() != null && getActivity().getIntent() != null) {
            mScrollSeasonNumber = getActivity().getIntent().getIntExtra("arg_episode_season_num", -1);
            mScrollEpisodeNumber = getActivity().getIntent().getIntExtra("arg_episode_ep_num", -1);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // super.onViewCreated has already run fillInfos(false). restoreLayout runs it again and
        // then builds the episode list. A restored episode gets handleSources again so its sources
        // match the state that was saved.
        if (mTVShow != null) {
            restoreLayout(false);

            if (mEpisode != null) {
                handleSources(mEpisode.getMediaContents(), mTVShow, mEpisode);
            }
        }
    }

    @Override
    protected void fillInfos(boolean updateStatus) {
        // mAlreadyDisplayed latches in the base fillInfos after a call with updateStatus true, so
        // after the first network-backed fill every later call returns here.
        if (mAlreadyDisplayed || mTVShow == null || getActivity() == null)
            return;

        mTvShowId = mTVShow.getShowId();

        setTitle(mTVShow.getName());

        mDescTextView.setText(mTVShow.getOverview());

        // Cast names are joined with ", ", so actors A, B and C give "A, B, C". An empty result
        // hides the details title below.
        String actorsList = "";
        List<String> actors = CastPeople.getActors(mTVShow.getCast());
        if (actors != null) {
            for(int i = 0; i < actors.size(); i++) {
                actorsList += actors.get(i);
                if (i < actors.size() - 1)
                    actorsList += ", ";
            }
        }
        mDescParagraph.setText(actorsList);

        if (actorsList.length() > 0) {
            mScrollView.findViewById(R.id.details_title).setVisibility(View.VISIBLE);
        } else {
            mScrollView.findViewById(R.id.details_title).setVisibility(View.GONE);
        }

        handleLikeStatus(mTVShow.isLiked(), mTVShow.getLikeCount());

        if (mTVShow.getSeasonNumbers() != null && mTVShow.getSeasonNumbers().length > 0) {
            // Without an intent target, the show's own season and episode numbers become the
            // scroll target.
            if (mScrollSeasonNumber == -1 && mScrollEpisodeNumber == -1) {
                mScrollSeasonNumber = mTVShow.getSeasonNumber();
                mScrollEpisodeNumber = mTVShow.getEpisodeNumber();
            }
            mSeasonContainer.removeAllViews();
            // Sorts the show's array in place, so button order and the indexes that createSeason
            // uses are ascending. This matches the order onSuccessOnBg gives the season list.
            Arrays.sort(mTVShow.getSeasonNumbers());
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for(int i = 0; i < mTVShow.getSeasonNumbers().length; i++) {
                RobotoTextView textView = (RobotoTextView) inflater.inflate(R.layout.season_textview, mSeasonContainer, false);
                // Which button is activated, in order of priority: the currently selected season
                // if there is one, otherwise the target season if it is above 0, otherwise the
                // first button. For example, numbers {3,1,2} with no selection and target 2 sort
                // to {1,2,3}, and button "2" is activated.
                if (mEpisodeContainer != null && mTVShowSeason != null) {
                    if (mTVShowSeason.getSeasonNumber() == mTVShow.getSeasonNumbers()[i])
                        textView.setActivated(true);
                } else {
                    if (mScrollSeasonNumber > 0) {
                        if (mTVShow.getSeasonNumbers()[i] == mScrollSeasonNumber)
                            textView.setActivated(true);
                    } else {
                        if (i == 0)
                            textView.setActivated(true);
                    }

                }
                // Each button's tag is a new TVShowSeason that carries only the season number,
                // with no episodes. The click listener is given this fragment.
                TVShowSeason season = new TVShowSeason();
                season.setSeasonNumber(mTVShow.getSeasonNumbers()[i]);
                textView.setText(mTVShow.getSeasonNumbers()[i] + "");
                textView.setTag(season);
                textView.setOnClickListener(new TVShowSeasonClickListener(this));
                mSeasonContainer.addView(textView);
            }
        }

        // The details scroll view fades in only once the show is a complete object, and it
        // replaces the progress bar.
        if (mScrollView != null && mScrollView.getVisibility() == View.GONE && mTVShow != null && mTVShow.isCompleteObject()) {
            mScrollView.startAnimation(mFadeIn);
            mScrollView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }

        super.fillInfos(updateStatus);
    }

    /**
     * Picks the season to show, draws either a spinner or its episode cells, and then requests
     * that season's episodes if they have not been requested yet. The container's tag holds the
     * season currently drawn, which is read here as previousSeason.
     */
    public final void createSeason(TVShowSeason season, boolean shouldReload) {
        if (mEpisodeContainer == null || getActivity() == null)
            return;

        TVShowSeason previousSeason = null;

        if (mEpisodeContainer.getTag() != null)
            previousSeason = (TVShowSeason) mEpisodeContainer.getTag();

        if (mScrollSeasonNumber == -1 && mScrollEpisodeNumber == -1 && mTVShow != null) {
            mScrollSeasonNumber = mTVShow.getSeasonNumber();
            mScrollEpisodeNumber = mTVShow.getEpisodeNumber();
        }

        // With no season passed in, the target season is looked up by its index in the sorted
        // number array. The lookup runs only when the loaded list has at least as many entries as
        // there are numbers, because it assumes both are in the same ascending order. Example:
        // numbers {1,2,3}, three loaded seasons, target 2 gives index 1. Otherwise the first
        // loaded season is used.
        if (season == null && mTVShow != null && mTVShow.getTVShowSeason() != null) {
            if (mTVShow.getSeasonNumbers() != null && mTVShow.getTVShowSeason().size() >= mTVShow.getSeasonNumbers().length && mScrollSeasonNumber > 0) {
                for (int i = 0; i < mTVShow.getSeasonNumbers().length; i++) {
                    if (mTVShow.getSeasonNumbers()[i] == mScrollSeasonNumber) {
                        season = mTVShow.getTVShowSeason().get(i);
                    }
                }
            }

            if (season == null && mTVShow.getTVShowSeason() != null && mTVShow.getTVShowSeason().size() > 0) {
                season = mTVShow.getTVShowSeason().get(0);
            }
        }

        // True only while no scroll has happened yet and the chosen season is the target season.
        boolean firstAccess = false;
        if (!mHasAlreadyScrolled) {
            firstAccess = season != null && season.getSeasonNumber() == mScrollSeasonNumber;
        }

        if (season != null) {
            // With no episodes yet, a centered spinner replaces the list. The scroll flag is reset
            // so the scroll can still happen once the episodes arrive.
            if (season.getEpisodes() == null || season.getEpisodes().size() == 0) {
                mEpisodeContainer.removeAllViews();
                mHasAlreadyScrolled = false;

                CircularProgressBar spinner = new CircularProgressBar(getActivity());
                LinearLayout.LayoutParams layoutParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParms.gravity = Gravity.CENTER;
                int padding = (int) getResources().getDimension(R.dimen.padding_normal);
                spinner.setPadding(padding,padding,padding,padding);
                mEpisodeContainer.addView(spinner, layoutParms);
            } else if (previousSeason == null || season.getSeasonNumber() != previousSeason.getSeasonNumber() || !shouldReload) {
                EpisodeCell cellToScrollTo = null;
                mEpisodeContainer.removeAllViews();

                for (int i = 0; i < season.getEpisodes().size(); i++) {
                    EpisodeCell cell = new EpisodeCell(getActivity());
                    cell.setContent(season.getEpisodes().get(i), mDownloadService);
                    cell.setOnEpisodeClickListener(TVShowChildFragment.this);
                    if (firstAccess) {
                        if (season.getEpisodes().get(i).getEpisodeNumber() == mScrollEpisodeNumber)
                            cellToScrollTo = cell;
                    }
                    mEpisodeContainer.addView(cell);
                }

                // The scroll is posted to a Handler so it runs after the current call returns,
                // once all the new cells have been added to the container.
                if (firstAccess && cellToScrollTo != null) {
                    if (mScrollView != null) {
                        Handler h = new Handler();
                        h.post(new EpisodeCellScrollRunnable(this, cellToScrollTo));
                    }
                }
            }

            // The chosen season becomes the selection and the container tag. restoreLayout later
            // matches this tag against the loaded seasons.
            mTVShowSeason = season;
            mEpisodeContainer.setTag(mTVShowSeason);

            if (mTVShowSeason != null && mSeasonRequested == null)
                return;
        } else {
            // Forces the request path below when no season could be chosen.
            shouldReload = true;
        }

        // The season to request is the selected one, or otherwise the lowest season number. It
        // stays -1 when neither exists, and then nothing is requested.
        Boolean seasonRequested = null;
        int provisorySeasonNumber = -1;
        if (mSeasonRequested != null) {
            if (mTVShowSeason != null)
                provisorySeasonNumber = mTVShowSeason.getSeasonNumber();
            else if (mTVShow.getSeasonNumbers() != null && mTVShow.getSeasonNumbers().length > 0)
                provisorySeasonNumber = mTVShow.getSeasonNumbers()[0];

            seasonRequested = mSeasonRequested.get(provisorySeasonNumber);
        }

        // A fetch is sent only for a known number that is not yet marked. The mark is set before
        // the call, so a second createSeason before the response does not send it again. Example:
        // season 2 selected with an empty map puts (2,true) and requests season 2; the next call
        // finds true and skips.
        if (shouldReload || mTVShowSeason.getEpisodes() == null || mTVShowSeason.getEpisodes().size() == 0 || seasonRequested == null || !seasonRequested) {
            if (provisorySeasonNumber >= 0) {
                if (seasonRequested == null || !seasonRequested) {
                    if (provisorySeasonNumber >= 0) {
                        mSeasonRequested.put(provisorySeasonNumber, true);
                        mDataAccessLayer.callGetWs(WS_TYPE.WsTypeTVShowSeason, getShowParams(mTVShow.getShowId(), provisorySeasonNumber));
                    }
                }
            }
        }
    }

    /**
     * Merges each response into mTVShow and returns it unchanged for the main-thread callback. A
     * season response is dropped if no show is loaded yet.
     */
    @Override
    public Object onSuccessOnBg(WS_TYPE type, Object response, Map<String, String> params, boolean fromCache) {
        if (response != null && response instanceof TVShow) {
            if (mTVShow != null) {
                // When the current show holds a resume point (a season above 0 or a paused
                // position), the fetched show inherits its season, episode, duration and paused
                // position, because the fetched object replaces mTVShow.
                if (mTVShow.getSeasonNumber() > 0 || mTVShow.getPausedAt() > 0) {
                    TVShow tv = (TVShow) response;
                    tv.setSeasonNumber(mTVShow.getSeasonNumber());
                    tv.setEpisodeNumber(mTVShow.getEpisodeNumber());
                    tv.setDuration(mTVShow.getDuration());
                    tv.setPausedAt(mTVShow.getPausedAt());
                }
            }
            mTVShow = (TVShow) response;
        } else if (response != null && response instanceof TVShowSeason) {
            TVShowSeason season = (TVShowSeason) response;

            if (mTVShow != null) {
                if (mTVShow.getTVShowSeason() == null) {
                    mTVShow.setTVShowSeason(new ArrayList<TVShowSeason>());
                    mTVShow.getTVShowSeason().add(season);
                } else {
                    // Finds the last loaded season with the same number, removes it and appends
                    // the new one. The sort below puts the appended season back in order.
                    int seasonToRemove = -1;
                    int index = 0;
                    for (TVShowSeason ts : mTVShow.getTVShowSeason()) {
                        if (ts != null && ts.getSeasonNumber() == season.getSeasonNumber()) {
                            seasonToRemove = index;
                        }
                        index++;
                    }
                    if (seasonToRemove >= 0)
                        mTVShow.getTVShowSeason().remove(seasonToRemove);
                    mTVShow.getTVShowSeason().add(season);
                }
            }
        }

        // Sorted in place by ascending season number after every response of either type, so the
        // list order matches the sorted season number array.
        if (mTVShow != null && mTVShow.getTVShowSeason() != null)
            Collections.sort(mTVShow.getTVShowSeason(), new Comparator<TVShowSeason>() {
                @Override
                public int compare(TVShowSeason a, TVShowSeason b) {
                    // Null entries sort to the end. For example, [null, S2, S1] becomes [S1, S2,
                    // null].
                    if (a == null || b == null)
                        return a == b ? 0 : (a == null ? 1 : -1);
                    return a.getSeasonNumber() < b.getSeasonNumber() ? -1 : (a.getSeasonNumber() == b.getSeasonNumber() ? 0 : 1);
                }
            });

        return response;
    }

    @Override
    public void onSuccessOnMainThread(WS_TYPE type, Object response, Object refObject, boolean fromCache) {
        // Redraws for any show response, or for a non-null season response. Because && binds
        // tighter than ||, the null check applies only to the season type. Network responses pass
        // updateStatus true, which latches fillInfos.
        if (getActivity() != null && mEpisodeContainer != null && (type == WS_TYPE.WsTypeTVShow || type == WS_TYPE.WsTypeTVShowSeason && response != null)) {
            restoreLayout(!fromCache);
        }
    }

    /**
     * Requires mTVShow to be set. It prefers the loaded season that equals the container tag, so
     * episodes that just arrived replace a spinner or a stale list. Otherwise it falls back to
     * mTVShowSeason, which may be null, and createSeason then picks the target season or the first
     * one.
     */
    private void restoreLayout(boolean updateStatus) {
        mFullBackground.setImageUrl(ContentUtils.getThumb(mTVShow.getCovers(), ContentUtils.getProfileFull()).getUri(), CoreNationApp.getInstance().getImageLoader());
        fillInfos(updateStatus);

        if (mEpisodeContainer.getTag() != null && mTVShow.getTVShowSeason() != null) {
            for (int i = 0; i < mTVShow.getTVShowSeason().size(); i++) {
                if (mTVShow.getTVShowSeason().get(i).equals(mEpisodeContainer.getTag())) {
                    createSeason(mTVShow.getTVShowSeason().get(i), false);
                    return;
                }
            }
        }

        createSeason(mTVShowSeason, false);
    }

    @Override
    public void onThreadFinished(WS_TYPE wsType, Map<String, String> params, boolean fromCache) {

    }

    /**
     * Failures change nothing, and a season already marked in mSeasonRequested stays marked.
     */
    @Override
    public void onFail(WS_TYPE wsType, VolleyError error) {
    }

    @Override
    public void onClick(View v) {
        // The like state and count are updated locally first (count plus or minus 1), then sent
        // through DataActionsLayer, then shown on the button. super.onClick handles the tab
        // labels.
        if (v.getId() == R.id.tab_like) {
            if (mTVShow.isLiked()) {
                mTVShow.setLiked(false);
                mTVShow.setLikeCount(mTVShow.getLikeCount() - 1);
            } else {
                mTVShow.setLiked(true);
                mTVShow.setLikeCount(mTVShow.getLikeCount() + 1);
            }
            DataActionsLayer.putTvShow(putShowParams(mTvShowId, mTVShow.isLiked()), getActivity());
            handleLikeStatus(mTVShow.isLiked(), mTVShow.getLikeCount());
        }

        super.onClick(v);
    }

    /**
     * The episode is kept so that hideSources can clear it and onSaveInstanceState can save it
     * while the picker is open.
     */
    @Override
    public void onPlayEpisodeClick(TVShowEpisode episode, boolean shouldShowSourceDialog) {
        mEpisode = episode;
        handleSources(mEpisode.getMediaContents(), mTVShow, mEpisode);
        showSourcesIfNeeded(SourceType.Play, DownloadContentObject.DownloadParentType.TVShow, shouldShowSourceDialog);
    }

    /**
     * Stops the sliding panel's current playback and clears its subtitles and contents. It then
     * plays the media content whose id matches contentId. If the episode has no media contents,
     * the content is loaded from the local database by id instead. If contents exist but none
     * matches, nothing plays.
     */
    @Override
    public void onPlayEpisodeClick(TVShowEpisode episode, long contentId, boolean shouldShowSourceDialog) {
        // Reinit
        if (getActivity() != null && getActivity() instanceof SlidingPanelActivity) {
            ChromeCastVideoProvider.setCurrentSubtitle(null);
            ChromeCastSingleton.getVideoCastManager(getActivity()).setSubtitle(null);

            SlidingPanelActivity panelActivity = (SlidingPanelActivity) getActivity();
            if (panelActivity.isPlaying())
                panelActivity.playPause();

            panelActivity.clearContents();
        }

        if (episode.getMediaContents() != null && episode.getMediaContents().size() > 0) {
            for(int i = 0; i < episode.getMediaContents().size(); i++) {
                Content c = episode.getMediaContents().get(i);
                if (c != null) {
                    if (c.getId() == contentId) {
                        playContent(episode, c);
                        break;
                    }
                }
            }
        } else {
            Content c = DNDatabaseHelper.sharedInstance(getActivity()).getContent(contentId);
            playContent(episode, c);
        }
    }

    /**
     * The content must be a MediaContent, because it is cast to one for the player intent.
     */
    private void playContent(TVShowEpisode episode, Content c) {
        Intent i = ExoPlayerActivity.getPlayerIntent(getActivity(), (MediaContent) c, mTVShow, episode, true, null, null, null, 0);
        getActivity().startActivity(i);
    }

    @Override
    public void onDownloadEpisodeClick(TVShowEpisode episode) {
        // If a download already exists for this episode, deletion is offered. Otherwise the
        // download source picker is shown for it.
        DownloadContentObject downloadObject = DNDatabaseHelper.sharedInstance(getActivity()).getCorrespondingDownloadForEpisode(episode.getEpisodeId());
        if (downloadObject == null) {
            mEpisode = episode;
            handleSources(mEpisode.getMediaContents(), mTVShow, mEpisode);
            showSources(SourceType.Download, DownloadContentObject.DownloadParentType.TVShow, false);
        } else {
            showDeleteContent(downloadObject);
        }
    }

    /**
     * Clearing the episode keeps onSaveInstanceState and onViewCreated from restoring sources for
     * a picker that was closed.
     */
    @Override
    protected boolean hideSources() {
        final boolean hasSourcesAlreadyDisplayed = super.hideSources();
        mEpisode = null;
        return hasSourcesAlreadyDisplayed;
    }

    /**
     * Nulling the containers makes createSeason and onSuccessOnMainThread skip drawing when a
     * response arrives after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mSeasonContainer != null) {
            mSeasonContainer.removeAllViews();
            mSeasonContainer = null;
        }

        if (mEpisodeContainer != null) {
            mEpisodeContainer.removeAllViews();
            mEpisodeContainer = null;
        }
    }
}
