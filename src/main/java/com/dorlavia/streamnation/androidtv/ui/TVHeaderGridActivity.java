/*
 * Shows a full-screen grid of catalogue items for one filter, under a header with a title and an
 * image. onCreate inflates the layout and binds the header views. onPostCreate reads the filter,
 * the home item type and the music view type from the launching intent. From these it picks a grid
 * fragment, hands it the filter and places it in the content container. The grid fragment calls
 * back into showHeader through VerticalGridFragment.VerticalGridFragmentPositionListener, and
 * showHeader starts a short margin animation when the header's visible state should change.
 */
package com.dorlavia.streamnation.androidtv.ui;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlavia.CoreNationApp.HomeItemType;
import com.dorlavia.CoreNationApp.MusicViewType;
import com.dorlavia.data.model.SearchStandardObject;
import com.dorlavia.data.utils.Filter;
import com.dorlavia.streamnation.androidtv.ui.fragment.verticalgrid.AlbumVerticalGridFragment;
import com.dorlavia.streamnation.androidtv.ui.fragment.verticalgrid.ArtistVerticalGridFragment;
import com.dorlavia.streamnation.androidtv.ui.fragment.verticalgrid.MovieVerticalGridFragment;
import com.dorlavia.streamnation.androidtv.ui.fragment.verticalgrid.PlaylistVerticalGridFragment;
import com.dorlavia.streamnation.androidtv.ui.fragment.verticalgrid.SerieVerticalGridFragment;
import com.dorlavia.streamnation.androidtv.ui.fragment.verticalgrid.TracksVerticalGridFragment;
import com.dorlavia.streamnation.androidtv.ui.fragment.verticalgrid.VerticalGridFragment;

import java.util.HashMap;
import java.util.Map;

import unnamed.HeaderMarginAnimatorListener;
import com.dorlavia.streamnation.R;

public class TVHeaderGridActivity extends TVBaseActivity implements VerticalGridFragment.VerticalGridFragmentPositionListener {

    // keys for intent extras
    public static final String ARG_FILTER_EXTRA = "ARG_FILTER_EXTRA";
    public static final String ARG_ITEM_TYPE_EXTRA = "ARG_ITEM_TYPE_EXTRA";
    public static final String ARG_ITEM_TYPE_EXTRA_MUSIC = "ARG_ITEM_TYPE_EXTRA_MUSIC";

    public View mHeaderView;
    protected ImageView mHeaderImageView;
    protected TextView mHeaderTextView, mHeaderTypeTextView;
    protected HomeItemType mHomeItemType;

