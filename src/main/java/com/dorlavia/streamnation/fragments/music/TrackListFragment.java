/*
 * Shows a music track list, loads its tracks through a DataAccessLayer and hands the tapped list
 * to the hosting SlidingPanelActivity for playback. onActivityCreated wires the adapter and data
 * layer, then either restores a saved Tracks object or calls loadData. onResume clears the list
 * and reloads when FilterUtils flags a refresh. Each response first reaches onSuccessOnBg, which
 * merges incoming tracks into mTracks off the main thread, then onSuccessOnMainThread, which
 * pushes mTracks into the adapter and picks the empty or data view. mTracks is the state these
 * callbacks share, and onSaveInstanceState writes it out.
 */
package com.dorlavia.streamnation.fragments.music;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.dorlavia.CoreNationApp;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.model.Track;
import com.dorlavia.data.model.Tracks;
import com.dorlavia.data.utils.CategoryUtils;
import com.dorlavia.data.utils.FilterUtils;
import com.dorlavia.data.utils.Utils;
import com.dorlavia.streamnation.activities.SlidingPanelActivity;
import com.dorlavia.streamnation.adapters.TrackRecyclerAdapter;
import com.dorlavia.streamnation.fragments.ListViewBaseFragment;
import com.dorlavia.streamnation.fragments.TabChildFragment.TabChildFragmentListener;

import java.util.ArrayList;
import java.util.Map;

public class TrackListFragment extends ListViewBaseFragment implements AdapterView.OnItemClickListener,DataAccessLayerListener {

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment TrackListFragment.
     */
    public static TrackListFragment newInstance(CoreNationApp.HomeItemType typeObject, TabChildFragmentListener fragmentListener, int position) {
        TrackListFragment fragment = new TrackListFragment();
        // The listener is kept in a field rather than the Bundle, so a fragment the system
        // recreates through the empty constructor has no listener until something sets it again.
        fragment.mTabChildFragmentListener = fragmentListener;

        // Type and position go into the arguments Bundle, which survives recreation, unlike the
        // listener field.
        Bundle args = new Bundle();
        args.putSerializable("object_type", typeObject);
        args.putInt("item_position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving mTracks lets onActivityCreated refill the list without a network call; if nothing
        // has loaded yet, null is saved and the restore step ignores it.
        outState.putSerializable("mTracks", mTracks);

        super.onSaveInstanceState(outState);
    }

    public TrackListFragment() {
        // Required empty public constructor
    }

    private TrackRecyclerAdapter mAdapter;
    private Tracks mTracks;
    private boolean hasData;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set before super.onViewCreated runs, so it is already in place there; onResume also
        // passes it to FilterUtils.
        this.mHomeItemType = CoreNationApp.HomeItemType.Musics;

        super.onViewCreated(view, savedInstanceState);


    }




    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mFilterScreen = CoreNationApp.FilterScreen.FilterScreenSong;
        // The selected "musics" filter decides in onSuccessOnBg whether cached responses are used,
        // since an offline-only filter accepts them.
        mFilter = CategoryUtils.sharedInstance().getSelectedFilter("musics");
        mAdapter = new TrackRecyclerAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // Passing this as the listener routes results back to onSuccessOnBg, onSuccessOnMainThread
        // and onFail below.
        mDataAccessLayer = new DataAccessLayer(getActivity().getApplicationContext(), this);

        if (savedInstanceState != null) {
            Tracks tracks = (Tracks) savedInstanceState.getSerializable("mTracks");
            // Only a non-empty saved list counts as data; a missing or empty one leaves hasData
            // false, so the list is fetched again.
            if (tracks != null && tracks.getTracks() != null && tracks.getTracks().size() > 0) {
                mTracks = tracks;
                mAdapter.setTracks(mTracks.getTracks());
                mAdapter.notifyDataSetChanged();
                hasData = true;
            }
        }
        if (!hasData) {
            loadData();
        } else {
            // With restored data no request is started, so the progress bar is hidden here instead
            // of by a response callback.
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        mFilter = CategoryUtils.sharedInstance().getSelectedFilter("musics");
        if (FilterUtils.sharedInstance().needRefresh(mHomeItemType, CoreNationApp.FilterScreen.FilterScreenMosaic)) {
            if (mAdapter != null) {
                // A fresh empty Tracks, not null, means the next response goes through the merge
                // branch in onSuccessOnBg against an empty list.
                mTracks = new Tracks();
                mTracks.setTracks(new ArrayList(0));
                mAdapter.setTracks(mTracks.getTracks());
                mAdapter.notifyDataSetChanged();
                mProgressBar.setVisibility(View.VISIBLE);
            }
            // Clearing mIsLoading stops the guard in loadData from skipping this reload because of
            // an earlier request.
            mIsLoading = false;
            loadData();
            // The flag is cleared only after the reload is started, so each flagged refresh
            // triggers one reload.
            FilterUtils.sharedInstance().setNeedRefresh(mHomeItemType, CoreNationApp.FilterScreen.FilterScreenMosaic,false);
        }
        super.onResume();
    }

