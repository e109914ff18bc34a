package com.dorlavia.streamnation.activities;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import com.dorlavia.CoreNationApp.FilterScreen;
import com.dorlavia.CoreNationApp.HomeItemType;
import com.dorlavia.streamnation.fragments.filter.FilterRootFragment;

/**
 * Filter screen of a home section: hosts FilterRootFragment for the section (extra arg_home_type)
 * and the screen the filters belong to (extra arg_filter_screen).
 */
public class FilterActivity extends AppCompatActivity {

    /** The kinds of filter page. */
    public enum FilterType {
        FilterSort
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            HomeItemType homeItemType = (HomeItemType) getIntent().getSerializableExtra(FilterRootFragment.ARG_HOME_FILTER_TYPE);
            FilterScreen filterScreen = (FilterScreen) getIntent().getSerializableExtra(FilterRootFragment.ARG_FILTER_SCREEN);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, FilterRootFragment.newInstance(homeItemType, filterScreen))
                    .commit();
        }
    }
}
