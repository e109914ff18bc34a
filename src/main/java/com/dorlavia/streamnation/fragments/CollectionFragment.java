/*
 * Shows either a whole library or one collection's children in a sticky-header list, loading them
 * through a DataAccessLayer whose callbacks this fragment receives. onViewCreated builds the
 * adapter, restores a saved non-empty Library if there is one, and requests data. getParams adds a
 * parent_id, so the same request serves the top-level library of mHomeItemType or a collection's
 * children. Each result first passes through onSuccessOnBg, which can merge it into the cached
 * mLibrary, drop stale entries and re-sort. onSuccessOnMainThread then replaces, appends to or
 * keeps mLibrary and hands it to the adapter. mLibrary is the state shared by these callbacks, the
 * adapter, onResume and saved instance state.
 */
package com.dorlavia.streamnation.fragments;

import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dorlavia.CoreNationApp.FilterScreen;
import com.dorlavia.CoreNationApp.HomeItemType;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.UserSession;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.database.tables.TimestampedObject;
import com.dorlavia.data.model.AudioContent;
import com.dorlavia.data.model.CollectionContent;
import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.Library;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.Thumb;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.data.utils.Filter;
import com.dorlavia.data.utils.FilterUtils;
import com.dorlavia.data.utils.Utils;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.activities.HomeActivity;
import com.dorlavia.streamnation.activities.SlidingPanelActivity;
import com.dorlavia.streamnation.adapters.HybridStickyListViewAdapter;
import com.dorlavia.streamnation.adapters.HybridStickyListViewAdapter.HybridStickyListViewListener;
import com.dorlavia.utils.Connectivity;
import com.dorlavia.utils.MixpanelUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CollectionFragment extends GridKindFragment
		implements DataAccessLayerListener, HybridStickyListViewListener {

	/**
	 * Library the adapter displays. It is null until the first result arrives and is nulled again
	 * in onResume after a filter change; onSaveInstanceState saves it.
	 */
	private Library mLibrary;
	/**
	 * Collection whose children are listed. Null means the top-level library of mHomeItemType; it
	 * selects parent_id, the empty-state text and the backdrop source.
	 */
	private CollectionContent mCollectionParent;
	private StickyListHeadersListView mListView;
	private HybridStickyListViewAdapter mListViewAdapter;
	/**
	 * Set only when a non-empty library was restored from saved state, which skips the progress
	 * bar.
	 */
	private boolean hasData;

	/**
	 * The listener goes into a field, not into the Bundle, so a fragment the framework recreates
	 * through the empty constructor has it null; onCreateView checks for that case.
	 */
	public static CollectionFragment newInstance(HomeItemType homeItemType,
			TabChildFragmentListener listener, CollectionContent collectionContent, int itemPosition) {
		final CollectionFragment f = new CollectionFragment();
		f.mTabChildFragmentListener = listener;

		final Bundle args = new Bundle();
		// These keys must match the ones read back in onCreateView.
		args.putSerializable("object_type", homeItemType);
		args.putSerializable("arg_collection_content", collectionContent);
		args.putInt("item_position", itemPosition);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stored as Serializable so onViewCreated can restore it without a network round trip.
		outState.putSerializable("mLibrary", mLibrary);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_collection_tab, container, false);

		// setColumnSize in GridKindFragment multiplies the column width by this ratio to get the
		// row height, so 1.0 gives square rows.
		mApplyRatio = 1.0f;
		mListView = (StickyListHeadersListView) rootView.findViewById(R.id.collection_sticky_listview);
		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.fragment_gridview_swiperefresh_layout);
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.collection_progress_bar);
		mPlaceholderView = rootView.findViewById(R.id.placeholder_view);
		mErrorView = rootView.findViewById(R.id.error_container);
		mEmptyView = (LinearLayout) rootView.findViewById(R.id.empty_container);
		mFilterScreen = FilterScreen.FilterScreenLibrary;

		mHomeItemType = (HomeItemType) getArguments().get("object_type");
		mCollectionParent = (CollectionContent) getArguments().get("arg_collection_content");
		if(mHomeItemType == HomeItemType.Photos) {
			// Photos use their own row dimension; setColumnSize recomputes mRowHeight during
			// onViewCreated.
			mRowHeight = (int) getResources().getDimension(R.dimen.row_height_photo);
		} else {
			mRowHeight = (int) getResources().getDimension(R.dimen.row_height);
		}

		// Without a tab listener the list's padding is cleared, so the content starts at the top
		// edge.
		if(mTabChildFragmentListener == null) {
			mListView.setPadding(0, 0, 0, 0);
		}

		// The refresh spinner is placed between half and the full top padding of the list; with
		// the padding cleared both offsets are 0.
		mSwipeRefreshLayout.setProgressViewOffset(false, mListView.getPaddingTop() / 2, mListView.getPaddingTop());
		mSwipeRefreshLayout.bringToFront();

		View headerView = inflater.inflate(R.layout.include_empty_collection, (ViewGroup) rootView, false);
		// Child collections hide the header title and show the generic no-child text; top-level
		// libraries get type-specific text in onViewCreated.
		if(mCollectionParent != null) {
			headerView.findViewById(R.id.empty_header_title).setVisibility(View.GONE);
			((TextView) headerView.findViewById(R.id.empty_content)).setText(R.string.no_child_content);
		}
		mEmptyView.addView(headerView);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must come after super.onViewCreated, which computes mGridViewColumnNumber, mColumnWidth
		// and mRowHeight for the adapter.
		mListViewAdapter = new HybridStickyListViewAdapter(
				getActivity(), mGridViewColumnNumber, mColumnWidth, mRowHeight, mHomeItemType, this);

		if(mCollectionParent == null) {
			TextView emptyContent = (TextView) view.findViewById(R.id.empty_content);
			// Only Photos, Musics and TvShows get their own text; other types keep the layout's
			// default.
			if (mHomeItemType == HomeItemType.Photos) {
				emptyContent.setText(R.string.no_content_from_photo_library);
			} else if (mHomeItemType == HomeItemType.Musics) {
				emptyContent.setText(R.string.no_content_from_music_library);
			} else if (mHomeItemType == HomeItemType.TvShows) {
				emptyContent.setText(R.string.no_content_from_video_library);
			}
		}
		mListView.setAdapter(mListViewAdapter);
		mDataAccessLayer = new DataAccessLayer(getActivity().getApplicationContext(), this);
		if(savedInstanceState != null) {
			Library library = (Library) savedInstanceState.getSerializable("mLibrary");
			// Only a library with contents is restored; an empty or missing one falls through to a
			// network load.
			if(library != null && library.getLibraryContents() != null && library.getLibraryContents().size() > 0) {
				mLibrary = library;
				mListViewAdapter.setLibrary(mLibrary);
				mListViewAdapter.notifyDataSetChanged();
				hasData = true;
			}
		}
		if(!hasData) {
			loadData();
		} else if(mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
		loadData();
		
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(mListViewAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();

		// A filter change elsewhere flags needRefresh for this type and screen. The cached library
		// and adapter contents are cleared so the new result replaces the old list instead of
		// merging with it. The flag is then reset so this happens only once.
		if (mHomeItemType != null && mFilterScreen != null) {
			if (FilterUtils.sharedInstance().needRefresh(mHomeItemType, mFilterScreen)) {
				if (mSwipeRefreshLayout != null) {
					// The swipe spinner is stopped because the centered progress bar shows the
					// reload.
					mSwipeRefreshLayout.setRefreshing(false);
				}
				onRefresh();
				mProgressBar.setVisibility(View.VISIBLE);
				mLibrary = null;
				if (mListViewAdapter != null) {
					mListViewAdapter.resetContents();
					mListViewAdapter.notifyDataSetChanged();
				}
				FilterUtils.sharedInstance().setNeedRefresh(mHomeItemType, mFilterScreen, false);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) { }

	@Override
	protected int getComputedScrollY(int pos) {
		// Offset of a uniform-height list: (row height + divider) × position minus the first
		// child's top. For example, a 200 px row, a 2 px divider, position 3 and a top of −50 give
		// 606 + 50 = 656. It needs at least one laid-out child.
		return (mRowHeight + mListView.getDividerHeight()) * pos - mListView.getChildAt(0).getTop();
	}
	
	@Override
	protected void loadData() {
		// Loads only once the view exists, the DataAccessLayer has been created and no load is in
		// flight; earlier calls do nothing.
		if (mSwipeRefreshLayout != null && !mIsLoading && mDataAccessLayer != null) {
			mDataAccessLayer.callGetWs(WS_TYPE.WsTypeLibrary, getParams());
			super.loadData();
		}
	}

	@Override
	public Object onSuccessOnBg(WS_TYPE wsType, Object result, Map<String, String> params, boolean isLoadMore) {
		// A detached fragment skips the merge, because the database helper and the filter lookup
		// need the activity.
		if (getActivity() == null) {
			return super.onSuccessOnBg(wsType, result, params, isLoadMore);
		}

		// Merging happens only for a first-page result while a cache exists. Load-more pages are
		// appended on the main thread, and a first result with no cache is taken whole there.
		if (!isLoadMore && mLibrary != null && mLibrary.getLibraryContents() != null && result != null) {
			Library library = (Library) result;
			ArrayList<Content> contents = library.getLibraryContents();

			if (contents != null && contents.size() > 0) {
				// The last fetched item and the batch's merge timestamp let
				// Utils.getContentsToRemove pick the cached items to drop. Those items are removed
				// in memory and flagged deleted in the database with the same timestamp.
				Content lastItemInBatch = contents.get(contents.size() - 1);
				//-- Merge newly fetched contents into cache contents
				mLibrary.setLibraryObjectContents(Utils.deduplicateLists(mLibrary.getLibraryContents(),
						contents));

				//-- Clean-up cache contents not found in newly fetched contents
				ArrayList<TimestampedObject> deleteCandidates = Utils.getContentsToRemove(mLibrary.getLibraryContents(),
                        lastItemInBatch, library.getMergedAtTimestamp());
				mLibrary.getLibraryContents().removeAll(deleteCandidates);
				DNDatabaseHelper.sharedInstance(getActivity()).flagAsDeleted(deleteCandidates, library.getMergedAtTimestamp());

				// The title sort is applied again after merging. Ascending uses Content's natural
				// order and descending reverses it; other sort keys keep the merged order.
				Filter filter = FilterUtils.sharedInstance().getFilter(getActivity(),
						FilterUtils.getFilterKey(mHomeItemType, FilterScreen.FilterScreenLibrary));
				if (filter != null && filter.getFilterSort() != null && filter.getFilterSort().getSort() != null) {
					if (filter.getFilterSort().getSort().equalsIgnoreCase("title")) {
						if (filter.getFilterSort().getOrder().equalsIgnoreCase("asc")) {
							Collections.sort(mLibrary.getLibraryContents());
						} else {
							Collections.sort(mLibrary.getLibraryContents());
							Collections.reverse(mLibrary.getLibraryContents());
						}
					}
				}
			}
		}

		return super.onSuccessOnBg(wsType, result, params, isLoadMore);
	}

	@Override
	public void onSuccessOnMainThread(WS_TYPE wsType, Object result, Object oldResult, boolean isLoadMore) {
		if (getActivity() == null) {
			return;
		}

		Library library = (Library) result;
		// An empty first page only sets mNoMorePage and keeps mLibrary. A first result or a
		// pull-to-refresh replaces mLibrary, a load-more page is deduplicated and appended, and
		// otherwise onSuccessOnBg has already merged in place, so only the backdrop is recomputed.
		if (!isLoadMore && (library == null || library.getLibraryContents() == null || library.getLibraryContents().size() == 0)) {
			mNoMorePage = true;
		} else if(mLibrary == null || mLibrary.getLibraryContents() == null
				|| mRefreshState == TabChildFragment.RefreshState.Refresh) {
			mLibrary = library;
			resetBlurredContent();
		} else if(isLoadMore) {
			if (mLibrary != null && mLibrary.getLibraryContents() != null
					&& library != null && library.getLibraryContents() != null) {
				mLibrary.setLibraryObjectContents(Utils.deduplicateLists(mLibrary.getLibraryContents(),
						library.getLibraryContents()));
			}
		} else {
			resetBlurredContent();
		}
		
		mListViewAdapter.setLibrary(mLibrary);
		mListViewAdapter.notifyDataSetChanged();

		// The empty view appears only when no pages remain and the adapter is empty, so a cached
		// list survives an empty first page.
		if (mNoMorePage && mListViewAdapter.getCount() <= 0) {
			showEmpty();
		} else {
			mEmptyView.setVisibility(View.GONE);
		}

		super.onSuccessOnMainThread(wsType, result, oldResult, isLoadMore);
	}

	/**
	 * Top-level lists use the first item with a non-empty thumb URI: the "medium" thumb for media
	 * and the list thumb for collections. Child lists use the parent collection's thumb. If none
	 * is found, the previous choice stays.
	 */
	private void resetBlurredContent() {
		if(mLibrary != null && mLibrary.getLibraryContents() != null && mLibrary.getLibraryContents().size() > 0) {
			if(mCollectionParent == null) {
				//- Choose the first item that has a usable thumb
				for(int i = 0; i < mLibrary.getLibraryContents().size(); i++) {
					Content item = mLibrary.getLibraryContents().get(i);
					if(item instanceof MediaContent) {
						Thumb thumb = ContentUtils.getThumb((MediaContent) item, "medium");
						if (thumb != null && thumb.getUri() != null && !thumb.getUri().isEmpty()) {
							setChoosedBlurredContent(item, item.getId());
							break;
						}
					} else if(item instanceof CollectionContent) {
						Thumb thumb = ContentUtils.getThumbForList((CollectionContent) item);
						if (thumb != null && thumb.getUri() != null && !thumb.getUri().isEmpty()) {
							setChoosedBlurredContent(item, item.getId());
							break;
						}
					}
				}
			} else {
				Thumb thumb = ContentUtils.getThumbForList(mCollectionParent);
				if (thumb != null && thumb.getUri() != null && !thumb.getUri().isEmpty()) {
					setChoosedBlurredContent(mCollectionParent, mCollectionParent.getId());
				}
			}
		}
	}

	@Override
	public void onFail(WS_TYPE wsType, VolleyError error) {
		super.onFail(wsType, error);
	}

	@Override
	public void onThreadFinished(WS_TYPE wsType, Map<String, String> params, boolean isNewFragment) {
		super.onThreadFinished(wsType, params, isNewFragment);
	}
	
	@Override
	public void onRefresh() {
		super.onRefresh();

		loadData();
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> result = super.getParams();
		if(mCollectionParent == null) {
			// The top-level parent_id comes from HomeActivity.getCid for this item type; a child
			// list passes the collection id.
			result.put("parent_id", String.valueOf(HomeActivity.getCid(mHomeItemType)));
		} else {
			result.put("parent_id", String.valueOf(mCollectionParent.getId()));
		}
		return result;
	}

	@Override
	public void musicItemClicked(ArrayList<AudioContent> audioContents, int startPosition) {
		// Playback runs only in a SlidingPanelActivity. The analytics event is sent only for a
		// single track, and "Shared" compares the track owner with the session user.
		if(getActivity() != null && getActivity() instanceof SlidingPanelActivity) {
			((SlidingPanelActivity) getActivity()).playAudioContents(audioContents, startPosition);
			if(audioContents != null && audioContents.size() > 0 && audioContents.size() <= 1 &&
					audioContents.get(0) != null) {
				try {
					JSONObject propertiesObject = new JSONObject();
					propertiesObject.put("Type", "Song");
					propertiesObject.put("Network", Connectivity.getTagValue(getActivity()));
					propertiesObject.put("Shared", audioContents.get(0).getUserId() != UserSession.sharedInstance().getUserInfos().getId() ? "From Friend" : "Own");
					MixpanelUtils.getInstance().tagEvent("Play Music", propertiesObject);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the drawables of the view tree once the view is torn down.
		unbindDrawables(getView());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Detaches the listeners and drops the references so the list and the adapter no longer
		// point at this fragment.
		if(mListView != null) {
			mListView.setOnScrollListener(null);
			mListView.setOnItemClickListener(null);
			mListView = null;
		}
		if (mListViewAdapter != null) {
			mListViewAdapter = null;
		}
	}
}
