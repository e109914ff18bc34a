/*
 * Hosts the filter screen: a ViewPager filled by FilterPagerAdapter with a tab strip above it, for
 * the home item type and filter screen passed in the arguments. The title view inherited from
 * CustomActionbarFragment is restyled, and when the adapter has a single page the tabs are hidden
 * and that page's title is shown instead. Changes reported by child pages through
 * FilterChildListener refresh the tab texts, and closing saves every filter through FilterUtils
 * before the base close handling runs.
 */
package com.dorlavia.streamnation.fragments.filter;

import android.graphics.Typeface;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlavia.CoreNationApp.FilterScreen;
import com.dorlavia.CoreNationApp.HomeItemType;
import com.dorlavia.data.utils.FilterUtils;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.fragments.content.CustomActionbarFragment;
import com.dorlavia.views.PagerSlidingTabStrip;

import unnamed.FilterPagerAdapter;

public class FilterRootFragment extends CustomActionbarFragment implements FilterChildFragment.FilterChildListener {
    public static final String ARG_HOME_FILTER_TYPE = "arg_home_type";
    public static final String ARG_FILTER_SCREEN = "arg_filter_screen";

    private FilterPagerAdapter mFragmentAdapter;
    private ViewPager mViewPager;
    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    /**
     * Public and set from the arguments before the adapter is built, since the adapter receives
     * this fragment.
     */
    public HomeItemType mHomeItemType;
    public FilterScreen mFilterScreen;

    public FilterRootFragment() {
    }

    public static FilterRootFragment newInstance(HomeItemType homeItemType, FilterScreen filterScreen) {
        FilterRootFragment fragment = new FilterRootFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_FILTER_SCREEN, filterScreen);
        args.putSerializable(ARG_HOME_FILTER_TYPE, homeItemType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_filter_root, container, false);
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        mPagerSlidingTabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.slidingTabStrip);

        mHomeItemType = (HomeItemType) getArguments().get(ARG_HOME_FILTER_TYPE);
        mFilterScreen = (FilterScreen) getArguments().get(ARG_FILTER_SCREEN);
        // Uses the child fragment manager so the filter pages are owned by this fragment and go
        // away with it.
        mFragmentAdapter = new FilterPagerAdapter(this, getChildFragmentManager());
        mViewPager.setAdapter(mFragmentAdapter);

        mPagerSlidingTabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.slidingTabStrip);
        mPagerSlidingTabStrip.setViewPager(mViewPager);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mTitleTextView comes from CustomActionbarFragment and is null-checked because it may be
        // missing; super.onViewCreated runs first.
        if (mTitleTextView != null) {
            mTitleTextView.setText(R.string.filters_title);
            mTitleTextView.setTypeface(Typeface.DEFAULT);
            mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }

        // Runs after the default title is set, so a single-page adapter replaces the generic title
        // with that page's title; e.g. one sort page shows its own title and no tabs.
        if (mFragmentAdapter.getCount() == 1) {
            mPagerSlidingTabStrip.setVisibility(View.GONE);
            if (mTitleTextView != null) {
                mTitleTextView.setText(mFragmentAdapter.getPageTitle(0));
            }
        }
    }

    @Override
    public void onFilterChanged() {
        // update tab titles
        if (mPagerSlidingTabStrip != null) {
            // Tab texts are re-read because they can reflect the current filter selection.
            mPagerSlidingTabStrip.refreshTextTabs();
        }
    }

    @Override
    public void onCloseClicked() {
        // Saved before delegating so the selections are persisted before the base close handling
        // runs.
        FilterUtils.sharedInstance().saveAllFilters(getActivity());

        super.onCloseClicked();
    }
}
