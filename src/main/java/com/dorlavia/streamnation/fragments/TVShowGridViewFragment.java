/*
 * Shows a paged grid of TV shows, fetching pages through DataAccessLayer and getting results back
 * through the listener callbacks on this fragment. A response first passes through onSuccessOnBg
 * on a background thread, where a reloaded first page is merged into the current list and parked
 * in mPendingTVShows. onSuccessOnMainThread then installs that list, picks the list to display
 * from the callback results and hands it to the adapter. The loaded TVShows object is saved in the
 * instance state, so a recreated view can show it again without another request.
 */
package com.dorlavia.streamnation.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dorlavia.CoreNationApp;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.database.tables.TimestampedObject;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.data.model.TVShows;
import com.dorlavia.data.model.Thumb;
import com.dorlavia.data.utils.CategoryUtils;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.data.utils.FilterUtils;
import com.dorlavia.data.utils.Utils;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.activities.ContentActivity;
import com.dorlavia.streamnation.adapters.TVShowGridAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.TVShowDownloadStateTask;
import unnamed.TVShowDownloadStatusTask;

public class TVShowGridViewFragment extends GridBaseFragment  implements AdapterView.OnItemClickListener, DataAccessLayerListener {


    //region Variables
    public TVShowGridAdapter mTVShowGridAdapter;
    public TVShows mTVShows;
    /**
     * Written on the background thread in onSuccessOnBg and read, then cleared, on the main thread
     * in onSuccessOnMainThread; volatile makes that write visible across the two threads.
     */
    private volatile ArrayList<TVShow> mPendingTVShows;
    //endregion

    //region Constructors
    public static TVShowGridViewFragment newInstance(CoreNationApp.HomeItemType homeItemType, TabChildFragment.TabChildFragmentListener tabChildFragmentListener, int itemPosition) {
        // The listener is stored in a field, while the home item type and position go into the
        // arguments bundle.
        TVShowGridViewFragment f = new TVShowGridViewFragment();
        f.mTabChildFragmentListener = tabChildFragmentListener;

        Bundle b = new Bundle();
        b.putSerializable("object_type", homeItemType);
        b.putInt("item_position", itemPosition);
        f.setArguments(b);
        return f;
    }
    //endregion

