/*
 * Lists audio contents from the WsTypeTracksUnrecognized service, plays the tapped item in
 * SlidingPanelActivity and logs a "Play Music" event. onActivityCreated sets up the adapter and
 * data layer and restores a saved list. onResume empties the list and reloads when FilterUtils
 * flags a refresh. onSuccessOnBg nulls cached responses and responses for other pages.
 * onSuccessOnMainThread then either replaces mAudioContents or merges the page into it, updates
 * the adapter and chooses the empty or data view. mAudioContents is shared by these callbacks, the
 * save path and the click handler.
 */
package com.dorlavia.streamnation.fragments.music;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.dorlavia.CoreNationApp;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.UserSession;
import com.dorlavia.data.model.AudioContent;
import com.dorlavia.data.utils.CategoryUtils;
import com.dorlavia.data.utils.FilterUtils;
import com.dorlavia.data.utils.Utils;
import com.dorlavia.streamnation.activities.SlidingPanelActivity;
import com.dorlavia.streamnation.adapters.AudioContentRecyclerAdapter;
import com.dorlavia.streamnation.fragments.ListViewBaseFragment;
import com.dorlavia.streamnation.fragments.TabChildFragment;
import com.dorlavia.streamnation.fragments.TabChildFragment.TabChildFragmentListener;
import com.dorlavia.utils.Connectivity;
import com.dorlavia.utils.MixpanelUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class UnrecognizedListFragment extends ListViewBaseFragment implements AdapterView.OnItemClickListener,DataAccessLayerListener {

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment UnrecognizedListFragment.
     */
    public static UnrecognizedListFragment newInstance(CoreNationApp.HomeItemType typeObject, TabChildFragmentListener fragmentListener, int position) {
        UnrecognizedListFragment fragment = new UnrecognizedListFragment();
        // The listener lives only in this field, so a system-recreated fragment starts without
        // one.
        fragment.mTabChildFragmentListener = fragmentListener;
        Bundle args = new Bundle();
        args.putSerializable("object_type", typeObject);
        args.putInt("item_position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The saved list is read back in onActivityCreated, which ignores it when null or empty.
        outState.putSerializable("mAudioContents", mAudioContents);
        super.onSaveInstanceState(outState);
    }

    public UnrecognizedListFragment() {
        // Required empty public constructor
    }

    private AudioContentRecyclerAdapter mAdapter;
    private boolean hasData;
    private ArrayList<AudioContent> mAudioContents;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set before super.onViewCreated; onResume also uses it as the FilterUtils key.
        this.mHomeItemType = CoreNationApp.HomeItemType.Musics;

        super.onViewCreated(view, savedInstanceState);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mFilterScreen=CoreNationApp.FilterScreen.FilterScreenSong;
        mFilter = CategoryUtils.sharedInstance().getSelectedFilter("musics");
        mAdapter=new AudioContentRecyclerAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // This fragment is the listener, so web service results come back to the callbacks below.
        mDataAccessLayer = new DataAccessLayer(getActivity().getApplicationContext(),this);

        if (savedInstanceState != null) {
            ArrayList<AudioContent> articles = (ArrayList<AudioContent>) savedInstanceState.getSerializable("mAudioContents");
            // Only a non-empty saved list is put back into the adapter.
            if (articles != null && articles.size() > 0) {
                mAudioContents = articles;
                mAdapter.setTracks(mAudioContents);
                mAdapter.notifyDataSetChanged();
                hasData = true;
            }
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        mFilter = CategoryUtils.sharedInstance().getSelectedFilter("musics");
        if (FilterUtils.sharedInstance().needRefresh(mHomeItemType, CoreNationApp.FilterScreen.FilterScreenMosaic)) {
            if (mAdapter != null) {
                // An empty list, not null, is set, so the adapter shows no rows while the progress
                // bar is visible.
                mAudioContents = new ArrayList(0);
                mAdapter.setTracks(mAudioContents);
                mAdapter.notifyDataSetChanged();
                mProgressBar.setVisibility(View.VISIBLE);
            }
            // Resetting mIsLoading lets loadData start a request even if one was marked as
            // running.
            mIsLoading = false;
            loadData();
            // Cleared after the reload starts, so one flagged refresh causes one reload.
            FilterUtils.sharedInstance().setNeedRefresh(mHomeItemType, CoreNationApp.FilterScreen.FilterScreenMosaic,false);
        }
        super.onResume();
    }

    @Override
    protected void loadData() {
        // Requests only once the swipe layout exists and no load is in progress.
        if (mSwipeRefreshLayout != null && !mIsLoading) {
            mDataAccessLayer.callGetWs(DataAccessLayer.WS_TYPE.WsTypeTracksUnrecognized, getParams());
            super.loadData();
        }
    }

    @Override
    public Object onSuccessOnBg(DataAccessLayer.WS_TYPE ws_type, Object response, Map<String, String> mParams, boolean isFromCache) {
        // Only keep responses for the page currently requested
        boolean isOnLoadMore = mParams != null && mParams.get("page") != null && Integer.parseInt(mParams.get("page")) == mPage;
        if (!isOnLoadMore || isFromCache) {
            // The null returned here reaches onSuccessOnMainThread as response_bg.
            response = null;
            return response;
        }

        // Later pages are merged into mAudioContents in the main-thread callback.
        return response;
    }

    @Override
    public void onSuccessOnMainThread(DataAccessLayer.WS_TYPE ws_type, Object response, Object response_bg, boolean isFromCache) {
        if (getActivity() != null) {
            // Cached callbacks are skipped entirely, including the base callback below.
            if (!isFromCache) {
                // response_bg is what onSuccessOnBg returned, so it is null for dropped pages;
                // response is the raw result.
                ArrayList<AudioContent> articles_bg = (ArrayList) response_bg;
                ArrayList<AudioContent> articles = (ArrayList) response;
                if (!isFromCache && (articles_bg == null || articles_bg.size() == 0) && articles == null || articles.size() == 0) {
                    mNoMorePage = true;
                } else {
                    // On the first load or during a Refresh the page replaces the whole list;
                    // otherwise it is merged into the existing one.
                    if (mAudioContents == null || mRefreshState == TabChildFragment.RefreshState.Refresh) {
                        if (articles_bg != null) {
                            mAudioContents = articles_bg;
                            // With an offline-only filter the data view is shown as soon as a
                            // first page is in place.
                            if (mFilter != null && mFilter.isOfflineOnly()) {
                                showData();
                            }
                        }
                    } else {
                        if (mAudioContents != null && articles_bg != null) {
                            // The merged list from Utils.deduplicateLists becomes the new
                            // mAudioContents.
                            mAudioContents = (ArrayList<AudioContent>) Utils.deduplicateLists(mAudioContents, articles_bg);
                        }
                    }

                }
                // The adapter is null after onDestroyView, so late responses only update
                // mAudioContents.
                if (mAdapter != null) {
                    if (mAudioContents != null) {
                        mAdapter.setTracks(mAudioContents);
                    }
                    mAdapter.notifyDataSetChanged();


                    // The empty view needs both the end of paging and an adapter with no rows;
                    // isEmpty records which view was chosen.
                    if (mNoMorePage && mAdapter.getCount() <= 0) {

                        showEmpty();
                        this.isEmpty = true;
                    } else {

                        showData();
                        this.isEmpty = false;
                    }
                }
                super.onSuccessOnMainThread(ws_type, response, response_bg, isFromCache);
            }
        }
    }
    @Override
    public void onFail(DataAccessLayer.WS_TYPE wsType, VolleyError error) {
        super.onFail(wsType, error);
    }

    @Override
    public void onThreadFinished(DataAccessLayer.WS_TYPE ws_type, Map<String, String> map, boolean b) {
        super.onThreadFinished(ws_type,map,b);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        loadData();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // mAudioContents is passed whole, with the tapped position as the starting item.
        if (getActivity() != null && getActivity() instanceof SlidingPanelActivity) {
            ((SlidingPanelActivity) getActivity()).playAudioContents(mAudioContents,position);
            // Playback has already started before this block, so a failure while building or
            // sending the analytics event only prints a stack trace.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Type", "Song");

                // The connection type reported by Connectivity is added to the event.
                jsonObject.put("Network", Connectivity.getTagValue(getActivity()));

                // "Shared" is decided from the tapped item's owner, compared with the signed-in user's id.
                jsonObject.put("Shared", mAudioContents.get(position).getUserId() != UserSession.sharedInstance().getUserInfos().getId() ? "From Friend" : "Own");


                // The event is sent under the name "Play Music" with the properties built above.
                MixpanelUtils.getInstance().tagEvent("Play Music",jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStatusChanged(long l, int i) {

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the adapter reference makes the null checks in onResume and
        // onSuccessOnMainThread skip view updates once the view is destroyed.
        mAdapter = null;
    }
}
