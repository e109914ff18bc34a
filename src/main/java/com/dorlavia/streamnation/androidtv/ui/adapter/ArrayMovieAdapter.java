/*
 * Feeds a paged row of movies to a Leanback list. init shows 25 placeholder movies, the last with
 * movie id -1, and starts an ArrayMovieLoadRunnable, immediately or after a delay of 250 ms per
 * row position. onSuccessOnBg discards answers for any page but mPage and, for network answers,
 * merges the page into mMovies and removes and flags entries marked for deletion.
 * onSuccessOnMainThread puts page 1 in place of the placeholders or appends later pages, adds an
 * optional id -1 cell and reports emptiness to mArrayCustomAdapterInterface. loadMore, onFail and
 * onThreadFinished share mPage and mIsLoading.
 */
package com.dorlavia.streamnation.androidtv.ui.adapter;

import android.content.Context;

import com.android.volley.VolleyError;
import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.database.tables.TimestampedObject;
import com.dorlavia.data.model.Movie;
import com.dorlavia.data.model.Movies;
import com.dorlavia.data.utils.Filter;
import com.dorlavia.data.utils.Utils;

import java.util.ArrayList;
import java.util.Map;

import unnamed.ArrayMovieLoadRunnable;
import androidx.leanback.widget.Presenter;

public class ArrayMovieAdapter extends ArrayCustomAdapter implements DataAccessLayerListener
{
    /**
     * Movies behind this row: the placeholders, then page 1, then merged later pages. The
     * emptiness flag and the extra cell's index come from it.
     */
    private Movies mMovies;

    /**
     * Kept as a field so destroy can cancel the same instance that init may have posted.
     */
    private Runnable CallMovieWs = new ArrayMovieLoadRunnable(this);

    public ArrayMovieAdapter(Presenter config) {
        super(config);
    }

    public void init(Context context, WS_TYPE wsType, Map<String, String> filterMap, ArrayCustomAdapterInterface arrayAdapterInterface)
    {
        super.init(context, wsType, filterMap, arrayAdapterInterface);
        // No position is given on this path, so loading is not delayed.
        init(0);
    }

    public void init(Context context, WS_TYPE wsType, Filter filter, int positionInParent, ArrayCustomAdapterInterface arrayAdapterInterface)
    {
        super.init(context, wsType, filter, positionInParent, arrayAdapterInterface);
        init(positionInParent);
    }

    private void init(int positionInParent) {
        // Rows 0 and 1 start now; others wait positionInParent * 250 ms, e.g. row 3 waits 750 ms,
        // half the delay of the album and artist rows.
        if (positionInParent > 1)
        {
            mHandler.postDelayed(CallMovieWs, positionInParent * 250);
        }
        else {
            CallMovieWs.run();
        }

        mMovies        = new Movies();
        ArrayList<Movie> movies = new ArrayList<>(PER_PAGE + 1);
        // Creates 25 blank movies for PER_PAGE = 24, and sets movie id -1 only on index 24.
        for (int i = 0; i < PER_PAGE + 1; i++)
        {
            Movie movie  = new Movie();
            if ( i == PER_PAGE) {
                movie.setMovieId(-1L);
            }
            movies.add(movie);
        }
        mMovies.setMovies(movies);

        // The placeholders replace whatever the adapter showed before.
        clear();
        addAll(0, mMovies.getMovies());
    }

