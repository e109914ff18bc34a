/*
 * Lists the sort options for a home item type and filter screen and keeps the chosen one in the
 * shared Filter. In onViewCreated it loads the options from FilterHelper, marks the one whose key
 * matches the saved sort, and sets up a FilterSortAdapter on the base list. A change coming as an
 * array of checked flags updates the filter and goes through the base refresh and listener path; a
 * single tapped position updates the filter, flags a refresh and finishes the activity.
 */
package com.dorlavia.streamnation.fragments.filter;

import android.os.Bundle;
import android.view.View;

import com.dorlavia.CoreNationApp.FilterScreen;
import com.dorlavia.CoreNationApp.HomeItemType;
import com.dorlavia.data.utils.FilterSort;
import com.dorlavia.data.utils.FilterUtils;
import com.dorlavia.streamnation.activities.FilterActivity.FilterType;
import com.dorlavia.streamnation.adapters.FilterAdapter;
import com.dorlavia.streamnation.adapters.FilterSortAdapter;
import com.dorlavia.streamnation.utils.FilterHelper;

import java.util.ArrayList;

public class FilterSortFragment extends FilterChildFragment implements FilterAdapter.FilterCheckedListener, FilterSortAdapter.FilterCheckedListener {
    protected FilterSortAdapter mSortAdapter;
    private ArrayList<FilterSort> mFilterSorts;
    private FilterSort mSelectedFilterSort;

    /**
     * Unlike the base factory, this one stores the listener so sort changes reach the parent
     * fragment.
     */
    public static FilterSortFragment newInstance(HomeItemType homeItemType, FilterType filterType, FilterScreen filterScreen, FilterChildListener listener) {
        FilterSortFragment genreFragment = new FilterSortFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_FILTER_TYPE, filterType);
        args.putSerializable(FilterRootFragment.ARG_HOME_FILTER_TYPE, homeItemType);
        args.putSerializable(FilterRootFragment.ARG_FILTER_SCREEN, filterScreen);
        genreFragment.setArguments(args);
        genreFragment.mFilterChildListener = listener;
        return genreFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // mHomeItemType, mFilterScreen and mSelectedFilter were already set by the base
        // onCreateView, which runs before this method.
        mFilterSorts = FilterHelper.getSortFilter(mHomeItemType, mFilterScreen, getActivity());
        mStrings = FilterHelper.filterSortToString(mFilterSorts);
        mSelectedFilterSort = mSelectedFilter.getFilterSort();

        mSelectedPositions = new boolean[mFilterSorts.size()];

        int selectedSortPosition = 0;
        // Keys are compared ignoring case; with options A, B, C and a saved key "b", index 1 is
        // flagged and becomes the starting position.
        if (mSelectedFilter != null && mSelectedFilterSort != null) {
            // init checked boxes with saved filter
            for (int i = 0; i < mFilterSorts.size(); i++) {
                FilterSort filterSort = mFilterSorts.get(i);
                if (filterSort.getKey().equalsIgnoreCase(mSelectedFilterSort.getKey())) {
                    mSelectedPositions[i] = true;
                    selectedSortPosition = i;
                    break;
                }
            }
        }

        mSortAdapter = new FilterSortAdapter(getActivity(), 0, mStrings, this, selectedSortPosition);

        int rightSortPosition = 0;
        for (int i = 0; i < mSelectedPositions.length; i++) {
            if (mSelectedPositions[i]) {
                rightSortPosition = i;
                break;
            }
        }
        // Also true when nothing matched, so with no saved sort the first option is flagged as
        // selected; a match at index 0 gives the same result.
        if (rightSortPosition == 0) {
            mSelectedPositions[0] = true;
        }

        mSortAdapter.setFilterType(FilterSortAdapter.FilterType.Sort, rightSortPosition);
        mListView.setAdapter(mSortAdapter);

        // Called last, after the adapter is attached.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onFilterCheckedChanged(boolean[] selectedPositions) {
        // Without a break the last checked index wins; e.g. flags [false, true, true] select
        // option 2. With no checked flag the previous sort is kept.
        if (selectedPositions != null && mFilterSorts != null) {
            for (int i = 0; i < selectedPositions.length; i++) {
                if (selectedPositions[i]) {
                    mSelectedFilterSort = mFilterSorts.get(i);
                }
            }

            mSelectedFilter.setFilterSort(mSelectedFilterSort);

            // Writes the updated filter back under the key shared with the other filter pages.
            FilterUtils.sharedInstance().addFilter(mFilterKey, mSelectedFilter);

            super.onFilterCheckedChanged(selectedPositions);
        }
    }

    @Override
    public void onFilterCheckedChanged(int p) {
        mSelectedFilterSort = mFilterSorts.get(p);

        mSelectedFilter.setFilterSort(mSelectedFilterSort);

        FilterUtils.sharedInstance().addFilter(mFilterKey, mSelectedFilter);
        FilterUtils.sharedInstance().setNeedRefresh(mHomeItemType, mFilterScreen, true);

        // A single tap both saves the sort and closes the filter activity.
        getActivity().finish();
    }
}
