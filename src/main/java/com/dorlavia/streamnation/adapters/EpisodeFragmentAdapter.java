/*
 * Pager adapter that makes one fragment per episode of a TVShow. When displayAbout is set, a
 * ShowDetailsFragment comes first at position 0. setTVShowEpisodes builds a flat episode list and
 * the page count from the show's episode-count map. Entries in that list may be null, and getItem
 * then asks the EpisodeAdapterListener to load that season. With the about page shown, pager
 * positions are one ahead of list indexes, and positionFor, getItem and the season helpers apply
 * that shift. setCurrentEpisode picks which episode is created with the extra true argument.
 */
package com.dorlavia.streamnation.adapters;

import androidx.fragment.app.Fragment;
import android.view.ViewGroup;

import com.dorlavia.adapters.SmartSupportFragmentStatePagerAdapter;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.streamnation.fragments.content.EpisodeFragment;
import com.dorlavia.streamnation.fragments.content.ShowDetailsFragment;
import com.dorlavia.streamnation.view.EpisodeCell;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import androidx.fragment.app.FragmentManager;


public class EpisodeFragmentAdapter extends SmartSupportFragmentStatePagerAdapter
{

    //---------------------------
    //  Globals
    //---------------------------

    protected boolean mDisplayAbout;
    /**
     * Passed into every fragment this adapter creates.
     */
    protected boolean mShowPaddingBottom;

    /**
     * Episode set by setCurrentEpisode. It takes effect in getItem only when both numbers are
     * above 0.
     */
    protected int mEpisodeNumber;
    protected int mSeasonNumber;
    /**
     * Page count returned by getCount: total episodes plus one when the about page is shown.
     */
    protected int size = 0;

    /**
     * Count map from the show, handed to the TVShow static helpers for all position arithmetic.
     */
    protected LinkedHashMap<Integer, Integer> mEpisodesCount;
    protected ArrayList<TVShowEpisode> mTVShowEpisodes;
    protected TVShow mTVShow;
    protected EpisodeCell.OnEpisodeClickListener mOnEpisodeClickListener;
    protected EpisodeAdapterListener mEpisodeAdapterListener;


    //---------------------------
    //  Public Methods
    //---------------------------

    public void setShouldAddPadding(boolean shouldAddPadding)
    {
        mShowPaddingBottom = shouldAddPadding;
    }
    public void setOnEpisodeClickListener(EpisodeCell.OnEpisodeClickListener l)
    {
        mOnEpisodeClickListener = l;
    }
    public void setCurrentEpisode(int seasonNumber, int episodeNumber)
    {
        mSeasonNumber = seasonNumber;
        mEpisodeNumber = episodeNumber;
    }
    public int positionFor(int season, int episode)
    {
        // Linear scan that returns a pager position, or -1 when there is no match or the list is
        // empty. Null entries still advance the position. For example, a match at list index 2
        // with displayAbout returns 3.
        if (mTVShowEpisodes != null && mTVShowEpisodes.size() > 0) {
            int position = 0;
            for (TVShowEpisode ep : mTVShowEpisodes) {
                if (ep != null && ep.getSeasonNumber() == season && ep.getEpisodeNumber() == episode) {
                    position = mDisplayAbout ? ++position : position;
                    return position;
                }
                position++;
            }
        }
        return -1;
    }

    public TVShowEpisode getTVShowEpisode(int index)
    {
        TVShowEpisode tvShowEpisode = null;

        if (index >= 0 && mTVShowEpisodes != null) {
            // Together the two checks amount to index < size, so the entry is fetched by raw list
            // index with no about-page shift. A negative or too-large index returns null.
            int adjustedIndex = mDisplayAbout ? index : index+1;

            if (mTVShowEpisodes.size() >= adjustedIndex && index < mTVShowEpisodes.size())
                tvShowEpisode = mTVShowEpisodes.get(index);

        }

        return tvShowEpisode;
    }

    /**
     * A null show is ignored and the previous state is kept. All fields are set before
     * notifyDataSetChanged, so the pager reads the new size. For example, counts of 10 and 8 with
     * the about page give size 19.
     */
    public synchronized void setTVShowEpisodes(TVShow tvShow, EpisodeAdapterListener listener, boolean displayAbout)
    {
        if (tvShow != null) {
            mEpisodesCount = tvShow.getEpisodesCounts();
            this.mTVShowEpisodes = TVShow.getEpisodesWithHashMap(tvShow.getTVShowSeason(), mEpisodesCount);
            size = TVShow.getTotalEpisodes(mEpisodesCount);

            if (displayAbout)
                size++;

            mTVShow = tvShow;
            mEpisodeAdapterListener = listener;
            mDisplayAbout = displayAbout;
            notifyDataSetChanged();
        }
    }


