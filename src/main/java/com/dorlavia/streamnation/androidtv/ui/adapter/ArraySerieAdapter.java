/*
 * Fills a Leanback row with TV shows loaded a page at a time, starting from 24 blank tiles that
 * the first server or cache result replaces. Requests go through CallSerieWs: the first two rows
 * run theirs at once, the others after a delay of 250 ms per position, and each loadMore raises
 * mPage and runs it again. onSuccessOnBg drops replies for other pages. For network replies it
 * also merges the page into mTVShows and removes shows the server no longer lists, flagging them
 * deleted in the database. onSuccessOnMainThread then updates the adapter and notifies
 * mArrayCustomAdapterInterface.
 */
package com.dorlavia.streamnation.androidtv.ui.adapter;

import android.content.Context;

import com.android.volley.VolleyError;
import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.database.tables.TimestampedObject;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.data.model.TVShows;
import com.dorlavia.data.utils.Filter;
import com.dorlavia.data.utils.Utils;

import java.util.ArrayList;
import java.util.Map;

import unnamed.TvShowPageLoader;
import androidx.leanback.widget.Presenter;

public class ArraySerieAdapter extends ArrayCustomAdapter implements
		DataAccessLayerListener {
	/**
	 * Model list mirroring the row; merged with each network page and compared against it to find
	 * removed shows.
	 */
	TVShows mTVShows;

	public ArraySerieAdapter(Presenter lAdapterConfig) {
		super(lAdapterConfig);
	}

	@Override
	public void init(Context pContext, WS_TYPE pWs_Type,
			Map<String, String> pParams,
			ArrayCustomAdapterInterface pArrayCustomAdapterInterface) {
		super.init(pContext, pWs_Type, pParams, pArrayCustomAdapterInterface);
		// Map-based setup has no row position, so the request is not staggered.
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

	private void init(int pPositionInParent) {

		/*
		 * call the ws using runnable , we are staggering ws calls for
		 * horizontal listviews on the handler
		 */
		if (pPositionInParent > 1) {
			// The delay grows 250 ms per row, e.g. position 4 waits 1000 ms.
			mHandler.postDelayed(CallSerieWs, pPositionInParent * 250);
		} else {
			CallSerieWs.run();
		}

		// mTVShows will be updated with the data coming from server
		// but until then it is filled with empty contents
		// in order to get the empty listItems loaded
		mTVShows = new TVShows();
		// Unlike the playlist and track rows, none of these 24 blanks carries the -1 marker.
		ArrayList<TVShow> lEmptyList = new ArrayList<TVShow>(24);
		for (int i = 0; i < 24; i++) {
			TVShow lEmptyTile = new TVShow();
			lEmptyList.add(lEmptyTile);
		}
		mTVShows.setTVShows(lEmptyList);

		// populators for empty listitems
		clear();
		addAll(0, mTVShows.getTVShows());

	}

	/**
	 * Initialized when the instance is built, before any init call uses it; destroy removes it
	 * from mHandler.
	 */
	private Runnable CallSerieWs = new TvShowPageLoader(
			ArraySerieAdapter.this);

	@Override
	public Object onSuccessOnBg(WS_TYPE pWsType, Object pResponse,
			Map<String, String> pParams, boolean pIsFromCache) {

		boolean isCorrectPage = false;
		if (pParams != null && pParams.get("page") != null) {
			// Only the current mPage is accepted; a late reply for an earlier page becomes null
			// and adds nothing on the main thread.
			if (Integer.parseInt(pParams.get("page")) == mPage) {
				isCorrectPage = true;
			}
		}

		if (!isCorrectPage) {
			pResponse = null;
		} else {
			// Cached data skips the deletion check, so only live server pages remove shows.
			if (!pIsFromCache) {
				if (mTVShows != null && mTVShows.getTVShows() != null
						&& pResponse != null) {

					TVShows lServerResponse = (TVShows) pResponse;
					ArrayList<TVShow> lTVShows = lServerResponse.getTVShows();
					// Here both the last item and the deduplication use the server page.
					// Deletions use the server's merged-at timestamp instead
					// of the clock.
					if (lTVShows != null && lTVShows.size() > 0) {
						// get the last content of the current list
						TVShow lLastMediaContent = lTVShows.get(lTVShows
								.size() - 1);

						// deduplicate lists
						mTVShows.setTVShows((ArrayList) Utils
								.deduplicateLists(mTVShows.getTVShows(),
										lTVShows));

						// compare the last content to current media content
						// list to
						// see which
						// medicontent needs to be deleted from local
						ArrayList<TimestampedObject> lMediaContentsToBeDeleted = Utils
								.getContentsToRemove(mTVShows.getTVShows(),
										lLastMediaContent,
										lServerResponse.getMergedAtTimestamp());

						// remove deleted mediacontents
						mTVShows.getTVShows().removeAll(
								lMediaContentsToBeDeleted);

						// flag contents as deleted to database
						DNDatabaseHelper.sharedInstance(mContext)
								.flagAsDeleted(lMediaContentsToBeDeleted,
										lServerResponse.getMergedAtTimestamp());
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
			TVShows lNewData = (TVShows) pOnBgResponse;
			TVShows lServerResponse = (TVShows) pResponse;
			// A network reply with a missing or empty show list sets mNoMorePage instead of
			// changing the row; cached replies are always applied.
			if (pIsFromCache
					|| !(((lNewData == null || lNewData.getTVShows() == null || lNewData
							.getTVShows().size() == 0) && lServerResponse == null)
							|| lServerResponse.getTVShows() == null || lServerResponse
							.getTVShows().size() == 0)) {
				// After page 1, the page is appended to the adapter and merged into mTVShows; on
				// page 1 the new list replaces both the model and the adapter contents, clearing
				// the blank tiles.
				if (mTVShows != null && mTVShows.getTVShows() != null
						&& mPage != 1) {

					if (pIsFromCache) {
						if (mTVShows != null && mTVShows.getTVShows() != null
								&& lNewData != null
								&& lNewData.getTVShows() != null) {
							addAll(size(), lNewData.getTVShows());
							mTVShows.setTVShows((ArrayList) Utils
									.deduplicateLists(mTVShows.getTVShows(),
											lNewData.getTVShows()));
						}
					} else {
						if (lNewData != null) {
							addAll(size(), lNewData.getTVShows());
							mTVShows.setTVShows((ArrayList) Utils
									.deduplicateLists(mTVShows.getTVShows(),
											lNewData.getTVShows()));
						}
					}

				} else {
					if (lNewData != null) {
						mTVShows = lNewData;
						clear();
						addAll(0, mTVShows.getTVShows());
					}
				}
			} else {
				mNoMorePage = true;
			}

			if (mExtraCell) {
				TVShow lTile = new TVShow();
				lTile.setShowId(-1);
				// The trailing tile uses show id -1 and is placed at the model list's size.
				add(mTVShows.getTVShows().size(), lTile);
			}
			if (mArrayCustomAdapterInterface != null) {
				// Empty means no shows, or a first show that is null or has show id 0.
				boolean lIsEmpty = true;
				if (mTVShows != null && mTVShows.getTVShows() != null
						&& mTVShows.getTVShows().size() != 0) {
					if (mTVShows.getTVShows().get(0) != null
							&& mTVShows.getTVShows().get(0).getShowId() != 0) {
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
		// Only a network completion clears mIsLoading and so allows the next loadMore.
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
			// Cancels a delayed first request that has not run yet.
			mHandler.removeCallbacks(CallSerieWs);
		}
		super.destroy();
	}

	@Override
	public void loadMore() {
		if (!mIsLoading) {
			mIsLoading = true;
			// Raising mPage first makes onSuccessOnBg accept the reply for the new page and reject
			// any earlier one.
			mPage++;
			CallSerieWs.run();
			super.loadMore();
		}
	}

}
