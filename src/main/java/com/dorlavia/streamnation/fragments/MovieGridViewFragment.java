/*
 * Shows a grid of movies, restoring it from saved state when the filter is unchanged and otherwise
 * loading it through a DataAccessLayer that calls back into this fragment. onSuccessOnBg runs off
 * the main thread: it drops answers for a page other than mPage, merges server results into the
 * current list, flags stale rows in the database, and hands the merged list over through the
 * volatile mPendingMovies field. onSuccessOnMainThread then swaps that list in, picks database,
 * appended or empty data, and pushes the result into the adapter. onResume reloads through
 * refreshIfNeeded whenever FilterUtils reports a filter change.
 */
package com.dorlavia.streamnation.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dorlavia.CoreNationApp.FilterScreen;
import com.dorlavia.CoreNationApp.HomeItemType;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.database.tables.TimestampedObject;
import com.dorlavia.data.model.Movie;
import com.dorlavia.data.model.Movies;
import com.dorlavia.data.model.Thumb;
import com.dorlavia.data.utils.CategoryUtils;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.data.utils.FilterUtils;
import com.dorlavia.data.utils.Utils;
import com.dorlavia.streamnation.activities.ContentActivity;
import com.dorlavia.streamnation.adapters.MovieGridAdapter;

import java.util.ArrayList;
import java.util.Map;

import unnamed.MovieDataUpdateTask;
import unnamed.MovieDownloadUpdateTask;

