/*
 * Feeds a paged row of artists to a Leanback list, in the same shape as the album row. init puts
 * 25 placeholder artists on screen, the last with id -1, and triggers an ArrayArtistLoadRunnable,
 * either directly or after a position-based delay. onSuccessOnBg keeps only answers whose page
 * matches mPage; for network pages it merges them into mArtists and drops and flags missing
 * entries. onSuccessOnMainThread then shows page 1 in place of the placeholders or appends later
 * pages, and reports through mArrayCustomAdapterInterface. loadMore, onFail and onThreadFinished
 * share mPage and mIsLoading so that only one page request is in flight.
 */
package com.dorlavia.streamnation.androidtv.ui.adapter;

import android.content.Context;

import com.android.volley.VolleyError;
import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.database.tables.TimestampedObject;
import com.dorlavia.data.model.Artist;
import com.dorlavia.data.model.Artists;
import com.dorlavia.data.utils.Filter;
import com.dorlavia.data.utils.Utils;

import java.util.ArrayList;
import java.util.Map;

import unnamed.ArrayArtistLoadRunnable;
import androidx.leanback.widget.Presenter;

public class ArrayArtistAdapter extends ArrayCustomAdapter implements DataAccessLayerListener
{
    /**
     * Artists for this row: placeholders at first, then page 1, then page 1 merged with each later
     * page. This list decides both the emptiness report and where the extra cell goes.
     */
    private Artists mArtists;

    /**
     * Held as a field so that destroy can remove the exact instance that init may have posted on
     * mHandler.
     */
    private Runnable CallArtistWs = new ArrayArtistLoadRunnable(this);

    public ArrayArtistAdapter(Presenter config) {
        super(config);
    }

    public void init(Context context, WS_TYPE wsType, Map<String, String> filterMap, ArrayCustomAdapterInterface arrayAdapterInterface)
    {
        super.init(context, wsType, filterMap, arrayAdapterInterface);
        // No row position comes with a filter map, so the load is not delayed.
        init(0);
    }

    public void init(Context context, WS_TYPE wsType, Filter filter, int positionInParent, ArrayCustomAdapterInterface arrayAdapterInterface)
    {
        super.init(context, wsType, filter, positionInParent, arrayAdapterInterface);
        init(positionInParent);
    }

    /**
     * Requests data first and only then shows placeholders; both steps run on every init call.
     */
    private void init(int positionInParent) {

        // Positions 0 and 1 start at once; others are delayed by positionInParent * 500 ms, so row
        // 4 starts after 2000 ms.
        if (positionInParent > 1)
        {
            mHandler.postDelayed(CallArtistWs, positionInParent * 500);
        }
        else {
            CallArtistWs.run();
        }

        mArtists        = new Artists();
        ArrayList<Artist> artists = new ArrayList<>(PER_PAGE + 1);
        // Makes 25 artists for PER_PAGE = 24; only index 24 is given id -1, marking the cell after
        // a full page.
        for (int i = 0; i < PER_PAGE + 1; i++)
        {
            Artist artist  = new Artist();
            if ( i == PER_PAGE) {
                artist.setId(-1L);
            }
            artists.add(artist);
        }
        mArtists.setArtists(artists);

        // Any earlier items are dropped before the placeholders go in.
        clear();
        addAll(0, mArtists.getArtists());
    }

    @Override
    public Object onSuccessOnBg(WS_TYPE wsType, Object resultObject, Map<String, String> filterMap, boolean fromCache)
    {
        // The page parsed from the request's filter map must equal mPage; answers for an earlier
        // page, or with no page entry, become null.
        boolean sameRequest = filterMap != null
                                    && filterMap.get("page")!=null
                                    && Integer.parseInt(filterMap.get("page")) == mPage;

        if (! sameRequest)
        {
            resultObject = null;
        }
        else if (! fromCache)
        {
            // Reached only for a live network answer to the current page; cached data skips
            // reconciliation.
            if (mArtists != null && mArtists.getArtists() != null && resultObject != null)
            {
                Artists artists = (Artists) resultObject;
                ArrayList<Artist> newArtists = artists.getArtists();
                if (newArtists != null && newArtists.size() > 0)
                {
                    // Marks the end of the returned page for getContentsToRemove, alongside the
                    // merge timestamp of the response.
                    Artist lastArtist = newArtists.get(newArtists.size() - 1);

                    mArtists.setArtists((ArrayList) Utils.deduplicateLists(mArtists.getArtists(), newArtists));

                    /**
                     * we now focus on the items that were SUPPOSED to have been retrieved
                     * within the currently computed page. For every one of them, if id did not show up in the backend response,
                     * we will flag the local version as deleted.
                     */
                    ArrayList<TimestampedObject> artistsToRemove = Utils.getContentsToRemove(mArtists.getArtists(),
                            lastArtist,
                            artists.getMergedAtTimestamp());

                    // Entries picked for removal leave the held list and are flagged deleted in
                    // the database with the response's merge timestamp.
                    mArtists.getArtists().removeAll(artistsToRemove);
                    DNDatabaseHelper.sharedInstance(mContext).flagAsDeleted(artistsToRemove, artists.getMergedAtTimestamp());
                }
            }
        }
        return resultObject;
    }

