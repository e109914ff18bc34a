/*
 * Single-column list form of GridKindFragment. It inflates a ListView with swipe-refresh,
 * progress, error and empty views, and takes its row height from a dimension. The empty state and
 * the filter handling match GridBaseFragment. On resume, a flagged filter change triggers a
 * refresh and a rebuilt options menu.
 */
package com.dorlavia.streamnation.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dorlavia.data.utils.Filter;
import com.dorlavia.data.utils.FilterUtils;
import com.dorlavia.streamnation.R;

import unnamed.ListViewBaseFilterClickListener;

public class ListViewBaseFragment extends GridKindFragment implements View.OnClickListener {

	/**
	 * This field hides GridKindFragment.mRowHeight, so getComputedScrollY reads the dimension set
	 * in onCreateView rather than the value setColumnSize computes.
	 */
	protected int mRowHeight;
	public ListView mListView;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_listview, container, false);
		mApplyRatio = 1.0f;

		mListView = (ListView) view.findViewById(R.id.fragment_listview_listView);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_gridview_swiperefresh_layout);
		mProgressBar = (ProgressBar) view.findViewById(R.id.collection_progress_bar);
		mPlaceholderView = view.findViewById(R.id.placeholder_view);
		mErrorView = view.findViewById(R.id.error_container);
		mEmptyView = (LinearLayout) view.findViewById(R.id.empty_container);

		View headerView = inflater.inflate(R.layout.include_empty_shared_list, (ViewGroup) view, false);
		headerView.findViewById(R.id.empty_click).setOnClickListener(this);
		mEmptyView.addView(headerView);

		mSwipeRefreshLayout.setProgressViewOffset(false, mListView.getPaddingTop() / 2, mListView.getPaddingTop());
		mRowHeight = (int) getResources().getDimension(R.dimen.row_height_photo);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The scroll listener is attached after the base setup in super.onViewCreated.
		mListView.setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) { }

	@Override
	protected int getComputedScrollY(int pos) {
		int itemHeight = mRowHeight + mListView.getDividerHeight();
		// For example, a 150 px row, a 1 px divider and position 4 give 604 minus the first
		// child's top.
		return pos * itemHeight - mListView.getChildAt(0).getTop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (mHomeItemType != null && mFilterScreen != null) {
			// Unlike CollectionFragment, existing contents are not cleared. The flag is reset so
			// the refresh runs once, and the options menu is rebuilt to match the new filter
			// state.
			if (FilterUtils.sharedInstance().needRefresh(mHomeItemType, mFilterScreen)) {
				if (mSwipeRefreshLayout != null) {
					mSwipeRefreshLayout.setRefreshing(false);
				}
				onRefresh();
				mProgressBar.setVisibility(View.VISIBLE);
				FilterUtils.sharedInstance().setNeedRefresh(mHomeItemType, mFilterScreen, false);
                this.getActivity().invalidateOptionsMenu();
			}
		}
	}

	@Override
	public void showEmpty() {

		Filter filter = FilterUtils.sharedInstance().getFilter(getActivity(), FilterUtils.getFilterKey(mHomeItemType, mFilterScreen));
		// An active filter gets the filter-specific message and action; otherwise the base empty
		// view is shown.
		if (filter != null && filter.hasAnyFilterSet()) {
			showError(getString(R.string.no_shared_matching_your_filter), getString(R.string.no_shared_matching_your_filter_desc), FilterClickListener);
		} else {
			super.showEmpty();
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.empty_click) {
			// Opens the external page with ACTION_VIEW.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://www.videohub.example"));
			startActivity(intent);
		}
	}

	/**
	 * Built by a field initializer, which passes this fragment to the listener as the object is
	 * constructed.
	 */
	protected View.OnClickListener FilterClickListener = new ListViewBaseFilterClickListener(this);
}