    /**
     * Holds the last state requested through showHeader. It starts true, so a first
     * showHeader(true) call does nothing.
     */
    private boolean mShowingHeader = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_header_grid_activity);
        // Stores the background view in the field inherited from TVBaseActivity rather than in a
        // field of this class.
        mBackgroundView = (ImageView)findViewById(R.id.main_background);
        mHeaderView = findViewById(R.id.main_header);
        mHeaderImageView = (ImageView)findViewById(R.id.header_imageView);
        mHeaderTextView = (TextView)findViewById(R.id.header_title);
        mHeaderTypeTextView = (TextView)findViewById(R.id.header_type);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Filter firstFilter = null;
        String headerTitle = null;
        VerticalGridFragment fragment = null;
        Intent args = getIntent();
        // getSerializableExtra returns null when the extra is absent. In that case no fragment is
        // added and the header keeps the text and image from the layout.
        firstFilter = (Filter) args.getSerializableExtra(ARG_FILTER_EXTRA);
        if (firstFilter != null) {
            HomeItemType homeItemType = (HomeItemType)args.getSerializableExtra(ARG_ITEM_TYPE_EXTRA);
            MusicViewType musicViewType = (MusicViewType)args.getSerializableExtra(ARG_ITEM_TYPE_EXTRA_MUSIC);
            // A missing item type also leaves the screen without a grid fragment.
            if (firstFilter != null && homeItemType != null) {
                if (homeItemType == HomeItemType.Movies) {
                    fragment = new MovieVerticalGridFragment();
                    // For a filter named "action", this gives the movie string, then " - ", then
                    // "action".
                    headerTitle = getString(R.string.home_movie) + " - " + firstFilter.getFilterName();
                } else if (homeItemType == HomeItemType.TvShows) {
                    fragment = new SerieVerticalGridFragment();
                    headerTitle = getString(R.string.home_serie) + " - " + firstFilter.getFilterName();
                } else if (homeItemType == HomeItemType.Musics) {
                    // Music grids use the filter name alone as the title. A null or unrecognised
                    // music view type leaves fragment null, so nothing is committed.
                    if (musicViewType == MusicViewType.MusicAlbum) {
                        fragment = new AlbumVerticalGridFragment();
                        headerTitle = firstFilter.getFilterName();
                    } else if (musicViewType == MusicViewType.MusicArtist) {
                        fragment = new ArtistVerticalGridFragment();
                        headerTitle = firstFilter.getFilterName();
                    } else if (musicViewType == MusicViewType.MusicPlaylist) {
                        fragment = new PlaylistVerticalGridFragment();
                        headerTitle = firstFilter.getFilterName();
                    } else if (musicViewType == MusicViewType.MusicSong) {
                        fragment = new TracksVerticalGridFragment();
                        headerTitle = firstFilter.getFilterName();
                    }
                }

                if (fragment != null) {
                    // The filter is given to the fragment before the transaction is committed.
                    fragment.setFilter(firstFilter);

                    getFragmentManager().beginTransaction().replace(R.id.content_fragment, fragment).commit();
                }
                // The title is only changed when a grid was created, so an unmatched type leaves
                // the header as inflated.
                if (headerTitle != null && fragment != null) {
                    // Upper-cases only the first character, e.g. "rock ballads" becomes "Rock
                    // ballads". substring(0, 1) needs at least one character; movie and show
                    // titles always have one because of their prefix, while music titles depend on
                    // the filter name.
                    headerTitle = headerTitle.substring(0, 1).toUpperCase() + headerTitle.substring(1);
                    mHeaderTextView.setText(headerTitle);
                    // Filtered grids show a text-only header, so the header image is removed from
                    // the layout.
                    mHeaderImageView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Builds request parameters for a search object. The index picks the id key: 1 gives cast_ids,
     * 2 gives friend_ids and 3 gives genre_ids. Any other index adds no id key, only the two sort
     * entries.
     */
    public static Map<String, String> getParams(int index, SearchStandardObject genre) {
        Map<String,String> params = new HashMap<>();
        if (index == 1) {
            // The id is wrapped in brackets, so an objectId of 42 gives "[42]".
            params.put("cast_ids", "[" + genre.objectId + "]");
        } else if (index == 3) {
            params.put("genre_ids", "[" + genre.objectId + "]");
        } else if (index == 2) {
            params.put("friend_ids", "[" + genre.objectId + "]");
        }
        params.put("sort_by","release_date");
        params.put("order","desc");
        return params;
    }

    @Override
    public void showHeader(boolean show) {
        if (mHeaderView != null) {
            if (mShowingHeader != show) {
                // Returns without updating mShowingHeader, so a later call with the same value
                // tries again once layout params exist.
                if (mHeaderView.getLayoutParams()==null) return;
                int dpHeight = (int)getResources().getDimension(R.dimen.vertical_grid_header_height);
                // With a header dimension of 100 px and a measured height of 100 px, showing
                // passes 100 and hiding passes -(100 + 100) = -200.
                int marginFrom = show ? dpHeight : -(dpHeight + mHeaderView.getHeight());
                final ValueAnimator animator = ValueAnimator.ofInt(marginFrom);
                animator.setDuration(160);
                // Each animation frame's value is handed to HeaderMarginAnimatorListener, which is
                // built with this activity.
                animator.addUpdateListener(new HeaderMarginAnimatorListener(this));
                animator.start();
                // The flag flips as soon as the animation starts, not when it ends, so a reverse
                // call during the 160 ms starts a second animator at once.
                mShowingHeader = show;
            }
        }
    }

}
