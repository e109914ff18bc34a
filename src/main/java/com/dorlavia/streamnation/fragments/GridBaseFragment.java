/*
 * Grid form of GridKindFragment: it inflates a GridView with swipe-refresh, progress, error and
 * empty views, and sizes the columns from values GridKindFragment computes. With an active filter
 * the empty state becomes an error with a filter action; otherwise it shows a header whose click
 * opens an external page. The scroll offset is worked out per grid row.
 */
package com.dorlavia.streamnation.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dorlavia.data.utils.Filter;
import com.dorlavia.data.utils.FilterUtils;
import com.dorlavia.streamnation.R;

import unnamed.GridBaseFilterClickListener;

public class GridBaseFragment extends GridKindFragment implements View.OnClickListener {

	public GridView mGridView;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_gridview, container, false);
		// Rows are 1.5 × the column width in setColumnSize; for example, a 200 px column gives a
		// 300 px row.
		mApplyRatio = 1.5f;
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_gridview_swiperefresh_layout);
		mGridView = (GridView) view.findViewById(R.id.fragment_gridview_gridview);
		mProgressBar = (ProgressBar) view.findViewById(R.id.fragment_gridview_progress_bar);
		mPlaceholderView = view.findViewById(R.id.placeholder_view);
		mErrorView = view.findViewById(R.id.error_container);
		mEmptyView = (LinearLayout) view.findViewById(R.id.empty_container);

		LayoutInflater _inflater = LayoutInflater.from(getActivity());
		View headerView = _inflater.inflate(R.layout.include_empty_shared, (ViewGroup) view, false);
		// Clicks on the empty header go to onClick below.
		headerView.findViewById(R.id.empty_click).setOnClickListener(this);
		mEmptyView.addView(headerView);

		mGridView.setOnScrollListener(this);
		mSwipeRefreshLayout.setProgressViewOffset(false, mGridView.getPaddingTop() / 2, mGridView.getPaddingTop());
		return view;
	}

	@Override
	protected void setColumnSize() {

		super.setColumnSize();

		// Skipped once onDestroy has cleared mGridView.
		if (mGridView != null) {
			mGridView.setColumnWidth(mColumnWidth);
			mGridView.setNumColumns(mGridViewColumnNumber);
		}
	}

	@Override
	protected int getComputedScrollY(int pos) {

		int itemHeight = mRowHeight + mGridView.getVerticalSpacing();
		// Converts an item position to a row index: position 7 in 3 columns is row 2, and with a
		// 310 px item height the offset is 620 minus the first child's top.
		int firstVisiblePosition = pos >= mGridViewColumnNumber ? pos / mGridViewColumnNumber : 0;
		return firstVisiblePosition  * itemHeight - mGridView.getChildAt(0).getTop();
	}

	@Override
	public void showEmpty() {

		Filter filter = FilterUtils.sharedInstance().getFilter(getActivity(), FilterUtils.getFilterKey(mHomeItemType, mFilterScreen));
		// An active filter can explain an empty result, so the filter-specific message is shown
		// instead.
		if (filter != null && filter.hasAnyFilterSet()) {
			showError(getString(R.string.no_shared_matching_your_filter), getString(R.string.no_shared_matching_your_filter_desc), FilterClickListener);
		} else {
			super.showEmpty();
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.empty_click) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://www.videohub.example"));
			startActivity(intent);
		}
	}

	@Override
	public void onDestroy() { 
		super.onDestroy();
		if(mGridView != null) {
			mGridView = null;
		}
	}

	/**
	 * Built by a field initializer, which passes this fragment to the listener as the object is
	 * constructed.
	 */
	protected View.OnClickListener FilterClickListener = new GridBaseFilterClickListener(this);
}