    //---------------------------
    //  Constructors
    //---------------------------

    public EpisodeFragmentAdapter(FragmentManager fm)
    {
        super(fm);
    }


    //---------------------------
    //  SmartSupportFragmentStatePagerAdapter Implementation
    //---------------------------

    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE makes the pager recreate a page. An EpisodeFragment is kept only when it
        // has an episode, so pages built for unloaded seasons are replaced after reload. A
        // ShowDetailsFragment is kept only if its show has season numbers.
        int result = POSITION_NONE;

        if (object != null) {

            if (object instanceof EpisodeFragment) {
                result = ((EpisodeFragment)object).getEpisode() != null ? POSITION_UNCHANGED : POSITION_NONE;
            }
            else if (object instanceof ShowDetailsFragment) {
                result = ((ShowDetailsFragment)object).getTVShow() != null &&
                        ((ShowDetailsFragment)object).getTVShow().getSeasonNumbers() != null &&
                        ((ShowDetailsFragment)object).getTVShow().getSeasonNumbers().length != 0 ? POSITION_UNCHANGED : POSITION_NONE;
            }
        }

        return result;
    }


    @Override
    public Fragment getItem(int position)
    {
        EpisodeFragment fragment = null;

        if (position == 0 && mDisplayAbout) {
            return ShowDetailsFragment.newInstance(mTVShow, false, mShowPaddingBottom);
        }

        // Removes the about-page offset. For example, position 5 with displayAbout reads list
        // index 4.
        int index = mDisplayAbout ? position - 1 : position;
        TVShowEpisode tvShowEpisode = mTVShowEpisodes.get(index);

        // A null entry means its season is not loaded. The listener gets the season for the pager
        // position, and a fragment with a null episode is still returned and later replaced
        // through getItemPosition.
        if (tvShowEpisode == null)
            mEpisodeAdapterListener.shouldLoadSeason(getSeasonNumberForPosition(position));

        if (mSeasonNumber > 0 && mEpisodeNumber > 0) {
            if (tvShowEpisode != null && tvShowEpisode.getSeasonNumber() == mSeasonNumber &&
                    tvShowEpisode.getEpisodeNumber() == mEpisodeNumber) {
                // Only the episode matching setCurrentEpisode gets the extra true flag, and every
                // other page takes the three-argument factory below.
                fragment = EpisodeFragment.newInstance(tvShowEpisode, mTVShow, mShowPaddingBottom, true);
            }
        }

        if (fragment == null) {
            fragment = EpisodeFragment.newInstance(tvShowEpisode, mTVShow, mShowPaddingBottom);
        }

        fragment.setOnEpisodeClickListener(mOnEpisodeClickListener);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // The superclass may return an existing fragment that was not made through getItem, so the
        // click listener is attached again here.
        Fragment fragment = (Fragment)super.instantiateItem(container, position);

        if (fragment != null && fragment instanceof EpisodeFragment) {
            ((EpisodeFragment)fragment).setOnEpisodeClickListener(mOnEpisodeClickListener);
        }
        return fragment;
    }

    @Override
    public int getCount()
    {
        return size;
    }

    public int getSeasonNumberForPosition(int position)
    {
            // The about page, and any call before episodes are set, map to season 0.
            if (mEpisodesCount == null || (position <= 0 && mDisplayAbout))
        return 0;

        return TVShow.getSeasonNumberForPosition(mEpisodesCount, position);
    }

    public int getSeasonPositionForPosition(int position)
    {
        if (mEpisodesCount == null || (position <= 0 && mDisplayAbout))
            return 0;

        // The same guard as above, then the helper's result is shifted up by one.
        return TVShow.getSeasonPositionForPosition(mEpisodesCount, position) + 1;
    }

    public int getItemPositionForHeaderPosition(int position)
    {
        if (mEpisodesCount == null || (position <= 0 && mDisplayAbout))
            return 0;

        // The header position is shifted down by one for the helper and the result shifted back up
        // by one.
        return TVShow.getItemPositionForSeasonPosition(mEpisodesCount, position-1) + 1;
    }


    /**
     * Called from getItem when a page's episode has not been loaded yet.
     */
    public interface EpisodeAdapterListener {

        //---------------------------
        //  Public Methods
        //---------------------------

        void shouldLoadSeason(int seasonNumber);

    }
}
