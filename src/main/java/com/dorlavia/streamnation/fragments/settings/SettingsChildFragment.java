/*
 * Base for settings screens hosted in an AppCompatActivity. On attach it turns on the host action
 * bar's title and up button, and setTitle later shows a title there.
 */
package com.dorlavia.streamnation.fragments.settings;

import android.app.Activity;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;

public class SettingsChildFragment extends Fragment {

    protected String mTitle;

    @Override
    public void onAttach(Activity activity) {
        // Only an AppCompatActivity host has a support action bar, so other hosts are left as they
        // are.
        if (activity != null && activity instanceof AppCompatActivity) {
            AppCompatActivity actionBarActivity = (AppCompatActivity) activity;

            if (actionBarActivity.getSupportActionBar() != null) {
                actionBarActivity.getSupportActionBar().setDisplayShowTitleEnabled(true);
                actionBarActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        // The action bar is configured before the superclass attach runs, and that step is skipped
        // when the host has no support action bar.
        super.onAttach(activity);
    }

    public void setTitle(String title) {
        // Kept in mTitle even when no activity is attached yet; in that case nothing is shown.
        mTitle = title;

        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            AppCompatActivity actionBarActivity = (AppCompatActivity) getActivity();

            if (actionBarActivity.getSupportActionBar() != null) {
                actionBarActivity.getSupportActionBar().setTitle(title);
            }
        }
    }
}