    @Override
    public Object onSuccessOnBg(WS_TYPE wsType, Object resultObject, Map<String, String> filterMap, boolean fromCache)
    {
        // Keeps only answers whose "page" value equals mPage; e.g. mPage 3 drops a page 2 answer,
        // and a missing map or key drops it too.
        boolean sameRequest = filterMap != null
                && filterMap.get("page")!=null
                && Integer.parseInt(filterMap.get("page")) == mPage;

        if (! sameRequest)
        {
            resultObject = null;
        }
        else if (! fromCache)
        {
            // Only a network answer for the current page is reconciled; cached ones are returned
            // as they came.
            if (mMovies != null && mMovies.getMovies() != null && resultObject != null)
            {
                Movies movies = (Movies) resultObject;
                ArrayList<Movie> newMovies = movies.getMovies();
                if (newMovies != null && newMovies.size() > 0)
                {
                    // The response's last movie bounds the page for getContentsToRemove, along
                    // with the merge timestamp.
                    Movie lastMovie = newMovies.get(newMovies.size() - 1);

                    mMovies.setMovies((ArrayList) Utils.deduplicateLists(mMovies.getMovies(), newMovies));

                    /**
                     * we now focus on the items that were SUPPOSED to have been retrieved
                     * within the currently computed page. For every one of them, if id did not show up in the backend response,
                     * we will flag the local version as deleted.
                     */
                    ArrayList<TimestampedObject> moviesToRemove = Utils.getContentsToRemove(mMovies.getMovies(),
                            lastMovie,
                            movies.getMergedAtTimestamp());
                    // The chosen movies leave the held list and are flagged deleted with the
                    // response's merge timestamp.
                    mMovies.getMovies().removeAll(moviesToRemove);
                    DNDatabaseHelper.sharedInstance(mContext).flagAsDeleted(moviesToRemove, movies.getMergedAtTimestamp());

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
            Movies backgroundThreadMovies  = (Movies)  bgThreadResultObject;
            Movies newMovies               = (Movies)  resultObject;
            // With && binding tighter than ||, a network answer sets the end of paging when the
            // background list is absent or empty and resultObject is null, or when resultObject's
            // list is null or empty.
            if (! fromCache && (
                    (backgroundThreadMovies == null || backgroundThreadMovies.getMovies() == null || backgroundThreadMovies.getMovies().size() == 0) &&
                            newMovies == null || newMovies.getMovies() == null || newMovies.getMovies().size() == 0)
                    )
            {
                mNoMorePage  = true;
            }
            else if (mMovies != null && mMovies.getMovies() != null && mPage != 1)
            {
                    /**
                     * movies not null and second page or more
                     */
                if (fromCache)
                {
                    if (mMovies != null && mMovies.getMovies() != null && backgroundThreadMovies != null && backgroundThreadMovies.getMovies() != null)
                    {
                        // Later pages are added at the adapter's end and then merged into mMovies.
                        addAll(size(), backgroundThreadMovies.getMovies());
                        mMovies.setMovies((ArrayList) Utils.deduplicateLists(mMovies.getMovies(), backgroundThreadMovies.getMovies()));
                    }
                }
                else if (backgroundThreadMovies != null)
                {
                    addAll(size(), backgroundThreadMovies.getMovies());
                    mMovies.setMovies((ArrayList) Utils.deduplicateLists(mMovies.getMovies(), backgroundThreadMovies.getMovies()));
                }
            }
            else if (backgroundThreadMovies != null)
            {
                /**
                 * first page
                 */
                mMovies = backgroundThreadMovies;
                // Page 1 becomes mMovies and replaces all adapter items, placeholders included.
                clear();
                addAll(0, mMovies.getMovies());
            }

            if (mExtraCell)
            {
                Movie movie  = new Movie();
                movie.setMovieId(-1L);
                // The id -1 cell is inserted at the held list's size, e.g. 24 for one full page.
                add(mMovies.getMovies().size(), movie);
            }

            if (mArrayCustomAdapterInterface != null)
            {
                // A first movie whose movie id is 0 also counts as empty.
                boolean empty = (mMovies == null || mMovies.getMovies() == null || mMovies.getMovies().size() == 0
                        || mMovies.getMovies().get(0) == null || mMovies.getMovies().get(0).getMovieId() == 0);

                mArrayCustomAdapterInterface.onDataLoaded(mPositionInParent, fromCache, empty);
            }
        }
    }

    @Override
    public void onFail(WS_TYPE wsType, VolleyError error)
    {
        // Steps back so the next loadMore asks for the failed page again; page 1 stays at 1.
        if (mPage > 1)
            mPage--;
    }

    @Override
    public void onThreadFinished(WS_TYPE wsType, Map<String, String> filterMap, boolean fromCache) {
        // A cached answer does not release loading; only the network pass does.
        if (! fromCache)
            mIsLoading = false;
    }

    @Override
    public void destroy()
    {
        if (mHandler != null)
        {
            // Drops a delayed first load not yet run.
            mHandler.removeCallbacks(CallMovieWs);
        }

        super.destroy();
    }


    @Override
    public void loadMore() {
        // Only one page is requested at a time; the flag blocks further calls until
        // onThreadFinished sees the network pass end.
        if (! mIsLoading)
        {
            mIsLoading = true;
            // Raised before the request so onSuccessOnBg's page check matches the new page.
            mPage++;
            CallMovieWs.run();
            super.loadMore();
        }
    }
}
