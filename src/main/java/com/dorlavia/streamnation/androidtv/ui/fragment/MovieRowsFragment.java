/*
 * Builds the movie part of the home screen as Leanback rows, one row per usable "movies" category,
 * each backed by an ArrayMovieAdapter that loads its own content and reports back through
 * onDataLoaded. onActivityCreated attaches click and select listeners built around this fragment.
 * The first movie of the first row supplies the background URL, shown the first time any row
 * reports non-empty data. onDestroy tears down every row adapter before the parent is destroyed.
 */
package com.dorlavia.streamnation.androidtv.ui.fragment;

import android.os.Bundle;

import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.model.Movie;
import com.dorlavia.data.utils.CategoryUtils;
import com.dorlavia.data.utils.Filter;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayCustomAdapter;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayMovieAdapter;
import com.dorlavia.streamnation.androidtv.ui.presenter.MoviePresenter;
import com.dorlavia.streamnation.androidtv.ui.presenter.ResumeMoviePresenter;

import java.util.ArrayList;

import unnamed.MovieRowClickListener;
import unnamed.MovieRowSelectListener;
import unnamed.ObjectListAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;

/**
 * Fragment that loads the movie category rows shown in the home screen
 */
public class MovieRowsFragment extends CustomRowsFragment implements ArrayCustomAdapter.ArrayCustomAdapterInterface {

    /**
     * Sets the home position and row callback directly on fields instead of in an argument Bundle.
     */
    public static MovieRowsFragment newInstance(int positionInHome, CustomRowInterface CustomRowInterface) {
        MovieRowsFragment fragment = new MovieRowsFragment();
        fragment.mPositionInHome = positionInHome;
        fragment.mCustomRowInterface = CustomRowInterface;

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setOnItemViewClickedListener(new MovieRowClickListener(this));
        setOnItemViewSelectedListener(new MovieRowSelectListener(this));
    }

    @Override
    protected String getFirstBgUrl() {
        // Returns null when there are no rows, the first row is empty or not an ArrayMovieAdapter,
        // or its first movie is null; otherwise the backdrop, falling back to the cover when the
        // backdrop is null.
        String url = null;
        if (rowsAdapter != null && rowsAdapter.size() > 0) {
            // The cast relies on loadVideoData adding only ListRow items.
            ListRow listRow = (ListRow) rowsAdapter.get(0);
            if (listRow != null && listRow.getAdapter() != null
                    && listRow.getAdapter().size() != 0
                    && listRow.getAdapter() instanceof ArrayMovieAdapter) {
                ArrayMovieAdapter adapter = (ArrayMovieAdapter) listRow.getAdapter();
                if (adapter != null && adapter.size() > 0) {
                    Movie content = ((Movie) adapter.get(0));
                    if (content == null) {
                        return null;
                    } else {
                        url = content.getBackdrop();
                        if (url == null) {
                            url = content.getCover();
                        }
                    }
                }
            }
        }

        return url;
    }

    @Override
    protected void loadVideoData() {
        // Rows are built only when either adapter is missing; if both exist, nothing is rebuilt
        // and setAdapter is not called again.
        if (rowsAdapter == null || getAdapter() == null) {
            rowsAdapter = new ObjectListAdapter(new ListRowPresenter());

            // Presenter shared by all regular movie rows
            MoviePresenter moviePresenter = new MoviePresenter();

            // Counts only accepted filters, so row IDs stay contiguous: filters [latest, files,
            // popular] give rows 0 and 1.
            int rowID = 0;

            // Get all movie categories (latest movies, popular movies, etc.) from CategoryUtils
            ArrayList<Filter> categories = CategoryUtils.sharedInstance().getCategories("movies");

            for (Filter filter : categories) {
                // Null filters, filters without an endpoint, the "files" endpoint and the unrecognized
                // files (which the movie list does not load) get no row.
                if (filter != null && filter.getEndpointName() != null && !filter.getEndpointName().equals("files")
                        && !"cover_missing".equals(filter.getFilterType())) {
                    ArrayMovieAdapter moviesAdapter = null;

                    // if this is the currently playing section, we just add a special presenter for currently playing videos
                    if (filter.isCurrentlyPlaying()) {
                        // The currently playing row gets its own resume presenter and, unlike
                        // regular rows, no extra cell.
                        moviesAdapter = new ArrayMovieAdapter(new ResumeMoviePresenter());
                    } else {
                        moviesAdapter = new ArrayMovieAdapter(moviePresenter);
                        moviesAdapter.addExtraCell(true);
                    }

                    // now let's initialize this movieAdapter so it can load content for this section
                    moviesAdapter.init(getActivity(), DataAccessLayer.WS_TYPE.WsTypeMovies, filter, rowID, this);
                    HeaderItem header = new HeaderItem(rowID, filter.getFilterName());
                    // rowsAdapter was just created and rowID equals its current size, so adding at
                    // rowID appends.
                    rowsAdapter.add(rowID, new ListRow(rowID, header, moviesAdapter));

                    // continue to next item
                    rowID++;
                }
            }

            // hand the rows to the parent fragment which displays them
            setAdapter(rowsAdapter);
        }
    }

    @Override
    public void onDataLoaded(int size, boolean fromCache, boolean isEmpty) {
        super.onDataLoaded(size, fromCache, isEmpty);

        // The background is set only once: the first non-empty load while mLastBgUrl is still
        // null; later loads leave it unchanged.
        if (!isEmpty && mLastBgUrl == null) {
            displayLastBg();
        }
    }

    @Override
    public void onDestroy() {
        // Each row's ArrayCustomAdapter is destroyed before super.onDestroy, so no row adapter
        // outlives the fragment.
        if (rowsAdapter != null) {
            for (int i = 0; i < rowsAdapter.size(); i++) {
                ListRow listRow = (ListRow) rowsAdapter.get(i);
                if (listRow != null && listRow.getAdapter() != null && listRow.getAdapter() instanceof ArrayCustomAdapter) {
                    ((ArrayCustomAdapter) listRow.getAdapter()).destroy();
                }
            }
        }
        super.onDestroy();
    }

}
