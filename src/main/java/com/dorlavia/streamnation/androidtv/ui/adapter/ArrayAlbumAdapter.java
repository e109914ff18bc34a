/*
 * Feeds a paged row of albums to a Leanback list. init first shows PER_PAGE blank cells plus one
 * cell with id -1, then starts the load through an ArrayAlbumLoadRunnable, either at once or after
 * a delay that grows with the row's position. Results arrive in two steps. onSuccessOnBg drops
 * answers for any page other than mPage and reconciles a network page with the held list.
 * onSuccessOnMainThread then replaces the items (page 1) or extends them (later pages) and reports
 * to mArrayCustomAdapterInterface. loadMore advances mPage behind the mIsLoading flag, which
 * onThreadFinished or onFail releases.
 */
package com.dorlavia.streamnation.androidtv.ui.adapter;

import android.content.Context;

import com.android.volley.VolleyError;
import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.database.tables.TimestampedObject;
import com.dorlavia.data.model.Album;
import com.dorlavia.data.model.Albums;
import com.dorlavia.data.utils.Filter;
import com.dorlavia.data.utils.Utils;

import java.util.ArrayList;
import java.util.Map;

import unnamed.ArrayAlbumLoadRunnable;
import androidx.leanback.widget.Presenter;

public class ArrayAlbumAdapter extends ArrayCustomAdapter implements DataAccessLayerListener
{
    /**
     * Albums held for this row: the placeholders from init at first, then the page 1 result,
     * growing as later pages are merged in. The emptiness check and the extra-cell index read this
     * list.
     */
    private Albums                     mAlbums;

    /**
     * Kept in a field so that the same instance can be posted with a delay and then removed from
     * mHandler in destroy.
     */
    private Runnable CallAlbumWs = new ArrayAlbumLoadRunnable(this);

    public ArrayAlbumAdapter(Presenter config) {
        super(config);
    }

    public void init(Context context, WS_TYPE wsType, Map<String, String> filterMap, ArrayCustomAdapterInterface arrayAdapterInterface)
    {
        super.init(context, wsType, filterMap, arrayAdapterInterface);
        // The filter-map setup has no row position, so the first load starts at once.
        init(0);
    }

    public void init(Context context, WS_TYPE wsType, Filter filter, int positionInParent, ArrayCustomAdapterInterface arrayAdapterInterface)
    {
        super.init(context, wsType, filter, positionInParent, arrayAdapterInterface);
        init(positionInParent);
    }

    /**
     * Starts the first load, then fills the row with placeholders so the list has cells to draw
     * before any data arrives.
     */
    private void init(int positionInParent) {

        // Rows 0 and 1 load immediately; farther rows wait positionInParent * 500 ms, e.g. row 3
        // waits 1500 ms, which staggers the requests across rows.
        if (positionInParent > 1)
        {
            mHandler.postDelayed(CallAlbumWs, positionInParent * 500);
        }
        else {
            CallAlbumWs.run();
        }

        mAlbums        = new Albums();
        ArrayList<Album> albums = new ArrayList<>(PER_PAGE);
        // Builds PER_PAGE + 1 = 25 blank albums; the last one, i == 24, gets id -1, the same id
        // the extra cell uses in onSuccessOnMainThread.
        for (int i = 0; i < PER_PAGE + 1; i++)
        {
            Album album  = new Album();
            if ( i == PER_PAGE) {
                album.setId(-1L);
            }
            albums.add(album);
        }
        mAlbums.setAlbums(albums);

        // Clearing first makes a repeated init replace the shown items instead of appending to
        // them.
        clear();
        addAll(0, mAlbums.getAlbums());
    }

