/*
 * Shows the library's music playlists in a list and keeps them in step with the playlists web
 * service. A load starts from onActivityCreated unless a saved, non-empty collection is restored,
 * from onResume when the music filter is flagged for refresh, and from pull-to-refresh.
 * onSuccessOnBg merges each response into the shared mCollections, stamps download states from the
 * local database and moves friend content last. onSuccessOnMainThread then pushes that list into
 * the adapter and picks the empty, data or failure state. Clicks open ContentActivity, the
 * adapter's play callback hands a playlist to SlidingPanelActivity, and onStatusChanged patches
 * one playlist's download state in place.
 */
package com.dorlavia.streamnation.fragments.music;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dorlavia.CoreNationApp;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.database.tables.TimestampedObject;
import com.dorlavia.data.model.Collection;
import com.dorlavia.data.model.Collections;
import com.dorlavia.data.utils.CategoryUtils;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.data.utils.FilterUtils;
import com.dorlavia.data.utils.Utils;
import com.dorlavia.download.DownloadHelper;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.activities.ContentActivity;
import com.dorlavia.streamnation.activities.SlidingPanelActivity;
import com.dorlavia.streamnation.adapters.PlaylistListAdapter;
import com.dorlavia.streamnation.fragments.ListViewBaseFragment;
import com.dorlavia.streamnation.fragments.TabChildFragment.TabChildFragmentListener;

import java.util.ArrayList;
import java.util.Map;

/**
 * PlaylistListFragment.java
 * <p/>
 * This fragment represents the tab fragment for my library playlists.
 */