    @Override
    public void onSuccessOnMainThread(WS_TYPE wsType, Object resultObject, Object bgThreadResultObject, boolean fromCache)
    {
        if (mContext != null)
        {
            Artists backgroundThreadArtists  = (Artists)  bgThreadResultObject;
            Artists newArtists               = (Artists)  resultObject;
            // Operator precedence groups this as: (background list absent or empty and
            // resultObject null), or resultObject's list null or empty, all only for network
            // answers.
            if (! fromCache && (
                            (backgroundThreadArtists == null || backgroundThreadArtists.getArtists() == null || backgroundThreadArtists.getArtists().size() == 0)
                            && newArtists == null || newArtists.getArtists() == null || newArtists.getArtists().size() == 0) )
            {
                // Paging is marked finished and nothing is added or removed.
                mNoMorePage  = true;

            }
            else if (mArtists != null && mArtists.getArtists() != null && mPage != 1)
            {
                    /**
                     * artists not null and second page or more
                     */
                if (fromCache)
                {
                    if (mArtists != null && mArtists.getArtists() != null && backgroundThreadArtists != null && backgroundThreadArtists.getArtists() != null)
                    {
                        // Appends the page after whatever the adapter holds now, then folds it
                        // into mArtists so later size and emptiness checks see it.
                        addAll(size(), backgroundThreadArtists.getArtists());
                        mArtists.setArtists((ArrayList) Utils.deduplicateLists(mArtists.getArtists(), backgroundThreadArtists.getArtists()));
                    }
                }
                else if (backgroundThreadArtists != null)
                {
                    addAll(size(), backgroundThreadArtists.getArtists());
                    mArtists.setArtists((ArrayList) Utils.deduplicateLists(mArtists.getArtists(), backgroundThreadArtists.getArtists()));
                }
            }
            else if (backgroundThreadArtists != null)
            {
                /**
                 * first page
                 */
                mArtists = backgroundThreadArtists;
                // The first page takes over mArtists and rebuilds the adapter, which removes the
                // init placeholders.
                clear();
                addAll(0, mArtists.getArtists());
            }

            if (mExtraCell)
            {
                Artist artist  = new Artist();
                artist.setId(-1L);
                // Inserted at the held list's size, e.g. index 24 after one full page, with id -1.
                add(mArtists.getArtists().size(), artist);
            }

            if (mArrayCustomAdapterInterface != null)
            {
                // A first artist with id 0 also counts as empty, not only a null or zero-length
                // list.
                boolean empty = (mArtists == null || mArtists.getArtists() == null || mArtists.getArtists().size() == 0
                        || mArtists.getArtists().get(0) == null || mArtists.getArtists().get(0).getId() == 0);

                mArrayCustomAdapterInterface.onDataLoaded(mPositionInParent, fromCache, empty);
            }
        }
    }

    @Override
    public void onFail(WS_TYPE wsType, VolleyError error)
    {
        // The failed page is requested again by the next loadMore.
        if (mPage > 1)
            mPage--;
        // With the flag cleared, a retry through loadMore is possible.
        mIsLoading = false;
    }

    @Override
    public void onThreadFinished(WS_TYPE wsType, Map<String, String> filterMap, boolean fromCache) {
        // Cached answers leave mIsLoading set; the network pass for the page is what frees it.
        if (! fromCache)
            mIsLoading = false;
    }

    @Override
    public void destroy()
    {
        if (mHandler != null)
        {
            // Stops a delayed first load that has not run yet.
            mHandler.removeCallbacks(CallArtistWs);
        }

        super.destroy();
    }


    @Override
    public void loadMore() {
        // One page per request: further calls are ignored until onThreadFinished reports the
        // network pass done, or onFail its failure.
        if (! mIsLoading)
        {
            mIsLoading = true;
            // The page number changes before the request so that the page check in onSuccessOnBg
            // matches the new page.
            mPage++;
            CallArtistWs.run();
            // Only logs.
            super.loadMore();
        }
    }
}
