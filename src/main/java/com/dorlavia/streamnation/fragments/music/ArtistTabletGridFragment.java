/*
 * Shows music artists in a tablet GridView, with cells sized from mRowHeight and spaced from
 * dimension resources. Pages come from the artists web service through a DataAccessLayer. Each
 * page is merged into mArtists in two phases: onSuccessOnBg builds the merged list off the main
 * thread, and onSuccessOnMainThread applies it, updates the adapter, the empty view and the
 * backdrop, and starts an ArtistTabletGridLoadTask. The list survives recreation through the
 * instance state bundle. setArtistsState derives each artist's download state from local album
 * states.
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
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.activities.ContentActivity;
import com.dorlavia.streamnation.adapters.ArtistListAdapter;
import com.dorlavia.streamnation.fragments.GridBaseFragment;
import com.dorlavia.streamnation.fragments.TabChildFragment.TabChildFragmentListener;

import java.util.ArrayList;
import java.util.Map;

import unnamed.ArtistTabletGridLoadTask;

public class ArtistTabletGridFragment extends GridBaseFragment implements OnItemClickListener, DataAccessLayerListener {


	private boolean hasData;
	public ArtistListAdapter mAdapter;
	private Artists mArtists;
	// Merged list built on the background thread, applied to mArtists on the main thread.
	private volatile ArrayList<Artist> mMergedArtists;


	/**
	 * Arguments hold only the item type and position; the listener is assigned directly and is not
	 * part of the bundle.
	 */
	public static ArtistTabletGridFragment newInstance(HomeItemType pType, TabChildFragmentListener pTabChildFragmentListener, int pPosition) {
		ArtistTabletGridFragment fragment = new ArtistTabletGridFragment();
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
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Set before super.onViewCreated runs, so the base class sees this ratio.
		mApplyRatio = 1.25f;
		super.onViewCreated(view, savedInstanceState);
	}


	@Override
	public void onActivityCreated(Bundle pSavedInstanceState) {
		mFilterScreen = FilterScreen.FilterScreenArtist;
		mHomeItemType = HomeItemType.Musics;

		// Unlike the phone list, the adapter gets mRowHeight so grid cells take the computed row
		// height.
		mAdapter = new ArtistListAdapter(getActivity().getApplicationContext(), mRowHeight);
		mGridView.setAdapter(mAdapter);
		mGridView.setHorizontalSpacing((int)getResources().getDimension(R.dimen.tablet_horizontal_spacing));
		mGridView.setVerticalSpacing((int)getResources().getDimension(R.dimen.tablet_vertical_spacing));

		mDataAccessLayer = new DataAccessLayer(getActivity().getApplicationContext(), this);

		// A restored list is used only when non-empty; a null or empty one leads to a fresh fetch.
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

		mGridView.setOnItemClickListener(this);

		super.onActivityCreated(pSavedInstanceState);
	}


	@Override
	public void onResume() {
		// A flag on either the mosaic screen or the artist filter screen triggers a full reload
		// from page 1. Both flags are cleared afterwards, so the reload happens once per change.
		if (FilterUtils.sharedInstance().needRefresh(mHomeItemType, FilterScreen.FilterScreenMosaic)
				|| FilterUtils.sharedInstance().needRefresh(mHomeItemType, FilterScreen.FilterScreenArtist)) {
			mArtists = null;
			// With the view destroyed, mAdapter is null and only the fetch runs.
			if (mAdapter != null) {
				mAdapter.setArtists(new ArrayList<Artist>(0));
				mAdapter.notifyDataSetChanged();
				mProgressBar.setVisibility(View.VISIBLE);
			}
			mPage = 1;
			loadData();
			FilterUtils.sharedInstance().setNeedRefresh(mHomeItemType, FilterScreen.FilterScreenMosaic, false);
			FilterUtils.sharedInstance().setNeedRefresh(mHomeItemType, FilterScreen.FilterScreenArtist, false);
		}
		super.onResume();
	}


	@Override
	protected void loadData() {
		// Guarded by mIsLoading and the swipe layout, so a refresh during a load does nothing.
		if (mSwipeRefreshLayout != null && !mIsLoading) {
			mDataAccessLayer.callGetWs(WS_TYPE.WsTypeArtists, getParams());
			super.loadData();
		}
	}


	@Override
	public Object onSuccessOnBg(WS_TYPE pWsType, Object pResult, Map<String, String> pParams, boolean pFromCache) {

		// Only non-empty network results touch mArtists. If mArtists is null, the page becomes the
		// list. Otherwise the two lists are deduplicated, the entries chosen by
		// Utils.getContentsToRemove are dropped from the merge, and those entries are flagged
		// deleted in the database with the same merge timestamp.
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
			// Applied only when a merge happened; the field is reset every time, so a stale merge
			// is never reused.
			if (mMergedArtists != null && mArtists != null) {
				mArtists.setArtists(mMergedArtists);
			}
			mMergedArtists = null;

			// Paging stops only on an empty result from the network, not from cache.
			if (!pFromCache) {
				if (artists == null || artists.getArtists() == null || artists.getArtists().size() == 0) {
					mNoMorePage = true;
				}
			}

			if (mAdapter != null && mArtists != null && mArtists.getArtists() != null) {
				mAdapter.setArtists(mArtists.getArtists());
				mAdapter.notifyDataSetChanged();
			}

			// The empty view appears only after paging has ended with zero cells; otherwise it
			// stays hidden.
			if (mAdapter != null) {
				if (mNoMorePage && mAdapter.getCount() == 0) {
					showEmpty();
				} else {
					mEmptyView.setVisibility(View.GONE);
				}
			}

			// The backdrop is re-chosen only for network results.
			if (!pFromCache) {
				resetBlurredContent();
			}

			ArtistTabletGridLoadTask task = new ArtistTabletGridLoadTask(this, null);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			super.onSuccessOnMainThread(pWsType, pResult, pLoadResult, pFromCache);
		}
	}


	/**
	 * Scans in grid order and stops at the first artist with a non-empty list thumb URI.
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
	 * Each album's database state is read in order. A state of exactly 8 returns Downloaded
	 * immediately, a positive state sets Downloading, and the loop otherwise continues. For
	 * example, states 2 then 8 return Downloaded on the second album. When the passed albums are
	 * null or empty, the database albums for the artist are tried once, with pRetry set to true.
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
			// The content screen receives all artist ids and the tapped index.
			Intent intent = ContentActivity.getIntent(getActivity(), Artists.getIds(mArtists.getArtists()), position, MusicViewType.MusicArtist);
			getActivity().startActivity(intent);
		}
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropped so callbacks arriving after the view is destroyed skip their adapter updates.
		mAdapter = null;
	}
}
