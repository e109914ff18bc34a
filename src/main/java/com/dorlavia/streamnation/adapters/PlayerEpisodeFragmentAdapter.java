/*
 * Pages through a show's episodes, one PlayerEpisodeFragment per position, with a show-details
 * page at position 0 only when mDisplayAbout is set, which the constructor turns off. When a
 * position has no episode yet, getItem asks the DataAccessLayer for that episode's season and
 * records the request in mSeasonState, so at most one request per season is in flight. A
 * successful response merges the season into the show and rebuilds the episode list, while a
 * failure clears the record so the season can be asked for again. The alpha and currently-playing
 * values set from outside reach fragments only when getItem creates them.
 * forceNotifyDataSetChanged raises mBruteForceDatasetChanged so that getItemPosition drops every
 * page and the pager rebuilds them.
 */
package com.dorlavia.streamnation.adapters;

import android.content.Context;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.data.model.TVShowSeason;
import com.dorlavia.streamnation.fragments.content.PlayerEpisodeFragment;
import com.dorlavia.streamnation.fragments.content.PlayerEpisodeFragment.PlayerEpisodeListener;
import com.dorlavia.streamnation.fragments.content.ShowDetailsFragment;
import com.dorlavia.streamnation.view.EpisodeCell.OnEpisodeClickListener;

import java.util.HashMap;
import java.util.Map;

import unnamed.BruteForceResetRunnable;
import androidx.fragment.app.FragmentManager;

public class PlayerEpisodeFragmentAdapter extends EpisodeFragmentAdapter implements DataAccessLayerListener, PlayerEpisodeListener
{
    /**
     * Keyed by season number: no entry or null means not requested or failed, false means a
     * request is in flight, true means the season arrived through a response that was not
     * load-more.
     */
    private HashMap<Integer, Boolean>  mSeasonState    = new HashMap<Integer, Boolean>();
    private DataAccessLayer            mDataAccessLayer;
    private OnEpisodeClickListener     mOnEpisodeClickListener;
    private PlayerEpisodeListener      mPlayerEpisodeListener;

    private int                        mAlpha               = 0;
    /**
     * -1 means no position gets mAlpha.
     */
    private int                        mAlphaPosition       = -1;
    /**
     * Pager position of the episode now playing, -1 for none; together with
     * mCurrentPlaybackPosition it is passed to each fragment that getItem creates.
     */
    private int                        mCurrentlyPlayingPosition           = -1;
    private long                       mCurrentPlaybackPosition            = -1;

    public PlayerEpisodeFragmentAdapter(FragmentManager fm, Context context)
    {
        super(fm);
        mDisplayAbout = false;
        // The adapter is its own DataAccessLayerListener, so season responses come back to
        // onSuccessOnBg, onSuccessOnMainThread and onFail below.
        mDataAccessLayer = new DataAccessLayer(context, this);
    }

    @Override
    public void setTVShowEpisodes(TVShow show, EpisodeAdapterListener listener, boolean displayActufacil)
    {
        // The caller's displayActufacil flag is ignored; this adapter always passes false to the
        // parent.
        super.setTVShowEpisodes(show, listener, false);
    }

    @Override
    public void setOnEpisodeClickListener(OnEpisodeClickListener listener)
    {
        mOnEpisodeClickListener = listener;
    }

    public void setPlayerEpisodeListener(PlayerEpisodeListener listener)
    {
        mPlayerEpisodeListener = listener;
    }