    //region LifeCycle
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The whole TVShows object is stored as a Serializable, so onViewCreated can rebuild the
        // grid from it.
        outState.putSerializable("mTVShows", mTVShows);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView)mEmptyView.findViewById(R.id.tv_empty_text)).setText(R.string.tvSHows_noTvShowsText);
        mFilterScreen = CoreNationApp.FilterScreen.FilterScreenMosaic;
        mHomeItemType = CoreNationApp.HomeItemType.TvShows;
        boolean hasCache = false;
        // The adapter must exist before the saved-state branch below, because that branch fills it
        // directly.
        mTVShowGridAdapter = new TVShowGridAdapter(getActivity(), mRowHeight);
        mGridView.setAdapter(mTVShowGridAdapter);
        mGridView.setAdapter(mTVShowGridAdapter);
        if (savedInstanceState != null) {
            TVShows tvsShows = (TVShows) savedInstanceState.getSerializable("mTVShows");
            // A restored list counts as cache only if it has at least one show; a null or empty
            // list falls through to loadData.
            if (tvsShows != null && tvsShows.getTVShows() != null && tvsShows.getTVShows().size() > 0) {
                // The filter is read before filling the adapter because its
                // isCurrentlyPlayingFirst flag sets the adapter's ordering.
                mFilter = CategoryUtils.sharedInstance().getSelectedFilter("shows");
                hasCache = true;
                mTVShows = tvsShows;
                mTVShowGridAdapter.setTVShows(mTVShows.getTVShows(), mFilter.isCurrentlyPlayingFirst());

                mTVShowGridAdapter.notifyDataSetChanged();
            }
        }
        // Passing this as the listener routes results to onSuccessOnBg, onSuccessOnMainThread and
        // onFail below.
        mDataAccessLayer = new DataAccessLayer(getActivity(), this);
        mGridView.setOnItemClickListener(this);
        if(!hasCache) {
            loadData();
        } else {
            if(mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
        }
        // The categories request runs even when cached shows were restored. Its params carry no
        // "page" key, so if its response reaches onSuccessOnBg, the result there becomes null.
        DataAccessLayer dataAccessLayer = new DataAccessLayer(getActivity(), this);
        Map<String,String> params = new HashMap<>();
        params.put("category_type","shows");
        dataAccessLayer.callGetWs(DataAccessLayer.WS_TYPE.WsTypeCategories, params);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbind drawables
        unbindDrawables(getView());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mTVShowGridAdapter != null) {
            mTVShowGridAdapter = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The filter is re-read on each resume, since another screen may have changed the
        // selection.
        mFilter = CategoryUtils.sharedInstance().getSelectedFilter("shows");

        //Refresh needed when a new filter has been applied
        if(FilterUtils.sharedInstance().needRefresh(mHomeItemType, mFilterScreen)){
            if(mSwipeRefreshLayout != null)
                mSwipeRefreshLayout.setRefreshing(false);
            onRefresh();

            mProgressBar.setVisibility(View.VISIBLE);

            mTVShows = null;
            if(mTVShowGridAdapter != null) {
                mTVShowGridAdapter.setTVShows(new ArrayList<TVShow>(0), mFilter.isCurrentlyPlayingFirst());
                mTVShowGridAdapter.notifyDataSetChanged();
            }

            FilterUtils.sharedInstance().setNeedRefresh(mHomeItemType, mFilterScreen, false);
            getActivity().invalidateOptionsMenu();
        }
    }
    //endregion


    //region Loading
    /**
     * Load content from webservices
     */
    @Override
    protected void loadData() {
        // Nothing is requested until the swipe layout exists, or while mIsLoading is set, so
        // overlapping requests are not sent.
        if(mSwipeRefreshLayout != null && !mIsLoading) {
            mDataAccessLayer.callGetWs(DataAccessLayer.WS_TYPE.WsTypeTVShows, getParams());
            super.loadData();
        }
    }
    //endregion

    //region DataAccessLayerListener
    @Override
    public Object onSuccessOnBg(DataAccessLayer.WS_TYPE wsType, Object result, Map<String, String> inputParamsMap, boolean loadingNextPages) {
        // A response is kept only when its "page" parameter equals the current mPage; for example,
        // a reply for page "2" arriving while mPage is 1 is turned into null. A non-numeric page
        // value makes Integer.parseInt throw.
        boolean samePageNumber = inputParamsMap != null && inputParamsMap.get("page") != null && Integer.parseInt(inputParamsMap.get("page")) == mPage;
        if (!samePageNumber) {
            result = null;
        } else {
            ArrayList<TVShow> ordered = mTVShows != null ? mTVShows.getTVShows() : null;
            // Merging happens only for a first-page reload, when a list is already present. The
            // existing and loaded lists are deduplicated together, and items chosen by
            // getContentsToRemove, based on the last loaded show and the merge timestamp, are
            // dropped. The merged list goes into mPendingTVShows instead of mTVShows, so the main
            // thread installs it.
            if (!loadingNextPages) {
                if (mTVShows != null && ordered != null && result != null) {
                    TVShows loadTVShows = (TVShows) result;
                    ArrayList<TVShow> tvShowsList = loadTVShows.getTVShows();

                    if (tvShowsList != null && tvShowsList.size() > 0) {
                        TVShow loadTVShow = tvShowsList.get(tvShowsList.size() - 1);

                        ordered = (ArrayList<TVShow>) Utils.deduplicateLists(ordered, tvShowsList);

                        ArrayList<TimestampedObject> arrayList = Utils.getContentsToRemove(ordered, loadTVShow, loadTVShows.getMergedAtTimestamp());
                        ordered.removeAll(arrayList);
                        mPendingTVShows = ordered;
                    }
                }
            }
            //Store each show's position as its content order
            if (!loadingNextPages && ordered != null) {
                for (int i = 0; i < ordered.size(); i++) {
                    ordered.get(i).setNewContentOrder(i);
                }
            }
        }
        return result;
    }

    @Override
    public void onSuccessOnMainThread(DataAccessLayer.WS_TYPE wsType, Object newResult, Object oldResult, boolean loadingNextPages) {
        //Make sure Activity has not been destroyed
        if(getActivity() == null ){
            return;
        }
        // The merged list is applied once and then cleared, so a later callback cannot apply it
        // again.
        if (mPendingTVShows != null && mTVShows != null) {
            mTVShows.setTVShows(mPendingTVShows);
        }
        mPendingTVShows = null;

        TVShows cachedTVShows = ((TVShows)oldResult);
        TVShows webTVShows = ((TVShows)newResult);

        // A first-page response where both oldResult and newResult hold no shows marks the end of
        // the pages.
        if (!loadingNextPages && ((cachedTVShows == null || cachedTVShows.getTVShows() == null || cachedTVShows.getTVShows().size() == 0) && ((webTVShows == null || webTVShows.getTVShows() == null || webTVShows.getTVShows().size() == 0)))) {
           mNoMorePage = true;
        } else if (!(mTVShows != null && mTVShows.getTVShows() != null && mRefreshState != TabChildFragment.RefreshState.Refresh)) {
            if (cachedTVShows != null) {

                mTVShows = cachedTVShows;
                if (mTVShows != null && mTVShows.getTVShows() != null && mTVShows.getTVShows().size() > 0) {
                    resetBlurredContent();
                    if(mFilter != null && mFilter.isOfflineOnly()) {
                        showData();
                    }
                }

            }
        } else if (loadingNextPages) {
            if (mTVShows != null && mTVShows.getTVShows() != null && cachedTVShows != null && cachedTVShows.getTVShows() != null) {
                mTVShows.setTVShows((ArrayList<TVShow>) Utils.deduplicateLists(mTVShows.getTVShows(), cachedTVShows.getTVShows()));
            }
        }else{
            resetBlurredContent();
        }
        if (mTVShows != null) {
            // Download status is checked again each time a list is present, in a background task.
            new TVShowDownloadStatusTask(this, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            mFilter = CategoryUtils.sharedInstance().getSelectedFilter("shows");
            mTVShowGridAdapter.setTVShows(mTVShows.getTVShows(), mFilter.isCurrentlyPlayingFirst());
        }
        //Always refresh data
        mTVShowGridAdapter.notifyDataSetChanged();


        // The empty view appears only when no page is left and the adapter holds no items; in
        // every other case the grid is shown.
        if (mNoMorePage && mTVShowGridAdapter.getCount() <= 0) {
            showEmpty();
            isEmpty = true;
        }
        else {
            showData();
            isEmpty = false;
        }

        super.onSuccessOnMainThread(wsType, newResult, oldResult, loadingNextPages);
    }

    /**
     * Chooses the first show whose grid thumb has a non-empty URI for setChoosedBlurredContent and
     * then stops. If the first show lacks a thumb and the second has one, the second is chosen; if
     * no show has one, nothing is set.
     */
    private void resetBlurredContent(){
        if (mTVShows == null || mTVShows.getTVShows() == null || mTVShows.getTVShows().size() <= 0)
            return;
        for(int i=0; i < mTVShows.getTVShows().size(); i++){
            TVShow tvShow = mTVShows.getTVShows().get(i);
            Thumb thumb = ContentUtils.getThumbForGrid(tvShow);
            if(thumb == null || thumb.getUri() == null || thumb.getUri().isEmpty()){
                continue;
            }
            setChoosedBlurredContent(tvShow, tvShow.getShowId());
            return;
        }

    }

    @Override
    public void onFail(DataAccessLayer.WS_TYPE wsType, VolleyError error) {
        if(getActivity() == null)
            return;

        // When shows are already on screen, a failed request keeps them visible and only shows the
        // error text as a toast. A null error is replaced by an empty VolleyError so hasData can
        // be set before getErrorText runs.
        if (mTVShows != null && mTVShows.getTVShows() != null && mTVShows.getTVShows().size() > 0) {
            isEmpty = false;

            if (error == null) {
                error = new VolleyError();
            }

            error.hasData = true;
            String message = getErrorText(error);
            if(message != null && message.length() > 0)
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            showData();
        } else {
            // With nothing to display, the base class handles the failure.
            isEmpty = true;
            super.onFail(wsType, error);
        }
    }

    @Override
    public void onThreadFinished(DataAccessLayer.WS_TYPE wsType, Map<String, String> inputParamsMap, boolean loadingNextPages) {
        super.onThreadFinished(wsType, inputParamsMap,loadingNextPages);
    }
    //endregion

    @Override
    public void onRefresh() {
        super.onRefresh();
        loadData();
    }

    //region OnItemClickListener
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // The IDs of all shows and the tapped position are passed, so the content screen can open
        // at that show.
        if(mTVShowGridAdapter.getItem(position) != null)
            startActivity(ContentActivity.getIntent(getActivity(), TVShows.getIds(mTVShows.getTVShows()), position, CoreNationApp.HomeItemType.TvShows));
    }

    @Override
    public void onStatusChanged(long downloadId, int downloadStatus) {
        // Each download status change is handled by its own background task.
        new TVShowDownloadStateTask(this, downloadId, downloadStatus).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    //endregion
}
