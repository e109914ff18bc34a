/*
 * Fetches music albums page by page through a DataAccessLayer web-service call, keeps them in
 * mAlbums and shows them in a list through an AlbumListAdapter. Loading starts in
 * onActivityCreated unless saved state holds a non-empty album list, and starts over from page 1
 * in onResume when FilterUtils reports that a refresh is needed. Each response passes first
 * through onSuccessOnBg on a background thread, which either adopts it as mAlbums or builds a
 * deduplicated merged list in mMergedAlbums. onSuccessOnMainThread then swaps that list into
 * mAlbums, refreshes the adapter and the empty or offline views, and starts a load task. Download
 * states are read from the database for every album in albumStates, and onStatusChanged updates
 * them one album at a time.
 */
package com.dorlavia.streamnation.fragments.music;

import android.app.DownloadManager;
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
import com.dorlavia.data.model.Albums;
import com.dorlavia.data.utils.CategoryUtils;
import com.dorlavia.data.utils.FilterUtils;
import com.dorlavia.data.utils.Utils;
import com.dorlavia.download.DownloadHelper;
import com.dorlavia.download.DownloadHelper.DownloadState;
import com.dorlavia.streamnation.activities.ContentActivity;
import com.dorlavia.streamnation.activities.SlidingPanelActivity;
import com.dorlavia.streamnation.adapters.AlbumListAdapter;
import com.dorlavia.streamnation.adapters.AlbumListAdapter.AlbumListInterface;
import com.dorlavia.streamnation.fragments.ListViewBaseFragment;
import com.dorlavia.streamnation.fragments.TabChildFragment.TabChildFragmentListener;

import java.util.ArrayList;
import java.util.Map;

import unnamed.AlbumListLoadTask;

public class AlbumListFragment extends ListViewBaseFragment implements OnItemClickListener, DataAccessLayerListener, AlbumListInterface
{
	/**
	 * Set to null in onDestroyView, so callbacks that can arrive after the view is gone check it
	 * first.
	 */
	public AlbumListAdapter mAdapter;
	private Albums mAlbums;
	/**
	 * Set only when a non-empty list was restored from saved state; it is what lets
	 * onActivityCreated skip the first network load.
	 */
	private boolean hasData;
	// Merged list built on the background thread, applied to mAlbums on the main thread.
	private volatile ArrayList<Album> mMergedAlbums;

	/**
	 * The object type and position go into the arguments Bundle under "object_type" and
	 * "item_position", while the listener is held only in the field.
	 */
	public static AlbumListFragment newInstance(HomeItemType objectType, TabChildFragmentListener listener, int position)
	{
		final AlbumListFragment f = new AlbumListFragment();
		f.mTabChildFragmentListener = listener;
		final Bundle args = new Bundle();
		args.putSerializable("object_type", objectType);
		args.putInt("item_position", position);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Saving the whole Albums object lets onActivityCreated rebuild the list without a
		// request; this relies on Albums being Serializable.
		outState.putSerializable("mAlbums", mAlbums);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		mFilterScreen = FilterScreen.FilterScreenAlbum;
		mHomeItemType = HomeItemType.Musics;

		mFilter = CategoryUtils.sharedInstance().getSelectedFilter("musics");

		// Passes itself as the AlbumListInterface, which is how playAlbum is reached from the
		// rows.
		mAdapter = new AlbumListAdapter(getActivity().getApplicationContext(), -1, this);
		mListView.setAdapter(mAdapter);

		mDataAccessLayer = new DataAccessLayer(getActivity().getApplicationContext(), this);

		if (savedInstanceState != null)
		{
			Albums obj = (Albums) savedInstanceState.getSerializable("mAlbums");
			// A null or empty restored list does not count as data, so the flow falls through to
			// loadData.
			if (obj != null && obj.getAlbums() != null && obj.getAlbums().size() > 0)
			{
				mAlbums = obj;
				mAdapter.setAlbums(mAlbums.getAlbums());
				mAdapter.notifyDataSetChanged();
				hasData = true;
			}

		}
		if (!hasData)
		{
			loadData();
		}
		else
		{
			if (mProgressBar != null)
			{
				mProgressBar.setVisibility(View.GONE);
			}
		}

		mListView.setOnItemClickListener(this);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		// Read again on every resume, so the offline-only checks in the callbacks use the current
		// selection.
		mFilter = CategoryUtils.sharedInstance().getSelectedFilter("musics");

		// The refresh flag is read and cleared under the FilterScreenMosaic key, not under
		// mFilterScreen.
		if (FilterUtils.sharedInstance().needRefresh(mHomeItemType, FilterScreen.FilterScreenMosaic))
		{
			// With mAlbums cleared, the next background callback adopts the response whole instead
			// of merging into stale data. Resetting mIsLoading lets the guard in loadData pass.
			mAlbums = null;
			mIsLoading = false;

			if(mAdapter != null)
			{
				mAdapter.setAlbums(new ArrayList<Album>(0));
				mAdapter.notifyDataSetChanged();
				mProgressBar.setVisibility(View.VISIBLE);
			}

			mPage = 1;
			// The flag is cleared before loading, so a later resume does not wipe the list again.
			FilterUtils.sharedInstance().setNeedRefresh(mHomeItemType, FilterScreen.FilterScreenMosaic, false);
			loadData();
		}

		super.onResume();
	}

