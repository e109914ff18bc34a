/*
 * A grid of unrecognized media, using the shows endpoint for TvShows and the movies endpoint for
 * every other type, fetched through a DataAccessLayer that reports back to this fragment.
 * onViewCreated restores the saved list unless FilterUtils asks for a refresh, and otherwise
 * starts loadData. On success, responses whose page parameter differs from mPage are dropped in
 * the background step. The main-thread step replaces mContents or merges it, pushes it to the
 * adapter, and chooses the empty or data view. A failure while content is shown only shows a
 * toast. onResume clears the list and reloads whenever the refresh flag is set.
 */
package com.dorlavia.streamnation.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dorlavia.CoreNationApp.FilterScreen;
import com.dorlavia.CoreNationApp.HomeItemType;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.utils.CategoryUtils;
import com.dorlavia.data.utils.FilterUtils;
import com.dorlavia.data.utils.Utils;
import com.dorlavia.streamnation.adapters.UnrecognizedGridAdapter;
import com.dorlavia.streamnation.fragments.TabChildFragment.RefreshState;
import com.dorlavia.streamnation.fragments.TabChildFragment.TabChildFragmentListener;

import java.util.ArrayList;
import java.util.Map;

public class UnrecognizedGridViewFragment extends GridBaseFragment implements
        DataAccessLayerListener {
    /**
     * Set to null in onDestroy, which is why later code checks it before use.
     */
    private UnrecognizedGridAdapter mUnrecognizedGridAdapter;
    /**
     * The list shown by the grid and saved in instance state; null means nothing is loaded yet, or
     * a refresh cleared it.
     */
    private ArrayList<MediaContent> mContents;

    public static UnrecognizedGridViewFragment newInstance(HomeItemType type,
            TabChildFragmentListener listener, int item_position) {
        UnrecognizedGridViewFragment fragment = new UnrecognizedGridViewFragment();
        // The listener is set directly on the field, while the type and position go into the
        // arguments bundle.
        fragment.mTabChildFragmentListener = listener;
        Bundle bundle = new Bundle();
        bundle.putSerializable("object_type", type);
        bundle.putInt("item_position", item_position);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved as a Serializable ArrayList so that onViewCreated can restore the grid without a
        // request.
        outState.putSerializable("mContents", mContents);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requires the "object_type" argument set by newInstance.
        mHomeItemType = (HomeItemType) getArguments().get("object_type");
        mFilterScreen = FilterScreen.FilterScreenMosaic;
        mUnrecognizedGridAdapter = new UnrecognizedGridAdapter(getActivity(), mRowHeight);
        mDataAccessLayer = new DataAccessLayer(getActivity().getApplicationContext(), this);
        mGridView.setAdapter(mUnrecognizedGridAdapter);
        // Decides at the end whether to start a request or just hide the progress bar.
        boolean hasData = false;
        if (savedInstanceState != null) {
            // When a refresh is pending, the saved list is ignored and hasData stays false, so
            // loadData is also reached below.
            if (FilterUtils.sharedInstance().needRefresh(mHomeItemType, mFilterScreen)) {
                refreshIfNeeded();
            } else {
                ArrayList<MediaContent> contents = (ArrayList<MediaContent>) savedInstanceState
                        .getSerializable("mContents");
                // An empty saved list counts as no data, so a fresh load is started.
                if (contents != null && contents.size() > 0) {
                    mFilter = CategoryUtils.sharedInstance().getSelectedFilter("movies");
                    mContents = contents;
                    mUnrecognizedGridAdapter.setMediaContents(mContents);
                    mUnrecognizedGridAdapter.notifyDataSetChanged();
                    hasData = true;
                }
            }
        }
        if (!hasData) {
            loadData();
        } else {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drawables are released from the root view after the base class has torn the view down.
        unbindDrawables(getView());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mUnrecognizedGridAdapter != null) {
            mUnrecognizedGridAdapter = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume so that a filter change made elsewhere reloads this grid.
        refreshIfNeeded();
    }

    public void refreshIfNeeded() {
        // The filter is read before the check so that later showData decisions use the current
        // selection.
        mFilter = CategoryUtils.sharedInstance().getSelectedFilter("movies");
        if (FilterUtils.sharedInstance().needRefresh(mHomeItemType, mFilterScreen)) {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            // The reload starts here; mContents is then nulled so the next response takes the
            // replace branch instead of merging into the old list.
            onRefresh();
            mProgressBar.setVisibility(View.VISIBLE);

            mContents = null;
            if (mUnrecognizedGridAdapter != null) {
                // A new empty list blanks the grid while the reload is in flight.
                ArrayList<MediaContent> list = new ArrayList<MediaContent>(0);
                mUnrecognizedGridAdapter.setMediaContents(list);
                mUnrecognizedGridAdapter.notifyDataSetChanged();
            }
            // Clearing the flag stops the next resume from refreshing again.
            FilterUtils.sharedInstance().setNeedRefresh(mHomeItemType, mFilterScreen, false);
            getActivity().invalidateOptionsMenu();
        }
    }


    @Override
    protected void loadData() {
        // No request is made before the swipe layout exists or while one is already running.
        if (mSwipeRefreshLayout == null || mIsLoading) {
            return;
        }

        if (mHomeItemType == HomeItemType.TvShows) {
            mDataAccessLayer.callGetWs(WS_TYPE.WsTypeShowsUnrecognized, getParams());
        } else {
            mDataAccessLayer.callGetWs(WS_TYPE.WsTypeMoviesUnrecognized, getParams());
        }

        // The base class bookkeeping runs only after the request has been issued.
        super.loadData();
    }

    @Override
    public Object onSuccessOnBg(WS_TYPE wsType, Object data, Map<String, String> params,
            boolean firstPage) {
        // Discard responses that do not belong to the page currently requested
        boolean samePage = false;
        if (params != null) {
            // For example, page "2" with mPage 2 keeps the data, while page "1" with mPage 2 is
            // discarded. A missing page parameter also discards it, and a non-numeric value makes
            // Integer.parseInt throw.
            if (params.get("page") != null && Integer.parseInt(params.get("page")) == mPage) {
                samePage = true;
            }
        }

        if (!samePage) {
            data = null;
        } else {
            // Later pages are merged into mContents in the main-thread callback.
        }

        return data;
    }

    @Override
    public void onSuccessOnMainThread(WS_TYPE wsType, Object returnData,
            Object filteredData, boolean firstPage) {
        if (getActivity() != null) {
            // Both payloads are cast unchecked to ArrayList<MediaContent>.
            ArrayList<MediaContent> contents = (ArrayList<MediaContent>) filteredData;
            ArrayList<MediaContent> returnList = (ArrayList<MediaContent>) returnData;
            if (!firstPage) {
                // By Java precedence this reads as (filtered empty and raw list null) or raw list
                // empty; either way mNoMorePage is set and mContents is left untouched.
                if ((contents == null || contents.size() == 0) && returnList == null
                        || returnList.size() == 0) {
                    mNoMorePage = true;
                } else {
                    // On a refresh, or before anything is held, the filtered list replaces
                    // mContents; an offline-only filter shows it at once.
                    if (mContents == null || mRefreshState == RefreshState.Refresh) {
                        if (contents != null) {
                            mContents = contents;

                            if (mFilter != null && mFilter.isOfflineOnly()) {
                                showData();
                            }
                        }
                    } else {
                        // Otherwise non-empty results are combined with the existing list by
                        // Utils.deduplicateLists, with the existing list passed first.
                        if (mContents != null && contents != null && contents.size() > 0) {
                            mContents = (ArrayList<MediaContent>) Utils.deduplicateLists(
                                    mContents, contents);
                        }
                    }
                }
            } else {
                if (mContents == null || mRefreshState == RefreshState.Refresh) {
                    if (contents != null) {
                        mContents = contents;

                        if (mFilter != null && mFilter.isOfflineOnly()) {
                            showData();
                        }
                    }
                } else {
                    if (firstPage && mContents != null && contents != null) {
                        mContents = (ArrayList<MediaContent>) Utils.deduplicateLists(mContents,
                                contents);
                    }
                }
            }
            if (mUnrecognizedGridAdapter != null) {
                if (mContents != null) {
                    mUnrecognizedGridAdapter.setMediaContents(mContents);
                }
                mUnrecognizedGridAdapter.notifyDataSetChanged();

                // The empty view needs both no more pages and zero adapter items, so an empty
                // response that does not end paging still shows the data view.
                if (mNoMorePage && mUnrecognizedGridAdapter.getCount() <= 0)
                {
                    showEmpty();
                    isEmpty = true;
                } else {
                    showData();
                    isEmpty = false;
                }
            }

            // The base class runs after mContents and the adapter are updated.
            super.onSuccessOnMainThread(wsType, returnData, filteredData, firstPage);
        }
    }

    @Override
    public void onFail(WS_TYPE wsType, VolleyError volleyError) {
        if (getActivity() != null) {
            // With content on screen, a failure keeps that content and only shows a toast with the
            // error text.
            if (mContents != null && mContents.size() > 0) {
                isEmpty = false;
                if (volleyError == null) {
                    // A null error is replaced with a new VolleyError so that hasData can be set
                    // before getErrorText reads it.
                    volleyError = new VolleyError();
                }
                volleyError.hasData = true;
                String msg = getErrorText(volleyError);
                if (msg != null && msg.length() > 0) {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                }
                showData();
            } else {

                // With nothing to show, the grid is marked empty and the base class handles the
                // failure.
                isEmpty = true;
                super.onFail(wsType, volleyError);
            }
        }
    }

    @Override
    public void onThreadFinished(WS_TYPE wsType, Map<String, String> params, boolean firstPage) {
        super.onThreadFinished(wsType, params, firstPage);
    }

    /////////////// Pull to Refresh \\\\\\\\\\\\\\\\\\\\
    @Override
    public void onRefresh() {
        // The base class runs first, then a fresh request is made through loadData's guards.
        super.onRefresh();
        loadData();
    }

    private void clearContents() {
        // Resets paging to the first page only; mContents is not touched.
        mPage = 1;
    }
}