public class MovieGridViewFragment extends GridBaseFragment implements AdapterView.OnItemClickListener,
        DataAccessLayerListener {

    /**
     * Recreated in onViewCreated and set to null in onDestroy, so later callbacks check it for
     * null before use.
     */
    public MovieGridAdapter     mMovieGridAdapter;
    /**
     * Current model shown by the grid; saved in onSaveInstanceState and set to null by
     * refreshIfNeeded so the next result replaces it.
     */
    public Movies               mMovies;
    /**
     * Written on the background thread in onSuccessOnBg and read and cleared on the main thread,
     * hence volatile.
     */
    private volatile ArrayList<Movie> mPendingMovies;
    /**
     * Kept so a newer download status change can cancel the task still running for the previous
     * one.
     */
    private MovieDownloadUpdateTask mOnStatusChanged;

    /**
     * Only the item type and position go into the arguments bundle; the listener is set directly
     * on the field.
     */
    public static MovieGridViewFragment newInstance(HomeItemType homeItemType, TabChildFragment.TabChildFragmentListener tabChildFragmentListener, int position) {
        MovieGridViewFragment fragment = new MovieGridViewFragment();
        fragment.mTabChildFragmentListener = tabChildFragmentListener;
        Bundle bundle = new Bundle();
        bundle.putSerializable("object_type", homeItemType);
        bundle.putInt("item_position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    /************************************************************************************************/
    // FRAGMENT LIFECYCLE
    /************************************************************************************************/

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // We save our data model
        final String ARG_MOVIES = "mMovies";
        // A null mMovies is stored as is; onViewCreated restores only a non-null, non-empty list.
        outState.putSerializable(ARG_MOVIES, this.mMovies);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // We get the following from our bundle
        this.mHomeItemType = (HomeItemType) getArguments().get("object_type");
        // Together with mHomeItemType this forms the key FilterUtils uses to decide whether a
        // refresh is due.
        this.mFilterScreen = FilterScreen.FilterScreenMosaic;

        // instanciate resource
        this.mMovieGridAdapter = new MovieGridAdapter(getActivity().getApplicationContext(), this.mRowHeight);
        // The application context keeps the data layer from holding the activity, and this
        // fragment receives its callbacks.
        this.mDataAccessLayer = new DataAccessLayer(getActivity().getApplicationContext(), this);

        // Setting adapter to get displayed contents
        this.mGridView.setAdapter(this.mMovieGridAdapter);

        // init content (either using cache or rest operation
        boolean dataRefreshed = false;
        // Only on recreation: a pending filter change forces a reload, otherwise the saved list is
        // reused; a null or empty saved list leaves dataRefreshed false and falls through to
        // loadData.
        if (savedInstanceState != null) {
            boolean refresh = FilterUtils.sharedInstance().needRefresh(this.mHomeItemType, this.mFilterScreen);
            if (refresh) {
                // we make a refresh cause the filter changes since last call
                refreshIfNeeded();
            } else {
                // We try to restore from cache
                // re-use data when back screen
                final String ARG_MOVIES = "mMovies";
                Movies data = (Movies) savedInstanceState.getSerializable(ARG_MOVIES);
                if (data != null && data.getMovies() != null && data.getMovies().size() > 0) {
                    // restore the previous displayed content
                    this.mFilter = CategoryUtils.sharedInstance().getSelectedFilter("movies");
                    this.mMovies = data;
                    // mFilter is read just before, since isCurrentlyPlayingFirst is needed to
                    // order the restored list.
                    this.mMovieGridAdapter.setMovies(this.mMovies.getMovies(), this.mFilter.isCurrentlyPlayingFirst());
                    this.mMovieGridAdapter.notifyDataSetChanged();
                    dataRefreshed = true;
                }
            }
        }
        // link item listener
        this.mGridView.setOnItemClickListener(this);

        // After the refresh branch this calls loadData a second time; the mIsLoading check inside
        // loadData decides whether another request goes out.
        if (!dataRefreshed) {
            // Now we try to get some data to display
            this.loadData();
        } else {
            // The restore path skipped loading, so nothing else would hide the progress bar.
            if (mProgressBar != null) {
                //Le chargement a été fait depuis le onSaveInstantState donc il faut cacher
                // le progressBar
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbindDrawables(getView());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Later callbacks test the adapter for null, so they skip grid updates once this has run.
        if (this.mMovieGridAdapter != null) {
            this.mMovieGridAdapter = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.refreshIfNeeded();
    }

    public void refreshIfNeeded() {
        // refresh contents if filters change
        this.mFilter = CategoryUtils.sharedInstance().getSelectedFilter("movies");
        boolean refresh = FilterUtils.sharedInstance().needRefresh(this.mHomeItemType, this.mFilterScreen);
        if (refresh) {
            // If the swipeRefresh is refreshing, stop it
            if (this.mSwipeRefreshLayout != null) {
                this.mSwipeRefreshLayout.setRefreshing(false);
            }

            // Launch an asynchronous process called refresh.
            this.onRefresh();

            this.mProgressBar.setVisibility(View.VISIBLE);

            // Set grid data empty
            this.mMovies = null;
            if (this.mMovieGridAdapter != null) {
                this.mMovieGridAdapter.setMovies(new ArrayList<Movie>(0), this.mFilter.isCurrentlyPlayingFirst());
                this.mMovieGridAdapter.notifyDataSetChanged();
            }
            // Clearing the flag makes the refresh one-shot, so the next onResume does not reload
            // again.
            FilterUtils.sharedInstance().setNeedRefresh(this.mHomeItemType, this.mFilterScreen, false);
            // rebuild the options menu
            Activity activity = this.getActivity();
            activity.invalidateOptionsMenu();
        }
    }

    /************************************************************************************************/
    // DATA ACCESS
    /************************************************************************************************/

    @Override
    protected void loadData() {
        // Requests are sent only once the swipe layout exists and no load is running, so repeated
        // calls while loading are dropped.
        if (this.mSwipeRefreshLayout != null && !mIsLoading) {
            this.mDataAccessLayer.callGetWs(DataAccessLayer.WS_TYPE.WsTypeMovies, this.getParams());
            super.loadData();
        }
    }

    @Override
    public Object onSuccessOnBg(DataAccessLayer.WS_TYPE methodType, Object result, Map<String, String> params, boolean last) {
        // A result counts only if its params carry a "page" equal to mPage; for example, a page 2
        // answer arriving after mPage was reset to 1 is discarded by returning null.
        boolean ok = params != null && params.get("page") != null &&
                Integer.parseInt(params.get("page")) == this.mPage;
        if (!ok) {
            // the answer doesn't correspond to the page requested, so we skip data and wait for
            // correct data from network
            result = null;
        } else if (!last && this.mMovies != null && this.mMovies.getMovies() != null) {
            if (result != null) {
                Movies movies = (Movies) result;
                ArrayList<Movie> serverMovies = movies.getMovies();
                if (serverMovies != null && serverMovies.size() > 0) {
                    // The last server movie and the merge timestamp bound which local entries
                    // getContentsToRemove treats as stale.
                    Movie lastServerMovie = serverMovies.get(serverMovies.size() - 1);
                    ArrayList<Movie> localMovies =
                            (ArrayList<Movie>) Utils.deduplicateLists(
                                    this.mMovies.getMovies(), serverMovies);

                    // get list of potential contents to delete from general list and database
                    ArrayList<TimestampedObject> contentsToDelete =
                            Utils.getContentsToRemove(localMovies, lastServerMovie,
                                    movies.getMergedAtTimestamp());
                    // Stale entries leave both the in-memory list and the database. The database
                    // rows are flagged with the server's merge timestamp, not removed. The merged
                    // list replaces mMovies' list on the main thread.
                    localMovies.removeAll(contentsToDelete);
                    // Published for onSuccessOnMainThread, which applies it on the main thread.
                    this.mPendingMovies = localMovies;
                    DNDatabaseHelper.sharedInstance(getActivity()).flagAsDeleted(contentsToDelete,
                            movies.getMergedAtTimestamp());
                }
            }
        }
        return result;
    }

/************************************************************************************************/
    // LISTENERS
/************************************************************************************************/

    @Override
    public void onSuccessOnMainThread(DataAccessLayer.WS_TYPE methodType, Object result, Object extra,
                                      boolean append) {
        Activity activity = this.getActivity();
        if (activity != null) {
            // The list merged in the background is applied first and then cleared, so it is never
            // applied twice.
            if (this.mPendingMovies != null && this.mMovies != null) {
                this.mMovies.setMovies(this.mPendingMovies);
            }
            this.mPendingMovies = null;
            Movies dataFromDb = (Movies) extra;
            Movies dataFromNetwork = (Movies) result;

            // if an error occurs to get results, user has to remember the no more page got set
            if (!append &&
                    ((dataFromDb == null || dataFromDb.getMovies() == null || dataFromDb.getMovies().size() == 0) && dataFromNetwork == null ||
                            (dataFromNetwork.getMovies() == null || dataFromNetwork.getMovies().size() == 0))) {
                // On a non-append result this is reached when both database and network data are
                // null or empty, or when the network list is null or empty; then no branch below
                // changes mMovies and the grid keeps its current content.
                mNoMorePage = true;
            } else if (this.mMovies == null || this.mMovies.getMovies() == null || this.mRefreshState == RefreshState.Refresh) {
                if (dataFromDb != null) {
                    this.mMovies = dataFromDb;
                    resetBlurredContent();
                    if (this.mFilter != null && this.mFilter.isOfflineOnly()) {
                        this.showData();
                    }
                }
            } else if (append) {
                // We append data from the dataFromNetwork to the local contents of the current list.
                if (this.mMovies != null &&
                        this.mMovies.getMovies() != null &&
                        dataFromDb != null &&
                        dataFromDb.getMovies() != null) {

                    // merge both lists
                    ArrayList<Movie> updatedList =
                            (ArrayList) Utils.deduplicateLists(
                                    this.mMovies.getMovies(), dataFromDb.getMovies());
                    // The appended page comes from dataFromDb, deduplicated against the list
                    // already shown.
                    this.mMovies.setMovies(updatedList);
                }
            } else {
                //The mis à jour d'image blur
                resetBlurredContent();
            }

            if (this.mMovieGridAdapter != null) {
                if (this.mMovies != null) {
                    // Started again on every update with a non-null model, on the shared thread
                    // pool so it does not wait behind other tasks.
                    new MovieDataUpdateTask(this, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    // Without a filter, the list keeps its given order.
                    boolean isCurrentlyPlayingFirst = (this.mFilter != null) ?
                            this.mFilter.isCurrentlyPlayingFirst() : false;
                    this.mMovieGridAdapter.setMovies(this.mMovies.getMovies(), isCurrentlyPlayingFirst);
                }
                this.mMovieGridAdapter.notifyDataSetChanged();

                // Displaying the corresponding message. An empty screen with no more content to fetch is an empty view.
                if (mNoMorePage && this.mMovieGridAdapter.getCount() <= 0) {
                    this.showEmpty();
                    this.isEmpty = true;
                } else { // its loading screen
                    this.showData();
                    this.isEmpty = false;
                }
            }

            // The base class is called last, after the adapter already holds the new data.
            super.onSuccessOnMainThread(methodType, result, extra, append);
        }
    }

    /**
     * Picks the first movie whose grid thumb has a non-empty URI; for example, with movies [no
     * thumb, thumb A, thumb B] the second one becomes the blurred content.
     */
    private void resetBlurredContent() {
        if (this.mMovies != null && this.mMovies.getMovies() != null && this.mMovies.getMovies().size() > 0) {
            for (int i = 0; i < this.mMovies.getMovies().size(); i++) {
                Movie movie = this.mMovies.getMovies().get(i);
                Thumb thumb = ContentUtils.getThumbForGrid(movie);
                if (thumb != null && thumb.getUri() != null && !thumb.getUri().isEmpty()) {
                    this.setChoosedBlurredContent(movie, movie.getMovieId());
                    break;
                }
            }
        } else {
            return;
        }
    }

    /**
     * With data already on screen the failure only raises a toast and keeps the grid; otherwise
     * the base class handles the error with an empty screen.
     */
    @Override
   public void onFail(DataAccessLayer.WS_TYPE methodType, final VolleyError error) {
        Activity activity = getActivity();
        if (activity != null) {
            if (this.mMovies != null && this.mMovies.getMovies() != null && this.mMovies.getMovies().size() > 0) {
                // corner case: we already have some data from db
                this.isEmpty = false;
                // A null error is replaced with a new VolleyError so hasData can still be set
                // before the text is built.
                final VolleyError update = (error != null) ? error : new VolleyError();
                update.hasData = true;
                String text = getErrorText(update);
                if (text != null && text.length() > 0) {
                    Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
                }
                // We so don't care of network results
                this.showData();
            } else {
                this.isEmpty = true;
                super.onFail(methodType, error);
            }
        }
    }

    @Override
    public void onThreadFinished(DataAccessLayer.WS_TYPE methodType, Map<String, String> params, boolean append) {
        // Adds nothing; the base class handles thread completion.
        super.onThreadFinished(methodType, params, append);
    }

    @Override
    public void onRefresh() {
        // The base refresh runs first, then the shared load path sends the request.
        super.onRefresh();
        // let's ask for the common refresh thread
        this.loadData();
    }
/************************************************************************************************/
    // ACTIONS
/************************************************************************************************/

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // We check the returned object.
        Object movie = this.mMovieGridAdapter.getItem(i);
        // The adapter position is passed as the start index into the ids built from mMovies, so
        // the content screen opens on the tapped movie with the whole list available.
        if (movie != null) {
            Intent intent = ContentActivity.getIntent(this.getActivity(), Movies.getIds(this.mMovies.getMovies()), i,
                    HomeItemType.Movies);
            this.startActivity(intent);
        }
    }

    private void clearContents() {
        // Resets paging to the first page.
        this.mPage = 1;
    }
    /************************************************************************************************/
    // Download List refresh
    /************************************************************************************************/
    @Override
    public void onStatusChanged(long movieDownloadedId, int status) {
        // A second status change cancels the previous task, with interruption, before starting its
        // own, so only the latest change keeps running.
        if (mOnStatusChanged == null) {
            mOnStatusChanged = new MovieDownloadUpdateTask(this, movieDownloadedId, status);
        } else {
            mOnStatusChanged.cancel(true);
            mOnStatusChanged = new MovieDownloadUpdateTask(this, movieDownloadedId, status);
        }
        mOnStatusChanged.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