	@Override
	protected void loadData()
	{
		// Skipped while a request is in flight or before mSwipeRefreshLayout exists. The base
		// loadData runs only after the call has been issued.
		if (mSwipeRefreshLayout != null && !mIsLoading)
		{
			mDataAccessLayer.callGetWs(WS_TYPE.WsTypeAlbums, getParams());
			super.loadData();
		}
	}

	@Override
	public Object onSuccessOnBg(WS_TYPE requestCode, Object result, Map<String, String> extra, boolean lastRefresh)
	{
		// Background step. The response is merged here, and the main-thread callback then applies
		// the merge to mAlbums and hands mAlbums to the adapter.
		if (requestCode == WS_TYPE.WsTypeAlbums)
		{
			// With an offline-only filter, lastRefresh responses are merged as well; otherwise a
			// lastRefresh response leaves mAlbums as it is.
			boolean onlineOffline = (mFilter != null && mFilter.isOfflineOnly()) ? true : false;
			if ((!lastRefresh || onlineOffline) && result != null)
			{
				Albums rAlbums = (Albums) result;
				ArrayList<Album> albums = rAlbums.getAlbums();
				if(albums != null && albums.size() > 0)
				{
					// The first non-empty response is written to mAlbums directly from this
					// background thread, and later pages merge into it.
					if (mAlbums == null)
					{
						mAlbums = rAlbums;
					}
					else
					{
						// The last album of the new page is the anchor for getContentsToRemove,
						// together with mAlbums' merge timestamp. Whatever it returns is dropped
						// from the merged list and flagged as deleted in the database with that
						// same timestamp.
						Album lastAlbum = albums.get(albums.size() - 1);
						ArrayList<Album> dedupAlbums = (ArrayList<Album>) Utils.deduplicateLists(mAlbums.getAlbums(), albums);
						ArrayList<TimestampedObject> objectsToRemove = Utils.getContentsToRemove(dedupAlbums,
							lastAlbum, mAlbums.getMergedAtTimestamp());
						dedupAlbums.removeAll(objectsToRemove);
						DNDatabaseHelper.sharedInstance(getActivity()).flagAsDeleted(objectsToRemove, mAlbums.getMergedAtTimestamp());
						// Only handed off here; mAlbums itself is replaced on the main thread.
						mMergedAlbums = dedupAlbums;
					}
				}
			}
		}
		return super.onSuccessOnBg(requestCode, result, extra, lastRefresh);
	}