    @Override
    public Fragment getItem(int position)
    {
        Fragment fragment;
        if (position == 0 && mDisplayAbout)
        {
            fragment = ShowDetailsFragment.newInstance(mTVShow, false, mShowPaddingBottom);
        }
        else
        {
            // Get the episode corresponding to the position
            int episodePosition = mDisplayAbout ? position - 1 : position;
            // The details page shifts positions by one: with mDisplayAbout set, pager position 3
            // reads episode slot 2.
            TVShowEpisode episode = mTVShowEpisodes.get(episodePosition);
            // A null slot means its season is not loaded; the fragment is still built with a null
            // episode, and getItemPosition later returns POSITION_NONE for it, so it is replaced
            // when the data set changes.
            if (episode == null)
            {
                shouldLoadSeason(getSeasonNumberForPosition(position));
            }
            PlayerEpisodeFragment playerEpisodeFragment = PlayerEpisodeFragment.newInstance(episode, mTVShow);
            playerEpisodeFragment.setOnEpisodeClickListener(mOnEpisodeClickListener);
            // The adapter registers itself so the fragment's focus changes reach onFocusChanged,
            // which forwards them to mPlayerEpisodeListener.
            playerEpisodeFragment.setPlayerEpisodeListener(this);
            // Only the one position recorded by setAlpha gets the alpha; other fragments keep
            // their default.
            if (mAlphaPosition>-1 && mAlphaPosition == position)
            {
                playerEpisodeFragment.setAlpha(mAlpha);
            }
            // Every fragment learns whether it is the playing one, and each receives the same
            // playback position.
            playerEpisodeFragment.setCurrentlyPlaying(mCurrentlyPlayingPosition == position, mCurrentPlaybackPosition);

            fragment = playerEpisodeFragment;
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // The parent can hand back a fragment it already holds without calling getItem, so the
        // click listener is set again here to keep it current.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (fragment != null && fragment instanceof PlayerEpisodeFragment)
        {
            ((PlayerEpisodeFragment) fragment).setOnEpisodeClickListener(mOnEpisodeClickListener);
        }
        return fragment;
    }

    @Override
    public int getCount()
    {
        // size is kept by the parent class.
        return size;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_UNCHANGED keeps a loaded episode fragment in place; POSITION_NONE makes the
        // pager discard the page and call getItem again, which happens for the details page, for
        // fragments with no episode and for every page while the brute-force flag is set.
        if (!mBruteForceDatasetChanged && object != null && object instanceof PlayerEpisodeFragment)
        {
            PlayerEpisodeFragment episodeFragment = (PlayerEpisodeFragment) object;
            if (episodeFragment.getEpisode() != null)
            {
                return POSITION_UNCHANGED;
            }
        }
        return POSITION_NONE;
    }

    ////// DataAccessLayerListener
    @Override
    public Object onSuccessOnBg(WS_TYPE wsType, Object response, Map<String, String> params, boolean loadMore)
    {
        // Passes the response on unchanged; merging into the show is done on the main thread.
        return response;
    }

    private Object mergeSeason(Object response, boolean loadMore)
    {
        // Runs on the main thread. It merges the fetched season into the show. The season list
        // is first built from the episode counts if there is none. Then any entry with the same
        // season number is removed and the new season is appended at the end. If several entries
        // match, only the last is removed.
        if (response != null)
        {
            if (response instanceof TVShowSeason)
            {
                TVShowSeason tvShowSeason = (TVShowSeason) response;
                if (mTVShow != null)
                {
                    if (mTVShow.getTVShowSeason() == null)
                    {
                        mTVShow.setTVShowSeason(mTVShow.getSeasonsWithHashMap(mTVShow.getEpisodesCounts()));
                    }
                    // Check if the season exists
                    int index = 0;
                    int currSeasonPos = -1;
                    for (TVShowSeason season : mTVShow.getTVShowSeason())
                    {
                        if (season != null && season.getSeasonNumber() == tvShowSeason.getSeasonNumber())
                        {
                            currSeasonPos = index;
                        }
                        index++;
                    }
                    // Example: seasons [1, 2, 3] and a fetched season 2 give [1, 3, 2], so list
                    // order follows arrival, not season number.
                    if (currSeasonPos >= 0)
                    {
                        mTVShow.getTVShowSeason().remove(currSeasonPos);
                    }
                    mTVShow.getTVShowSeason().add(tvShowSeason);
                }
                // A load-more response does not mark the season as loaded.
                if (!loadMore)
                {
                    mSeasonState.put(tvShowSeason.getSeasonNumber(), true);
                }
            }
        }

        return response;
    }

    @Override
    public void onSuccessOnMainThread(WS_TYPE wsType, Object response, Object res, boolean loadMore)
    {
        // Merges the season and rebuilds the episode list on the main thread from the updated show.
        mergeSeason(res, loadMore);
        // Rebuilds the episode slots from the updated mTVShow, with a null listener.
        setTVShowEpisodes(mTVShow, null, false);
    }

    @Override
    public void onFail(WS_TYPE wsType, VolleyError result)
    {
        // The failed request's season number is read back from its "seasons" parameter, as set by
        // getShowParams; resetting its state to null lets the next getItem on that season request
        // it again, while a failure without that parameter leaves mSeasonState untouched.
        if (result != null && result.mParams != null)
        {
            String seasonString = result.mParams.get("seasons");
            if (seasonString != null)
            {
                int seasonNumber = Integer.parseInt(seasonString);
                mSeasonState.put(seasonNumber, null);
            }
        }
    }

    @Override
    public void onThreadFinished(WS_TYPE wsType, Map<String, String> params, boolean loadMore)
    {
    }

    private void shouldLoadSeason(int seasonNumber)
    {
        // Only an absent or null entry starts a request; false and true do nothing. Example: two
        // empty slots of season 3 bound in a row send one request, since the first marks season 3
        // false.
        Boolean seasonLoadedStatus = mSeasonState.get(seasonNumber);

        if (seasonLoadedStatus == null)
        {
            mDataAccessLayer.callGetWs(WS_TYPE.WsTypeTVShowSeason, getShowParams(mTVShow.getShowId(), seasonNumber));
            mSeasonState.put(seasonNumber, false);
        }
    }

    protected Map<String, String> getShowParams(long showId, int seasonNumber)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tvshow_id", String.valueOf(showId));

        // A negative season number yields only the show id.
        if (seasonNumber >= 0)
        {
            params.put("seasons", String.valueOf(seasonNumber));
        }
        return params;
    }

    @Override
    public void onFocusChanged(boolean hasFocus)
    {
        // Fragments created in getItem report focus here; without an outer listener the change is
        // dropped.
        if (mPlayerEpisodeListener != null)
        {
            mPlayerEpisodeListener.onFocusChanged(hasFocus);
        }
    }

    /**
     * Only stored; it reaches a fragment when getItem creates it, so a page already shown changes
     * only after it is recreated, for example through forceNotifyDataSetChanged.
     */
    public void setAlpha(int alpha, int position)
    {
        mAlpha = alpha;
        mAlphaPosition = position;
    }

    /**
     * Also only stored; getItem passes both values to the fragments it creates afterwards.
     */
    public void setCurrentlyPlayingPosition(int position, long playbackPosition)
    {
        mCurrentlyPlayingPosition = position;
        mCurrentPlaybackPosition = playbackPosition;
    }

    public void forceNotifyDataSetChanged()
    {
        // While the flag is set, getItemPosition returns POSITION_NONE for every page, so the
        // notifyDataSetChanged below rebuilds them all; RevertForce is posted 300 ms later on a
        // Handler tied to the current thread's looper.
        mBruteForceDatasetChanged = true;
        Handler handler = new Handler();
        handler.postDelayed(RevertForce, 300);
        notifyDataSetChanged();
    }

    private Runnable RevertForce = new BruteForceResetRunnable(this);

    /**
     * Read by getItemPosition and raised by forceNotifyDataSetChanged.
     */
    public boolean mBruteForceDatasetChanged = false;
}
