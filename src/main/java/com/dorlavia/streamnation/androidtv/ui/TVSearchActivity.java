/*
 * Hosts the search screen for the current section of the app. The section is read from
 * TVMainActivity.sHomeItemType, and a matching movie, show or music search fragment is installed.
 * That fragment reports back through TVSearchFragmentInterface. onLoading shows a progress
 * overlay, and onLoaded either shows an empty message naming the keyword or hides the overlay.
 */
package com.dorlavia.streamnation.androidtv.ui;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlavia.CoreNationApp.HomeItemType;
import com.dorlavia.streamnation.androidtv.ui.fragment.TVSearchFragment;
import com.dorlavia.streamnation.androidtv.ui.fragment.TVSearchFragmentMovies;
import com.dorlavia.streamnation.androidtv.ui.fragment.TVSearchFragmentMusic;
import com.dorlavia.streamnation.androidtv.ui.fragment.TVSearchFragmentSeries;
import com.dorlavia.streamnation.R;

public class TVSearchActivity extends TVBaseActivity implements TVSearchFragment.TVSearchFragmentInterface {

    public HomeItemType mHomeItemType;
    /**
     * Bound only when a fragment was installed. They stay null when onCreate finishes the
     * activity, which the callbacks guard against.
     */
    private View mLoadViewPart, mProgressBar;
    private TextView mEmptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_search_activity);
        mBackgroundView = (ImageView) findViewById(R.id.main_background);
        TVSearchFragment fragment = null;

        // replace content fragment
        FragmentManager fragmentManager = getFragmentManager();
        // The section comes from a static field, not from the intent, so it reflects whatever
        // TVMainActivity last stored.
        if (TVMainActivity.sHomeItemType == HomeItemType.Movies) {
            fragment = new TVSearchFragmentMovies();
        } else if (TVMainActivity.sHomeItemType == HomeItemType.TvShows) {
            fragment = new TVSearchFragmentSeries();
        } else if (TVMainActivity.sHomeItemType == HomeItemType.Musics) {
            fragment = new TVSearchFragmentMusic();
        }
        if (fragment == null) {
            finish();
        } else {
            // The activity registers itself both for background changes and for the loading
            // callbacks below.
            fragment.setOnChangeBackgroundInterface(this);
            fragment.setTVSearchFragmentInterface(this);
            fragmentManager.beginTransaction().replace(R.id.main_fragment, fragment).commitAllowingStateLoss();
            mLoadViewPart = findViewById(R.id.loadviewPart);
            mProgressBar = findViewById(R.id.progress_bar);
            mEmptyText = (TextView)findViewById(R.id.empty_text);
        }
    }

    @Override
    public void onLoading() {
        // Shows the overlay with the spinner and hides any earlier empty message.
        if (mLoadViewPart != null) {
            mLoadViewPart.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mEmptyText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaded(boolean error, String keyword) {
        // On error the spinner is replaced by a text message inside the same overlay.
        if (error) {
            if (mLoadViewPart != null) {
                mLoadViewPart.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                mEmptyText.setVisibility(View.VISIBLE);
                // Shows use the TV-show text and music uses the music text; movies and any other
                // section fall back to the general title.
                int str = R.string.search_empty_title;
                if (TVMainActivity.sHomeItemType == HomeItemType.TvShows) {
                    str = R.string.search_empty_tv_show_title;
                } else if (TVMainActivity.sHomeItemType == HomeItemType.Musics) {
                    str = R.string.search_empty_music_title;
                }
                // The keyword fills the string's format argument, so a search for "jazz" names
                // "jazz" in the message.
                mEmptyText.setText(getString(str, keyword));
            }
        } else {
            // A successful load hides the whole overlay, so the fragment's results are visible.
            if (mLoadViewPart != null) {
                mLoadViewPart.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                mEmptyText.setVisibility(View.GONE);
            }
        }
    }
}
