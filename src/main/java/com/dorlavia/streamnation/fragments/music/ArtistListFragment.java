/*
 * Shows music artists in a ListView, fetched page by page from the artists web service through a
 * DataAccessLayer and held in mArtists. onSuccessOnBg merges a fresh page on a worker thread and
 * passes the result through mMergedArtists. onSuccessOnMainThread then applies it, refreshes the
 * adapter, the empty view and the blurred backdrop, and starts an ArtistListLoadTask. The list is
 * saved in the instance state bundle, so a recreated fragment skips the first fetch.
 * setArtistsState marks each artist with a download state read from album rows in the local
 * database.
 */
package com.dorlavia.streamnation.fragments.music;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.android.volley.VolleyError;
import com.dorlavia.CoreNationApp.FilterScreen;
import com.dorlavia.CoreNationApp.HomeItemType;
import com.dorlavia.CoreNationApp.MusicViewType;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.database.tables.TimestampedObject;
import com.dorlavia.data.model.Album;
import com.dorlavia.data.model.Artist;
import com.dorlavia.data.model.Artists;
import com.dorlavia.data.model.Thumb;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.data.utils.FilterUtils;
import com.dorlavia.data.utils.Utils;
import com.dorlavia.download.DownloadHelper.DownloadState;
import com.dorlavia.streamnation.activities.ContentActivity;
import com.dorlavia.streamnation.adapters.ArtistListAdapter;
import com.dorlavia.streamnation.fragments.ListViewBaseFragment;
import com.dorlavia.streamnation.fragments.TabChildFragment.TabChildFragmentListener;

import java.util.ArrayList;
import java.util.Map;

import unnamed.ArtistListLoadTask;

public class ArtistListFragment extends ListViewBaseFragment implements OnItemClickListener, DataAccessLayerListener {


	private boolean hasData;
	public ArtistListAdapter mAdapter;
	private Artists mArtists;
	// Merged list built on the background thread, applied to mArtists on the main thread.
	private volatile ArrayList<Artist> mMergedArtists;


	/**
	 * Only the type and position go in the arguments bundle; the listener is set on the field, so
	 * it is not carried by the bundle.
	 */
	public static ArtistListFragment newInstance(HomeItemType pType, TabChildFragmentListener pTabChildFragmentListener, int pPosition) {
		ArtistListFragment fragment = new ArtistListFragment();
		fragment.mTabChildFragmentListener = pTabChildFragmentListener;
		Bundle args = new Bundle();
		args.putSerializable("object_type", pType);
		args.putInt("item_position", pPosition);
		fragment.setArguments(args);

		return fragment;
	}


	@Override
	public void onSaveInstanceState(Bundle pOutState) {
		pOutState.putSerializable("mArtists", mArtists);
		super.onSaveInstanceState(pOutState);
	}


