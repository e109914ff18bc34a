/*
 * Base class that sizes grid-like layouts. The column count is the display width divided by a
 * minimum column width, the column width subtracts gutters, and the row height applies
 * mApplyRatio, which subclasses set in onCreateView. It also appends the active filters to request
 * parameters. The sizing runs before super.onViewCreated, so subclasses can read the values right
 * after calling it.
 */
package com.dorlavia.streamnation.fragments;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import com.dorlavia.CoreNationApp.FilterScreen;
import com.dorlavia.CoreNationApp.HomeItemType;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.data.utils.FilterUtils;
import com.dorlavia.data.utils.Utils;
import com.dorlavia.streamnation.R;

import java.util.Map;

public class GridKindFragment extends TabChildFragment {

	public HomeItemType mHomeItemType;
	public int mRowHeight;
	public float mApplyRatio;
	protected int mGridViewMinColumnWidth, mColumnWidth;
	protected Point mDisplaySize;
	public FilterScreen mFilterScreen;

	private void setNumberColumns() {

		mGridViewMinColumnWidth = (int) this.getResources().getDimension(R.dimen.gridview_min_column_width);
		mDisplaySize = Utils.getDisplaySize(getActivity());
		// Integer division; for example, a 1080 px width with a 300 px minimum gives 3 columns.
		mGridViewColumnNumber = mDisplaySize.x / mGridViewMinColumnWidth;
		setColumnSize();
	}

	protected void setColumnSize() {

		// Each column has (count − 1) gutters subtracted: 1080/3 = 360, minus 2 × 16 = 328 px;
		// with a ratio of 1.5 the row is 492 px.
		mColumnWidth = (int) ((mDisplaySize.x / mGridViewColumnNumber) - ((mGridViewColumnNumber - 1) * this.getResources().getDimension(R.dimen.padding_default)));
		mRowHeight = (int) (mColumnWidth * mApplyRatio);
		ContentUtils.setProfileGallery(mColumnWidth);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		setNumberColumns();
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> result = super.getParams();
		FilterUtils.addFilters(getActivity(), mHomeItemType, mFilterScreen, result);
		return result;
	}
}