    @Override
    protected void loadData() {
        // Nothing is requested before the swipe layout exists or while a load is in progress.
        if (mSwipeRefreshLayout != null && !mIsLoading) {
            mDataAccessLayer.callGetWs(DataAccessLayer.WS_TYPE.WsTypeTracks, getParams());
            super.loadData();
        }
    }

    @Override
    public Object onSuccessOnBg(DataAccessLayer.WS_TYPE ws_type, Object response, Map<String, String> mParams, boolean isFromCache) {
        if (ws_type == DataAccessLayer.WS_TYPE.WsTypeTracks) {
            boolean isOffLineOnly = (mFilter != null) && mFilter.isOfflineOnly();
            // Cached responses are ignored unless the filter is offline-only, where the cache is
            // the only source; network responses are always handled.
            if (!isFromCache || isOffLineOnly) {

                Tracks tracks = null;
                if (response != null) {
                    tracks = (Tracks) response;
                    if (!isFromCache && (tracks == null || tracks.getTracks() == null || tracks.getTracks().size() == 0)) {
                        // An empty page from the network marks the end of paging.
                        mNoMorePage = true;
                    }
                    if (tracks != null && tracks.getTracks() != null && tracks.getTracks().size() > 0) {

                        // The first page becomes mTracks as is; later pages are merged into it.
                        if (mTracks == null) {
                            mTracks = tracks;
                        } else {
                            // The last track of the new page is the reference passed with the
                            // current time to Utils.getContentsToRemove; every track it returns is
                            // removed from the merged list.
                            Track item = tracks.getTracks().get(tracks.getTracks().size() - 1);

                            ArrayList trackList = (ArrayList) Utils.deduplicateLists(mTracks.getTracks(), tracks.getTracks());
                            mTracks.setTracks(trackList);

                            trackList = Utils.getContentsToRemove(mTracks.getTracks(),item,System.currentTimeMillis());
                            mTracks.getTracks().removeAll(trackList);


                        }
                    }
                }
            }
        }
        // The response is returned unchanged and arrives as response_bg on the main thread; the
        // merge already went into mTracks.
        return response;
    }

    @Override
    public void onSuccessOnMainThread(DataAccessLayer.WS_TYPE ws_type, Object response, Object response_bg, boolean isFromCache) {
        if (getActivity() != null) {
            if (ws_type == DataAccessLayer.WS_TYPE.WsTypeTracks && mAdapter != null) {
                Tracks tracks = (Tracks) response;
                // A network page smaller than 25 items, for example 10 tracks, ends paging; a page
                // of exactly 25 leaves more pages possible.
                if (!isFromCache && (tracks == null || tracks.getTracks()== null || tracks.getTracks().size() < 25)) {
                    mNoMorePage = true;
                }

                // The adapter always gets the whole merged mTracks list, not just the page that
                // arrived.
                if (mTracks != null && mTracks.getTracks() != null) {
                    mAdapter.setTracks(mTracks.getTracks());
                    mAdapter.notifyDataSetChanged();
                }

                // The empty view appears only when paging has ended and the adapter shows no rows.
                if (mNoMorePage && mAdapter.getCount() == 0) {
                    showEmpty();
                } else {
                    mEmptyView.setVisibility(View.GONE);
                }

                if (mFilter != null && mFilter.isOfflineOnly()) {
                    if (mAdapter.getCount() > 0) {
                        showData();
                    } else {
                        // With an offline-only filter and no rows, an empty VolleyError sends the
                        // result down the failure path.
                        onFail(ws_type, new VolleyError());
                    }
                }
            }
            // The base callback runs only while the fragment is attached to an activity.
            super.onSuccessOnMainThread(ws_type, response, response_bg, isFromCache);
        }
    }


    @Override
    public void onFail(DataAccessLayer.WS_TYPE wsType, VolleyError error) {
        super.onFail(wsType, error);
    }

    @Override
    public void onThreadFinished(DataAccessLayer.WS_TYPE ws_type, Map<String, String> map, boolean b) {
        super.onThreadFinished(ws_type, map, b);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        loadData();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position indexes mTracks' list, because that same list was handed to the adapter.
        if (getActivity() != null && getActivity() instanceof SlidingPanelActivity) {
            ((SlidingPanelActivity) getActivity()).setAudioTracks(mTracks.getTracks(), position);
        }
    }

    @Override
    public void onStatusChanged(long l, int i) {

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the adapter makes onResume and onSuccessOnMainThread skip adapter work for
        // callbacks that arrive after the view is gone.
        mAdapter = null;
    }
}
