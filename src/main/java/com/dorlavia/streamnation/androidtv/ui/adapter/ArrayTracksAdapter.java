/*
 * Backs a Leanback row of music tracks that pages in from the server and is kept in step with a
 * MusicService. init shows 25 placeholder tracks and starts CallTracksWs, either immediately or
 * 500 ms per row position later. Each reply is filtered by mPage; network replies are merged into
 * mTracks, and tracks gone from the server are removed and flagged in the database before the
 * result reaches the adapter. After every applied reply, and when a different music service is
 * set, updateAudioContents starts a TrackStateSyncTask on the thread pool. Paging is gated by
 * mIsLoading, and a failed call rolls mPage back so the next loadMore asks for the same page.
 */
package com.dorlavia.streamnation.androidtv.ui.adapter;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.VolleyError;
import com.dorlavia.MusicService;
import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.database.tables.TimestampedObject;
import com.dorlavia.data.model.Track;
import com.dorlavia.data.model.Tracks;
import com.dorlavia.data.utils.Filter;
import com.dorlavia.data.utils.Utils;

import java.util.ArrayList;
import java.util.Map;

import unnamed.MusicPageLoader;
import unnamed.TrackStateSyncTask;
import androidx.leanback.widget.Presenter;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ArrayTracksAdapter extends ArrayCustomAdapter implements
		DataAccessLayerListener {

	// Public model list of the row's tracks, searched by getPosition and replaced when a page 1
	// result arrives.
	public Tracks mTracks;
	public MusicService mMusicService;
	public int mPlayingPosition;

	public ArrayTracksAdapter(Presenter lAdapterConfig) {
		super(lAdapterConfig);
	}

	@Override
	public void init(Context pContext, WS_TYPE pWs_Type,
			Map<String, String> pParams,
			ArrayCustomAdapterInterface pArrayCustomAdapterInterface) {
		super.init(pContext, pWs_Type, pParams, pArrayCustomAdapterInterface);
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

	public void setMusicService(MusicService pMusicService) {
		// Re-syncs when the service changes, and also whenever null is passed, even if it was
		// already null; the sync runs only once a track list exists.
		if (pMusicService == null || pMusicService != mMusicService) {
			mMusicService = pMusicService;
			if (mTracks != null && mTracks.getTracks() != null) {
				updateAudioContents(pMusicService);
			}
		}
	}

	public void init(int pPositionInParent) {
		/*
		 * call the ws using runnable , we are staggering ws calls for
		 * horizontal listviews on the handler
		 */
		if (pPositionInParent > 1) {
			// Rows past index 1 start 500 ms per position late, e.g. position 2 waits 1000 ms.
			mHandler.postDelayed(CallTracksWs, pPositionInParent * 500);
		} else {
			CallTracksWs.run();
		}

		// mTracks will be updated with the data coming from server
		// but until then it is filled with empty contents
		// in order to get the empty listItems loaded
		mTracks = new Tracks();
		ArrayList<Track> lEmptyList = new ArrayList<Track>(25);
		for (int i = 0; i < 25; i++) {
			Track lEmptyTrack = new Track();
			// The last of the 25 placeholders has id -1, matching the extra-cell marker.
			if (i == 24) {
				lEmptyTrack.setId(-1);
			}
			lEmptyList.add(lEmptyTrack);
		}
		mTracks.setTracks(lEmptyList);

		// populators for empty listitems
		clear();
		addAll(0, mTracks.getTracks());

	}

	public Tracks getTracks() {
		return mTracks;
	}

	// Linear scan by id over mTracks that returns the index in that list; it returns 0 both for a
	// match at the front and when no track matches or the list is missing.
	public int getPosition(long pTrackId) {
		int index = 0;
		if (mTracks != null && mTracks.getTracks() != null) {
			for (Track lTrack : mTracks.getTracks()) {
				if (lTrack != null && lTrack.getId() == pTrackId) {
					return index;
				}
				index++;
			}
		}
		return 0;
	}

	// Shared by init and loadMore, and removed from mHandler in destroy.
	private Runnable CallTracksWs = new MusicPageLoader(
			ArrayTracksAdapter.this);

	@Override
	public Object onSuccessOnBg(WS_TYPE pWsType, Object pResponse,
			Map<String, String> pParams, boolean pIsFromCache) {

		boolean isCorrectPage = false;
		if (pParams != null && pParams.get("page") != null) {
			// Replies tagged with another page are nulled, so nothing from them reaches the
			// adapter.
			if (Integer.parseInt(pParams.get("page")) == mPage) {
				isCorrectPage = true;
			}
		}

		if (!isCorrectPage) {
			pResponse = null;
		} else {
			if (!pIsFromCache) {
				if (mTracks != null && mTracks.getTracks() != null
						&& pResponse != null) {
					Tracks lServerResponse = (Tracks) pResponse;
					ArrayList<Track> lTracksFromServer = lServerResponse
							.getTracks();
					// For a non-empty network page, the last server track bounds the removal
					// check, and the current time stamps both the check and the database flag.
					if (lTracksFromServer != null
							&& lTracksFromServer.size() > 0) {
						// get the last fetched content
						Track lLastTrack = lTracksFromServer
								.get(lTracksFromServer.size() - 1);

						// deduplicate lists
						mTracks.setTracks((ArrayList) Utils
								.deduplicateLists(mTracks.getTracks(),
										lTracksFromServer));

						// compare lastfetchedcontent to current media content
						// list to
						// see which
						// medicontent needs to be deleted from local
						ArrayList<TimestampedObject> lMediaContentsToBeDeleted = Utils
								.getContentsToRemove(mTracks.getTracks(),
										lLastTrack, System.currentTimeMillis());

						// remove deleted mediacontents
						mTracks.getTracks().removeAll(lMediaContentsToBeDeleted);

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
			Tracks lNewData = (Tracks) pOnBgResponse;
			Tracks lServerResponse = (Tracks) pResponse;
			// Cached replies always apply; a network reply with no tracks sets mNoMorePage
			// instead.
			if (pIsFromCache
					|| !(((lNewData == null || lNewData.getTracks() == null || lNewData
							.getTracks().size() == 0) && lServerResponse == null)
							|| lServerResponse.getTracks() == null || lServerResponse
							.getTracks().size() == 0)) {
				// From page 2 on, tracks are appended to the adapter and merged into mTracks; page
				// 1 replaces both, dropping the placeholders.
				if (mTracks != null && mTracks.getTracks() != null
						&& mPage != 1) {

					if (pIsFromCache) {
						if (mTracks != null && mTracks.getTracks() != null
								&& lNewData != null
								&& lNewData.getTracks() != null) {
							addAll(size(), lNewData.getTracks());
							mTracks.setTracks((ArrayList) Utils
									.deduplicateLists(mTracks.getTracks(),
											lNewData.getTracks()));
						}
					} else {
						if (lNewData != null) {
							addAll(size(), lNewData.getTracks());
							mTracks.setTracks((ArrayList) Utils
									.deduplicateLists(mTracks.getTracks(),
											lNewData.getTracks()));
						}
					}

				} else {
					if (lNewData != null) {
						mTracks = lNewData;
						clear();
						addAll(0, mTracks.getTracks());
					}
				}
			} else {
				mNoMorePage = true;
			}

			// Runs even when nothing was added, so track state is synced after every reply; it
			// passes mMusicService as it stands, which may be null.
			updateAudioContents(mMusicService);

			if (mExtraCell) {
				Track lEmptytrack = new Track();
				lEmptytrack.setId(-1);
				// The -1 extra track is placed at the model list's size.
				add(mTracks.getTracks().size(), lEmptytrack);
			}

			if (mArrayCustomAdapterInterface != null) {
				// Empty means no tracks, or a first track that is null or has id 0.
				boolean lIsEmpty = true;
				if (mTracks != null && mTracks.getTracks() != null
						&& mTracks.getTracks().size() != 0) {

					if (mTracks.getTracks().get(0) != null
							&& mTracks.getTracks().get(0).getId() != 0) {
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
		// Cache completions keep mIsLoading set until the network call for the page ends.
		if (!pIsFromCache) {
			mIsLoading = false;
		}
	}

	@Override
	public void onFail(WS_TYPE pWsType, VolleyError pError) {
		// The failed page is requested again by the next loadMore.
		if (mPage > 1)
			mPage--;
		// Together with the rollback, clearing the flag lets the next loadMore retry: a failed
		// page 3 leaves mPage at 2, so the next call asks for 3 again, and a failed page 1 keeps
		// mPage at 1.
		mIsLoading = false;
	}

	@Override
	public void destroy() {
		if (mHandler != null) {
			mHandler.removeCallbacks(CallTracksWs);
		}
		super.destroy();
	}

	@Override
	public void loadMore() {
		if (!mIsLoading) {
			mIsLoading = true;
			// Incremented before the request so onSuccessOnBg matches replies for the new page.
			mPage++;
			CallTracksWs.run();
			super.loadMore();
		}
	}

	public void updateAudioContents(MusicService pMusicService) {
		mMusicService = pMusicService;
		// A new task is built on each call and run on the shared thread pool instead of
		// AsyncTask's serial default executor, with this adapter and a null second argument.
		new TrackStateSyncTask(ArrayTracksAdapter.this, null)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

}