	@Override
	public void onActivityCreated(Bundle pSavedInstanceState) {
		mFilterScreen = FilterScreen.FilterScreenArtist;
		mHomeItemType = HomeItemType.Musics;

		mAdapter = new ArtistListAdapter(getActivity().getApplicationContext(), -1);
		mListView.setAdapter(mAdapter);
		mDataAccessLayer = new DataAccessLayer(getActivity().getApplicationContext(), this);

		// A saved list is used only when it is non-empty; otherwise hasData stays false and
		// loadData runs.
		if (pSavedInstanceState != null) {
			Artists artists = (Artists) pSavedInstanceState.getSerializable("mArtists");
			if (artists != null && artists.getArtists() != null && artists.getArtists().size() > 0) {
				mArtists = artists;
				mAdapter.setArtists(mArtists.getArtists());
				mAdapter.notifyDataSetChanged();
				hasData = true;
			}
		}

		if (!hasData) {
			loadData();
		} else {
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.GONE);
			}
		}

		mListView.setOnItemClickListener(this);

		super.onActivityCreated(pSavedInstanceState);
	}


	@Override
	public void onResume() {
		// When the shared filter state flags the mosaic screen for this item type, the list is
		// dropped, paging restarts at 1 and the flag is cleared, so the next resume does not
		// reload.
		if (FilterUtils.sharedInstance().needRefresh(mHomeItemType, FilterScreen.FilterScreenMosaic)) {
			mArtists = null;
			// mAdapter is null after onDestroyView, so the visible reset is skipped then while the
			// fetch still runs.
			if (mAdapter != null) {
				mAdapter.setArtists(new ArrayList<Artist>(0));
				mAdapter.notifyDataSetChanged();
				mProgressBar.setVisibility(View.VISIBLE);
			}
			mPage = 1;
			loadData();
			FilterUtils.sharedInstance().setNeedRefresh(mHomeItemType, FilterScreen.FilterScreenMosaic, false);
		}
		super.onResume();
	}


	@Override
	protected void loadData() {
		// Skipped while mIsLoading is set or before the swipe layout exists, which keeps requests
		// from overlapping.
		if (mSwipeRefreshLayout != null && !mIsLoading) {
			mDataAccessLayer.callGetWs(WS_TYPE.WsTypeArtists, getParams());
			super.loadData();
		}
	}


	@Override
	public Object onSuccessOnBg(WS_TYPE pWsType, Object pResult, Map<String, String> pParams, boolean pFromCache) {

		// Cached results are never merged. A first non-empty page is taken as is. A later one is
		// deduplicated against the current list and pruned of the entries
		// Utils.getContentsToRemove picks from the last new artist and the merge timestamp, and
		// the same entries are flagged deleted in the database.
		if (!pFromCache && pResult != null) {
			Artists artists = (Artists) pResult;
			ArrayList<Artist> newArtists = artists.getArtists();
			if (newArtists != null && newArtists.size() > 0) {
				if (mArtists == null) {
					mArtists = artists;
				} else {
					Artist oldestArtist = newArtists.get(newArtists.size() -1);

					ArrayList<Artist> mergedArtists = (ArrayList)Utils.deduplicateLists(mArtists.getArtists(), newArtists);
					ArrayList<TimestampedObject> contentsToRemove = Utils.getContentsToRemove(mergedArtists, oldestArtist, mArtists.getMergedAtTimestamp());
					mergedArtists.removeAll(contentsToRemove);
					mMergedArtists = mergedArtists;

					DNDatabaseHelper.sharedInstance(getActivity()).flagAsDeleted(contentsToRemove, mArtists.getMergedAtTimestamp());
				}
			}
		}

		return pResult;
	}


	@Override
	public void onSuccessOnMainThread(WS_TYPE pWsType, Object pResult, Object pLoadResult, boolean pFromCache) {
		if (getActivity() != null) {
			Artists artists = (Artists) pResult;
			// Clearing mMergedArtists after use keeps one merge from being applied twice.
			if (mMergedArtists != null && mArtists != null) {
				mArtists.setArtists(mMergedArtists);
			}
			mMergedArtists = null;

			// Only an empty network result ends paging; an empty cached one does not.
			if (!pFromCache) {
				if (artists == null || artists.getArtists() == null || artists.getArtists().size() == 0) {
					mNoMorePage = true;
				}
			}

			if (mAdapter != null && mArtists != null && mArtists.getArtists() != null) {
				mAdapter.setArtists(mArtists.getArtists());
				mAdapter.notifyDataSetChanged();
			}

			if (mNoMorePage && mAdapter != null && mAdapter.getCount() == 0) {
				showEmpty();
			} else if (mAdapter != null) {
				mEmptyView.setVisibility(View.GONE);
			}

			if (!pFromCache) {
				resetBlurredContent();
			}

			ArtistListLoadTask task = new ArtistListLoadTask(this, null);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			super.onSuccessOnMainThread(pWsType, pResult, pLoadResult, pFromCache);
		}
	}


	/**
	 * Uses the first artist in list order whose list thumb has a non-empty URI; with none, nothing
	 * is set.
	 */
	private void resetBlurredContent() {
		if (mArtists != null && mArtists.getArtists() != null && mArtists.getArtists().size() > 0) {
			for (int i = 0; i < mArtists.getArtists().size(); i++) {
				Artist artist = mArtists.getArtists().get(i);
				Thumb thumb = ContentUtils.getThumbForList(artist);
				if (thumb != null && thumb.getUri() != null && !thumb.getUri().isEmpty()) {
					setChoosedBlurredContent(artist, artist.getId());
					break;
				}
			}
		}
	}


	public final void setArtistsState() {
		if (mArtists != null && mArtists.getArtists() != null) {
			for (Artist artist : mArtists.getArtists()) {
				artist.setDownloadState(getAlbumState(artist.getId(), artist.getAlbums(), false));
			}
		}
	}


	/**
	 * The first album whose database state equals 8 returns Downloaded at once, any other positive
	 * state gives Downloading, and all states at zero or below give Unknown. For example, states
	 * 0, 3, 0 give Downloading. An artist with no albums is checked once more against albums
	 * loaded from the database, and pRetry stops further recursion.
	 */
	private DownloadState getAlbumState(long artistId, ArrayList<Album> pAlbums, boolean pRetry) {
		DownloadState returnState = DownloadState.Unknown;
		if (pAlbums != null && pAlbums.size() > 0) {
			for (int j = 0; j < pAlbums.size(); j++) {
				int state = DNDatabaseHelper.sharedInstance(getActivity()).getAlbumState(pAlbums.get(j).getId());
				if (state == 8) {
					return DownloadState.Downloaded;
				} else if (state > 0) {
					returnState = DownloadState.Downloading;
				}
			}
		} else if(!pRetry) {
			returnState = getAlbumState(artistId, DNDatabaseHelper.sharedInstance(getActivity()).getAlbums(artistId), true);
		}
		return returnState;
	}


	@Override
	public void onFail(WS_TYPE pWsType, VolleyError pError) {
		super.onFail(pWsType, pError);
	}


	@Override
	public void onThreadFinished(WS_TYPE pWsType, Map<String, String> pParams, boolean pFromCache) {
		super.onThreadFinished(pWsType, pParams, pFromCache);
	}


	@Override
	public void onRefresh() {
		super.onRefresh();
		loadData();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (getActivity() != null) {
			// Passes every artist id with the tapped position, so the content screen can page
			// through the whole list.
			Intent intent = ContentActivity.getIntent(getActivity(), Artists.getIds(mArtists.getArtists()), position, MusicViewType.MusicArtist);
			getActivity().startActivity(intent);
		}
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Later callbacks test mAdapter for null, so they skip adapter work once the view is gone.
		mAdapter = null;
	}
}