    @Override
    public Object onSuccessOnBg(WS_TYPE wsType, Object resultObject, Map<String, String> filterMap, boolean fromCache)
    {
        // An answer counts only if its "page" entry parses to mPage. For example, a late page 2
        // answer that arrives after loadMore moved mPage to 3 is nulled, and so is one with no map
        // or no page key.
        boolean sameRequest = filterMap != null
                                    && filterMap.get("page")!=null
                                    && Integer.parseInt(filterMap.get("page")) == mPage;

        if (! sameRequest)
        {
            resultObject = null;
        }
        else if (! fromCache)
        {
            // Only a network answer for the current page gets here; cached answers are returned
            // untouched.
            if (mAlbums != null && mAlbums.getAlbums() != null && resultObject != null)
            {
                Albums albums = (Albums) resultObject;
                ArrayList<Album> newAlbums = albums.getAlbums();
                if (newAlbums != null && newAlbums.size() > 0)
                {
                    // The last album in the response marks where this page ends;
                    // getContentsToRemove takes it together with the page's merge timestamp.
                    Album lastAlbum = newAlbums.get(newAlbums.size() - 1);

                    mAlbums.setAlbums((ArrayList) Utils.deduplicateLists(mAlbums.getAlbums(), newAlbums));

                    /**
                     * we now focus on the items that were SUPPOSED to have been retrieved
                     * within the currently computed page. For every one of them, if id did not show up in the backend response,
                     * we will flag the local version as deleted.
                     */
                    ArrayList<TimestampedObject> albumsToRemove = Utils.getContentsToRemove(mAlbums.getAlbums(),
                            lastAlbum,
                            albums.getMergedAtTimestamp());
                    // The same list is dropped from memory and flagged in the database, so both
                    // sides lose the same albums.
                    mAlbums.getAlbums().removeAll(albumsToRemove);
                    DNDatabaseHelper.sharedInstance(mContext).flagAsDeleted(albumsToRemove, albums.getMergedAtTimestamp());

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
            Albums backgroundThreadAlbums  = (Albums)  bgThreadResultObject;
            Albums newAlbums               = (Albums)  resultObject;
            // Because && binds tighter than ||, a network answer ends paging when the background
            // list is missing or empty and resultObject is null, or when resultObject's list is
            // null or empty.
            if (! fromCache && (
                        (backgroundThreadAlbums == null || backgroundThreadAlbums.getAlbums() == null || backgroundThreadAlbums.getAlbums().size() == 0) &&
                        newAlbums == null || newAlbums.getAlbums() == null || newAlbums.getAlbums().size() == 0)
               )
            {
                // Only the flag changes; the items already shown stay as they are.
                mNoMorePage  = true;
            }
            else if (mAlbums != null && mAlbums.getAlbums() != null && mPage != 1)
            {
                    /**
                     * albums not null and second page or more
                     */
                if (fromCache)
                {
                    if (mAlbums != null && mAlbums.getAlbums() != null && backgroundThreadAlbums != null && backgroundThreadAlbums.getAlbums() != null)
                    {
                        // Later pages go on at the current end of the adapter, and are then merged
                        // into mAlbums so the held list follows what is shown.
                        addAll(size(), backgroundThreadAlbums.getAlbums());
                        mAlbums.setAlbums((ArrayList) Utils.deduplicateLists(mAlbums.getAlbums(), backgroundThreadAlbums.getAlbums()));
                    }
                }
                else if (backgroundThreadAlbums != null)
                {
                    addAll(size(), backgroundThreadAlbums.getAlbums());
                    mAlbums.setAlbums((ArrayList) Utils.deduplicateLists(mAlbums.getAlbums(), backgroundThreadAlbums.getAlbums()));
                }
            }
            else if (backgroundThreadAlbums != null)
            {
                /**
                 * first page
                 */
                mAlbums = backgroundThreadAlbums;
                // Page 1 replaces the init placeholders: the held list becomes the result and the
                // adapter is rebuilt from it.
                clear();
                addAll(0, mAlbums.getAlbums());
            }

            if (mExtraCell)
            {
                Album album  = new Album();
                album.setId(-1L);
                // The extra cell, id -1, goes right after the held albums, at index mAlbums size;
                // e.g. 24 albums put it at index 24.
                add(mAlbums.getAlbums().size(), album);
            }

            if (mArrayCustomAdapterInterface != null)
            {
                // Also counts as empty when the first album's id is 0, so a list whose leading
                // item has no id reports as having no data.
                boolean empty = (mAlbums == null || mAlbums.getAlbums() == null || mAlbums.getAlbums().size() == 0
                        || mAlbums.getAlbums().get(0) == null || mAlbums.getAlbums().get(0).getId() == 0);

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
        // Releasing the flag lets the next loadMore send again.
        mIsLoading = false;
    }

    @Override
    public void onThreadFinished(WS_TYPE wsType, Map<String, String> filterMap, boolean fromCache) {
        // Only the network pass releases the flag, so a cached answer for the same page leaves
        // loadMore blocked until the network answer is in.
        if (! fromCache)
            mIsLoading = false;
    }

    @Override
    public void destroy()
    {
        if (mHandler != null)
        {
            // Cancels a first load still waiting from init's postDelayed, so it cannot fire after
            // the adapter is destroyed.
            mHandler.removeCallbacks(CallAlbumWs);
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
            // mPage moves before the request so that onSuccessOnBg accepts answers for the new
            // page and drops those for the old one.
            mPage++;
            CallAlbumWs.run();
            // The base loadMore only writes a debug log.
            super.loadMore();
        }
    }
}
