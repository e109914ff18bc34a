/*
 * Serves as the base page of the filter screen: it inflates a list, reads the home item type,
 * filter type and filter screen from its arguments, and loads the saved Filter for the key built
 * from home item type and screen. Subclasses fill the list and update the filter in their own
 * onViewCreated, which runs after onCreateView has set these fields. When a selection changes,
 * onFilterCheckedChanged flags that home item type and screen for refresh and notifies the parent
 * listener.
 */
package com.dorlavia.streamnation.fragments.filter;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorlavia.CoreNationApp.FilterScreen;
import com.dorlavia.CoreNationApp.HomeItemType;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.utils.Filter;
import com.dorlavia.data.utils.FilterUtils;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.activities.FilterActivity.FilterType;
import com.dorlavia.streamnation.adapters.FilterAdapter;

import java.util.ArrayList;

public class FilterChildFragment extends Fragment {
    public static final String ARG_FILTER_TYPE = "arg_filter_type";
    protected ListView mListView;
    protected ArrayList<String> mStrings;
    protected FilterAdapter mAdapter;

    protected DataAccessLayer mDataAccessLayer;
    protected FilterScreen mFilterScreen;
    protected HomeItemType mHomeItemType;
    /**
     * One flag per list row; subclasses size it to their option list.
     */
    protected boolean[] mSelectedPositions;
    protected Filter mSelectedFilter;
    /**
     * Assigned directly by factory methods rather than through arguments, so it can be null and is
     * checked before use.
     */
    protected FilterChildListener mFilterChildListener;
    protected FilterType mFilterType;
    /**
     * Built from the home item type and filter screen; subclasses use the same key to store the
     * changed filter back into FilterUtils.
     */
    protected String mFilterKey;

    /**
     * Produces a page with no listener and no list content; the arguments use the key constants
     * declared in FilterRootFragment.
     */
    public static FilterChildFragment newInstance(HomeItemType homeItemType, FilterType filterType, FilterScreen filterScreen) {
        FilterChildFragment filterChildFragment = new FilterChildFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_FILTER_TYPE, filterType);
        args.putSerializable(FilterRootFragment.ARG_HOME_FILTER_TYPE, homeItemType);
        args.putSerializable(FilterRootFragment.ARG_FILTER_SCREEN, filterScreen);
        filterChildFragment.setArguments(args);

        return filterChildFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_filter_child, container, false);
        mListView = (ListView) rootView.findViewById(R.id.filter_listview);

        // Read here rather than in onViewCreated so subclass onViewCreated code can use these
        // fields before calling super.
        mHomeItemType = (HomeItemType) getArguments().get(FilterRootFragment.ARG_HOME_FILTER_TYPE);
        mFilterType = (FilterType) getArguments().get(ARG_FILTER_TYPE);
        mFilterScreen = (FilterScreen) getArguments().get(FilterRootFragment.ARG_FILTER_SCREEN);

        mFilterKey = FilterUtils.getFilterKey(mHomeItemType, mFilterScreen);
        mSelectedFilter = FilterUtils.sharedInstance().getFilter(getActivity(), mFilterKey);

        return rootView;
    }

    /**
     * The positions are not read here; subclasses record the selection first and then call this to
     * flag the refresh and notify the parent.
     */
    public void onFilterCheckedChanged(boolean[] selectedPositions) {
        FilterUtils.sharedInstance().setNeedRefresh(mHomeItemType, mFilterScreen, true);

        // notify top fragment
        if (mFilterChildListener != null) {
            mFilterChildListener.onFilterChanged();
        }
    }

    public interface FilterChildListener {
        void onFilterChanged();
    }
}
