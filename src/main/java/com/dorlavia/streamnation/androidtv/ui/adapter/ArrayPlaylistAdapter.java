/*
 * Feeds a Leanback row with playlist collections fetched page by page. init fills the row with 25
 * placeholder cells and starts the request through CallPlaylistsWs, either at once or after a
 * delay that grows with the row's position. Each reply is first checked against mPage. Network
 * replies are then merged into mPlaylists, and entries the server no longer lists are removed and
 * flagged as deleted in the database. onSuccessOnMainThread pushes the items into the adapter and
 * reports to mArrayCustomAdapterInterface, while loadMore advances mPage and requests the next
 * page, guarded by mIsLoading, which only a finished network call clears.
 */
package com.dorlavia.streamnation.androidtv.ui.adapter;

import android.content.Context;

import com.android.volley.VolleyError;
import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.database.tables.TimestampedObject;
import com.dorlavia.data.model.Collection;
import com.dorlavia.data.model.Collections;
import com.dorlavia.data.utils.Filter;
import com.dorlavia.data.utils.Utils;

import java.util.ArrayList;
import java.util.Map;

import unnamed.ArrayPlaylistLoadRunnable;
import androidx.leanback.widget.Presenter;

public class ArrayPlaylistAdapter extends ArrayCustomAdapter implements
		DataAccessLayerListener {

	/**
	 * Model copy of what the row shows; compared with each network page to find deletions, and
	 * replaced wholesale when page 1 arrives.
	 */
	private Collections mPlaylists;

	/**
	 * Shared by init and loadMore, and removed from mHandler in destroy so a delayed first request
	 * does not run after teardown.
	 */
	private Runnable CallPlaylistsWs = new ArrayPlaylistLoadRunnable(
			ArrayPlaylistAdapter.this);

	public ArrayPlaylistAdapter(Presenter lAdapterConfig) {
		super(lAdapterConfig);
	}

	@Override
	public void init(Context pContext, WS_TYPE pWs_Type,
			Map<String, String> pParams,
			ArrayCustomAdapterInterface pArrayCustomAdapterInterface) {
		super.init(pContext, pWs_Type, pParams, pArrayCustomAdapterInterface);
		// Rows set up from a param map rather than a filter are treated as position 0, so their
		// request runs immediately.
		init(0);
	}

	@Override
	public void init(Context pContext, WS_TYPE pWs_Type, Filter pFilter,
			int pPositionInParent,
			ArrayCustomAdapterInterface pArrayCustomAdapterInterface) {
		super.init(pContext, pWs_Type, pFilter, pPositionInParent,
				pArrayCustomAdapterInterface);
		init(pPositionInParent);
	}

	public void init(int pPositionInParent) {
		/*
		 * call the ws using runnable , we are staggering ws calls for
		 * horizontal listviews on the handler
		 */
		if (pPositionInParent > 1) {
			// Rows past index 1 wait 500 ms per position, e.g. position 3 waits 1500 ms, so lower
			// rows do not all request at once; positions 0 and 1 run right away.
			mHandler.postDelayed(CallPlaylistsWs, pPositionInParent
					* 500);
		} else {
			CallPlaylistsWs.run();
		}

		// mPlaylists list will be updated with the data coming from server
		// but until then it is filled with empty contents
		// in order to get the empty listItems loaded
		mPlaylists = new Collections();
		ArrayList<Collection> lEmptyList = new ArrayList<Collection>(
				25);
		for (int i = 0; i < 25; i++) {
			Collection lEmptyPlaylist = new Collection();
			// The 25th placeholder gets id -1, the same marker used for the extra cell appended
			// after real data.
			if (i == 24) {
				lEmptyPlaylist.setId(-1);
			}
			lEmptyList.add(lEmptyPlaylist);
		}
		mPlaylists.setCollections(lEmptyList);

		// populators for empty listitems
		clear();
		addAll(0, mPlaylists.getCollections());

	}

	@Override
	public Object onSuccessOnBg(WS_TYPE pWsType, Object pResponse,
			Map<String, String> pParams, boolean pIsFromCache) {
		boolean isCorrectPage = false;
		if (pParams != null && pParams.get("page") != null) {
			// Replies for any page other than mPage are discarded, e.g. a page "2" reply arriving
			// after mPage became 3; a non-numeric page value makes parseInt throw
			// NumberFormatException.
			if (Integer.parseInt(pParams.get("page")) == mPage) {
				isCorrectPage = true;
			}
		}

		if (!isCorrectPage) {
			// Returning null leaves lNewData null in onSuccessOnMainThread, so nothing from this
			// page is added to the row.
			pResponse = null;
		} else {
			// no need to check deleted contents for cache
			if (!pIsFromCache) {
				
				if (mPlaylists != null && mPlaylists.getCollections() != null
						&& pResponse != null) {
					Collections lServerResponse = (Collections) pResponse;
					ArrayList<Collection> lCollectionsFromServer = lServerResponse
							.getCollections();
					// Only a non-empty network page drives deletion: its last item is the boundary
					// passed to getContentsToRemove, and the current time is used both for that
					// check and for the database flag.
					if (lCollectionsFromServer != null
							&& lCollectionsFromServer.size() > 0) {
						// get the last fetched content
						Collection lLastMediaContent = lCollectionsFromServer
								.get(lCollectionsFromServer.size() - 1);

						// deduplicate lists
						mPlaylists
								.setCollections((ArrayList) Utils
										.deduplicateLists(
												mPlaylists.getCollections(),
												lCollectionsFromServer));

						// compare lastfetchedcontent to current media content
						// list to
						// see which
						// medicontent needs to be deleted from local
						ArrayList<TimestampedObject> lMediaContentsToBeDeleted = Utils
								.getContentsToRemove(
										mPlaylists.getCollections(),
										lLastMediaContent,
										System.currentTimeMillis());

						// remove deleted mediacontents
						mPlaylists.getCollections().removeAll(
								lMediaContentsToBeDeleted);

						// flag contents as deleted to database
						DNDatabaseHelper.sharedInstance(mContext)
								.flagAsDeleted(lMediaContentsToBeDeleted,
										System.currentTimeMillis());

					}
				}
			}
		}

		return pResponse;
	}

	@Override
	public void onSuccessOnMainThread(WS_TYPE pWsType, Object pResponse,
			Object pOnBgResponse, boolean pIsFromCache) {
		if (mContext != null) {

			Collections lNewData = (Collections) pOnBgResponse;
			Collections lServerResponse = (Collections) pResponse;

			// Cached replies always pass; a network reply whose list is missing or empty stops
			// paging through mNoMorePage instead of touching the row.
			if (pIsFromCache
					|| !(((lNewData == null || lNewData.getCollections() == null || lNewData
							.getCollections().size() == 0) && lServerResponse == null)
							|| lServerResponse.getCollections() == null || lServerResponse
							.getCollections().size() == 0)) {
				// Later pages are appended after the current adapter items and merged into
				// mPlaylists; page 1, or a missing model list, replaces everything, which also
				// removes the placeholders.
				if (mPlaylists != null && mPlaylists.getCollections() != null
						&& mPage != 1) {

					if (pIsFromCache) {
						if (mPlaylists != null
								&& mPlaylists.getCollections() != null
								&& lNewData != null
								&& lNewData.getCollections() != null) {
							// The adapter gets the page as sent, while mPlaylists gets the
							// deduplicated union of old and new items.
							addAll(size(), lNewData.getCollections());
							mPlaylists
									.setCollections((ArrayList) Utils
											.deduplicateLists(
													mPlaylists
															.getCollections(),
													lNewData.getCollections()));
						}
					} else {
						if (lNewData != null) {
							addAll(size(), lNewData.getCollections());
							mPlaylists
									.setCollections((ArrayList) Utils
											.deduplicateLists(
													mPlaylists
															.getCollections(),
													lNewData.getCollections()));

						}

					}

				} else {
					if (lNewData != null) {
						mPlaylists = lNewData;
						clear();
						addAll(0, mPlaylists.getCollections());

					}
				}
			} else {
				mNoMorePage = true;
			}
			if (mExtraCell) {
				Collection lPlaylist = new Collection();
				lPlaylist.setId(-1);
				// The extra cell carries id -1 and is inserted at the model list's size.
				add(mPlaylists.getCollections().size(), lPlaylist);
			}
			if (mArrayCustomAdapterInterface != null) {
				// The row counts as empty when the model list has no items or its first item is
				// null or has id 0.
				boolean lIsEmpty = true;
				if (mPlaylists != null && mPlaylists.getCollections() != null
						&& mPlaylists.getCollections().size() != 0) {
					if (mPlaylists.getCollections().get(0) != null
							&& mPlaylists.getCollections().get(0).getId() != 0) {
						lIsEmpty = false;
					}
				}
				mArrayCustomAdapterInterface.onDataLoaded(mPositionInParent,
						pIsFromCache, lIsEmpty);
			}
		}

	}

	@Override
	public void onThreadFinished(WS_TYPE pWs_Type, Map<String, String> pParams,
			boolean pIsFromCache) {
		// Cached completions leave mIsLoading set, so loadMore stays blocked until the network
		// result for the page finishes.
		if (!pIsFromCache) {
			mIsLoading = false;
		}

	}

	@Override
	public void onFail(WS_TYPE pWsType, VolleyError pError) {

	}

	@Override
	public void destroy() {
		if (mHandler != null) {
			// Cancels a staggered first request that is still pending on the handler.
			mHandler.removeCallbacks(CallPlaylistsWs);
		}
		super.destroy();
	}

	@Override
	public void loadMore() {
		if (!mIsLoading) {
			mIsLoading = true;
			// The page counter is raised before the request so onSuccessOnBg accepts replies for
			// the new page and rejects older ones.
			mPage++;
			CallPlaylistsWs.run();
			super.loadMore();
		}

	}

}