public class PlaylistListFragment extends ListViewBaseFragment implements
        AdapterView.OnItemClickListener, DataAccessLayerListener, PlaylistListAdapter.PlaylistListInterface{

    /**
     * Merged playlists shown by the adapter; while null, the next non-empty response is taken as
     * is instead of being merged.
     */
    private Collections mCollections;
    private PlaylistListAdapter mAdapter;

    /**
     * Set only when a non-empty collection is restored from saved state, and it makes
     * onActivityCreated skip the initial request.
     */
    private boolean hasData;

    /**
     * Method responsible to instantiate a new PlaylistListFragment with the object type.
     */
    public static PlaylistListFragment newInstance(CoreNationApp.HomeItemType objectType,
                                     TabChildFragmentListener tabChildFragmentListener, int position) {
        // The listener is assigned on the instance, while the type and position go into the
        // arguments bundle under "object_type" and "item_position".
        PlaylistListFragment fragment = new PlaylistListFragment();
        fragment.mTabChildFragmentListener = tabChildFragmentListener;
        Bundle args = new Bundle();
        args.putSerializable("object_type", objectType);
        args.putInt("item_position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored as a Serializable so onActivityCreated can restore the list without a new
        // request.
        outState.putSerializable("mCollections", mCollections);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set before super.onViewCreated runs and before onResume uses it as the key for the
        // refresh check.
        mHomeItemType = CoreNationApp.HomeItemType.Musics;

        //Create and add the empty layout
        View emptyLayout = LayoutInflater.from(getActivity()).inflate(R.layout.empty_music, (ViewGroup) view, false);
        // Children are cleared first so a recreated view does not stack a second empty layout; the
        // layout was inflated with attachToRoot false so it can be added here.
        mEmptyView.removeAllViews();
        mEmptyView.addView(emptyLayout);
        // Only the message text is shown; the image is hidden.
        emptyLayout.findViewById(R.id.content_empty_message_iv).setVisibility(View.GONE);
        ((TextView) emptyLayout.findViewById(R.id.content_empty_message_tv)).setText(R.string.empty_music_message);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mFilterScreen = CoreNationApp.FilterScreen.FilterScreenPlaylist;
        // The callbacks below read this filter's offline-only flag; onResume reads the filter
        // again.
        mFilter = CategoryUtils.sharedInstance().getSelectedFilter("musics");

        // Adapter
        mAdapter = new PlaylistListAdapter(getActivity().getApplicationContext(), -1, this);
        // The adapter gets -1 and this fragment as its PlaylistListInterface, so its play action
        // comes back through playPlaylist.
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // Responses for this DataAccessLayer come back through this fragment's
        // DataAccessLayerListener methods.
        mDataAccessLayer = new DataAccessLayer(getActivity().getApplicationContext(), this);

        if (savedInstanceState != null) {
            Collections sCollection = (Collections) savedInstanceState.getSerializable("mCollections");
            // A missing or empty saved list counts as no data, so the request below still runs.
            if (sCollection != null &&
                    sCollection.getCollections() != null &&
                    sCollection.getCollections().size() > 0) {
                mCollections = sCollection;

                mAdapter.setPlaylists(mCollections.getCollections());
                mAdapter.notifyDataSetChanged();
                hasData = true;
            }
        }

        // With restored data no request is made and the progress bar is hidden directly.
        if(!hasData){
            loadData();
        } else if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        mFilter = CategoryUtils.sharedInstance().getSelectedFilter("musics");

        // The refresh flag is keyed by the home item type and the mosaic filter screen; it is
        // cleared at the end of this block so each flagged change reloads once.
        if(FilterUtils.sharedInstance().needRefresh(mHomeItemType, CoreNationApp.FilterScreen.FilterScreenMosaic)){

            // Dropping the merged list makes the next response replace it rather than merge with
            // results from the previous filter.
            mCollections = null;

            if(mAdapter != null){
                mAdapter.setPlaylists(new ArrayList<Collection>(0));
                mAdapter.notifyDataSetChanged();
                mProgressBar.setVisibility(View.VISIBLE);
            }

            // Cleared so loadData's guard does not skip this reload when an earlier load had left
            // the flag set.
            mIsLoading = false;
            loadData();

            FilterUtils.sharedInstance().setNeedRefresh(mHomeItemType, CoreNationApp.FilterScreen.FilterScreenMosaic, false);
        }

        super.onResume();
    }

    @Override
    protected void loadData() {

        // No request is sent before the swipe layout exists or while a load is in progress, and
        // super.loadData runs only when a request was sent.
        if (null != mSwipeRefreshLayout && !mIsLoading) {
            mDataAccessLayer.callGetWs(DataAccessLayer.WS_TYPE.WsTypePlaylists, getParams());

            super.loadData();
        }

    }

    /**
     * Merges a playlists response into mCollections and returns json unchanged, so the merged
     * result reaches the UI through mCollections rather than through the return value. Other
     * request types pass through untouched.
     */
    @Override
    public Object onSuccessOnBg(DataAccessLayer.WS_TYPE requestType, Object json, Map<String, String> pParams, boolean isFromCache)  {

        if (requestType == DataAccessLayer.WS_TYPE.WsTypePlaylists) {
            boolean ignoreCache = false;

            if (mFilter != null && mFilter.isOfflineOnly()) {
                ignoreCache = true;
            }

            // Cached results are only merged when the filter is offline only
            if ((!isFromCache || ignoreCache) && json != null && requestType == DataAccessLayer.WS_TYPE.WsTypePlaylists) {
                Collections nCollections = (Collections) json;

                // An empty network response marks the end of pagination; an empty cached one does
                // not.
                if (!isFromCache && (nCollections == null || nCollections.getCollections() == null
                        || nCollections.getCollections().size() == 0)) {
                    mNoMorePage = true;
                }

                if (nCollections != null && nCollections.getCollections() != null && nCollections.getCollections().size() > 0) {
                    // The first non-empty response becomes the list itself; later ones go through
                    // deduplication, removal and database flagging.
                    if (mCollections == null) {
                        mCollections = nCollections;
                    } else {

                        // Last content in the array of new items
                        Collection lastContent = nCollections.getCollections().get(nCollections.getCollections().size() - 1);

                        // Deduplicate the results
                        mCollections.setCollections((ArrayList<Collection>) Utils.deduplicateLists(mCollections.getCollections(), nCollections.getCollections()));

                        // Get all the items that are sorted by timestamp AFTER the latest retrieve
                        // More description of this algorithm in Utils.getContentsToRemove
                        ArrayList<TimestampedObject> contentsToRemove = Utils.getContentsToRemove(mCollections.getCollections(),
                                lastContent, mCollections.getMergedAtTimestamp());

                        // Items chosen by Utils.getContentsToRemove are dropped from memory and
                        // then flagged deleted in the database with the same merge timestamp,
                        // keeping both in agreement.
                        mCollections.getCollections().removeAll(contentsToRemove);

                        DNDatabaseHelper.sharedInstance(getActivity()).flagAsDeleted(contentsToRemove, mCollections.getMergedAtTimestamp());

                    }
                }
            }

            // This pass runs whenever mCollections holds a list, including after a cached response
            // that was not merged.
            Collections collections = mCollections;
            if (collections != null && collections.getCollections() != null) {

                for (int i = 0; i < collections.getCollections().size(); i++) {
                    // One database lookup per playlist by id, mapped through
                    // DownloadHelper.getDownloadState, the same mapping onStatusChanged uses.
                    int contentStatus = DNDatabaseHelper.sharedInstance(getActivity()).getPlaylistState(collections.getCollections().get(i).getId());
                    collections.getCollections().get(i).setDownloadState(DownloadHelper.getDownloadState(contentStatus));
                }

                // Put friend content at the end
                ArrayList<Collection> rearrangeList = new ArrayList<Collection>(collections.getCollections().size());
                // Two passes keep the relative order within each group: for example [A friend, B,
                // C friend, D] becomes [B, D, A, C].
                for (int i = 0; i < collections.getCollections().size(); i++) {
                    if (!ContentUtils.isFriendContent(collections.getCollections().get(i))) {
                        rearrangeList.add(collections.getCollections().get(i));
                    }
                }

                for (int i = 0; i < collections.getCollections().size(); i++) {
                    if (ContentUtils.isFriendContent(collections.getCollections().get(i))) {
                        rearrangeList.add(collections.getCollections().get(i));
                    }
                }

                // The list object is replaced rather than reordered in place, so a reference to
                // the old list no longer follows mCollections.
                collections.setCollections(rearrangeList);

            }

        }

        return json;
    }

    /**
     * Updates the UI from mCollections; once the fragment is detached from its activity it does
     * nothing, not even the super call.
     */
    @Override
    public void onSuccessOnMainThread(DataAccessLayer.WS_TYPE requestType, Object json, Object objectToNotifyError, boolean isFromCache) {

        if (getActivity() != null) {
            // verify the type of request
            if (requestType == DataAccessLayer.WS_TYPE.WsTypePlaylists && mAdapter != null) {
                // Result
                Collections nCollections = (Collections) json;
                // A network page of fewer than 25 playlists also ends pagination: 10 items sets
                // mNoMorePage, 25 does not.
                if (!isFromCache && (nCollections == null || nCollections.getCollections() == null
                        || nCollections.getCollections().size() < 25)) {

                    mNoMorePage = true;
                }

                // remove and add the items on adapter
                if (mCollections != null && mCollections.getCollections() != null) {
                    mAdapter.setPlaylists(mCollections.getCollections());
                    mAdapter.notifyDataSetChanged();
                }

                // The empty view appears only when pagination is over and the adapter holds
                // nothing.
                if (mNoMorePage && mAdapter.getCount() == 0) {
                    showEmpty();
                } else {
                    mEmptyView.setVisibility(View.GONE);
                }

                // Offline only: show the data, or fail when there is nothing to show
                if (mFilter != null && mFilter.isOfflineOnly()) {
                    if (mAdapter.getCount() > 0) {
                        showData();
                    } else {
                        // An offline-only filter with nothing to show goes through the failure
                        // path with an empty VolleyError.
                        onFail(requestType, new VolleyError());
                    }
                }
            }

            super.onSuccessOnMainThread(requestType, json, objectToNotifyError, isFromCache);
        }
    }

    @Override
    public void onFail(DataAccessLayer.WS_TYPE requestType, VolleyError error) {
        super.onFail(requestType, error);
    }

    @Override
    public void onThreadFinished(DataAccessLayer.WS_TYPE requestType, Map<String, String> pParams, boolean isFromCache) {
        super.onThreadFinished(requestType, pParams, isFromCache);
    }

    @Override
    public void onRefresh() {
        // super.onRefresh runs first, and loadData's guard still applies.
        super.onRefresh();
        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // All playlist ids plus the clicked position are passed, and the position indexes the same
        // list the adapter was given.
        Intent intent = ContentActivity.getIntent(getActivity(),
                Collection.getIds(mCollections.getCollections()), position, CoreNationApp.MusicViewType.MusicPlaylist);
        startActivity(intent);
    }

    @Override
    public void onStatusChanged(long playlistId, int state) {
        // Linear search by id: only the first matching playlist is updated, and the adapter is
        // notified only if one was found.
        boolean hasChanged = false;
        if(mCollections != null && mCollections.getCollections() != null){
            for (int i = 0; i < mCollections.getCollections().size(); i++) {
                if(mCollections.getCollections().get(i).getId() == playlistId){
                    mCollections.getCollections().get(i).setDownloadState(DownloadHelper.getDownloadState(state));
                    hasChanged = true;
                    break;
                }
            }
        }

        if(hasChanged && mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulled so later data callbacks, which check mAdapter, skip UI work once the view is
        // gone.
        mAdapter = null;
    }

    @Override
    public void playPlaylist(int position) {
        // Playback starts only when the host is a SlidingPanelActivity; otherwise the tap does
        // nothing.
        if(mAdapter != null && getActivity() != null) {
            Collection collection = mAdapter.getItem(position);
            if (getActivity() instanceof SlidingPanelActivity){
                ((SlidingPanelActivity) getActivity()).setPlaylist(collection, null, 0, true);
            }
        }
    }


}