	@Override
	public void onSuccessOnMainThread(WS_TYPE requestCode, Object result, Object extra, boolean lastRefresh)
	{
		if (getActivity() != null)
		{
			if (requestCode == WS_TYPE.WsTypeAlbums && mAdapter != null)
			{
				Albums rAlbums = (Albums) result;
				// Paging ends only when a non-lastRefresh response is null or has no albums.
				if (!lastRefresh)
				{
					if (rAlbums == null || rAlbums.getAlbums() == null || rAlbums.getAlbums().size() == 0)
					{
						mNoMorePage = true;
					}
				}
				// Cleared right after use, so a later callback without a merge cannot apply a
				// stale list again.
				if (mMergedAlbums != null && mAlbums != null)
				{
					mAlbums.setAlbums(mMergedAlbums);
				}
				mMergedAlbums = null;
				if (mAlbums != null && mAlbums.getAlbums() != null)
				{
					mAdapter.setAlbums(mAlbums.getAlbums());
					mAdapter.notifyDataSetChanged();
				}

				// The empty view appears only when paging is exhausted and the adapter has no
				// rows.
				if(mNoMorePage && mAdapter.getCount() == 0)
				{
					showEmpty();
				}
				else
				{
					mEmptyView.setVisibility(View.GONE);
				}

				// When offline-only, an empty adapter is passed to onFail with a blank VolleyError
				// so that the base failure handling runs.
				if(mFilter != null && mFilter.isOfflineOnly())
				{
					if(mAdapter.getCount() > 0)
					{
						showData();
					}
					else
					{
						onFail(requestCode, new VolleyError());
					}

				}

				AlbumListLoadTask task = new AlbumListLoadTask(this, null);
				// THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it on
				// AsyncTask's serial default executor.
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			super.onSuccessOnMainThread(requestCode, result, extra, lastRefresh);
		}
	}

	@Override
	public void playAlbum(int index)
	{
		if(mAdapter != null && getActivity() != null)
		{
			Album album = mAdapter.getItem(index);
			// Outside a SlidingPanelActivity the call does nothing.
			if(getActivity() instanceof SlidingPanelActivity)
			{
				((SlidingPanelActivity) getActivity()).setAlbum(album,0,true);
			}
		}
	}

	/**
	 * A database state equal to STATUS_SUCCESSFUL maps to Downloaded, any other positive value to
	 * Downloading, and zero or below to Unknown. The adapter is not notified here.
	 */
	public final void albumStates()
	{
		if (mAlbums != null && mAlbums.getAlbums() != null && mAlbums.getAlbums().size() > 0 && mAdapter != null)
		{
			for (int i = 0; i < mAlbums.getAlbums().size(); i++)
			{
				int state = DNDatabaseHelper.sharedInstance(getActivity()).getAlbumState(mAlbums.getAlbums().get(i).getId());
				if (state == DownloadManager.STATUS_SUCCESSFUL)
				{
					mAlbums.getAlbums().get(i).setDownloadState(DownloadState.Downloaded);
				}
				else if (state > 0)
				{
					mAlbums.getAlbums().get(i).setDownloadState(DownloadState.Downloading);
				}
				else
				{
					mAlbums.getAlbums().get(i).setDownloadState(DownloadState.Unknown);
				}
			}
		}
	}

	@Override
	public void onFail(WS_TYPE requestCode, VolleyError error)
	{
		super.onFail(requestCode, error);
	}

	@Override
	public void onThreadFinished(WS_TYPE requestCode, Map<String, String> extra, boolean lastRefresh)
	{
		super.onThreadFinished(requestCode, extra, lastRefresh);
	}

	@Override
	public void onRefresh()
	{
		super.onRefresh();
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (getActivity() != null)
		{
			// The ids of every loaded album go with the clicked position, so that position must
			// index mAlbums in the order the adapter shows it.
			Intent intent = ContentActivity.getIntent(getActivity(), Albums.getIds(mAlbums.getAlbums()), position, MusicViewType.MusicAlbum);
			getActivity().startActivity(intent);
		}
	}

	@Override
	public void onStatusChanged(long id, int reason)
	{
		boolean found = false;

		if (mAlbums != null && mAlbums.getAlbums() != null)
		{
			for (int i = 0; i < mAlbums.getAlbums().size(); i++)
			{
				// Only the first album with a matching id is updated, and the adapter is notified
				// only on a match.
				if (mAlbums.getAlbums().get(i).getId() == id)
				{
					mAlbums.getAlbums().get(i).setDownloadState(DownloadHelper.getDownloadState(reason));
					found = true;
					break;
				}
			}
		}

		if (found && mAdapter != null)
		{
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Dropped with the view; the callbacks' null checks on mAdapter depend on this.
		mAdapter = null;
	}
}
