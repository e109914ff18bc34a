/*
 * Movie grid that shows search results: newInstance stores a search type and search object in the
 * fragment arguments, and setupFragment reads them back to build a movie adapter from
 * TVHeaderSearchActivity.getParams. That adapter is set before calling the movie grid's
 * setupFragment, whose null check then keeps it while still adding the grid and listeners.
 */
package com.dorlavia.streamnation.androidtv.ui.fragment.verticalgrid;

import android.os.Bundle;

import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.model.SearchStandardObject;
import com.dorlavia.streamnation.androidtv.ui.TVHeaderSearchActivity;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayCustomAdapter.ArrayCustomAdapterInterface;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayMovieAdapter;
import com.dorlavia.streamnation.androidtv.ui.presenter.MoviePresenter;

public class SearchMovieVerticalGridFragment extends MovieVerticalGridFragment implements ArrayCustomAdapterInterface {

    public static SearchMovieVerticalGridFragment newInstance(int type, SearchStandardObject objSearch) {
        SearchMovieVerticalGridFragment fragment = new SearchMovieVerticalGridFragment();
        Bundle args = new Bundle();
        // Keys here have to match the ones read in setupFragment; putSerializable requires
        // SearchStandardObject to be Serializable.
        args.putInt("ARG_TYPE_KEY", type);
        args.putSerializable("ARG_SEARCH_OBJECT_KEY", objSearch);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setupFragment() {
        // getArguments is only filled by newInstance, so the fragment must be created through that
        // factory.
        int type = getArguments().getInt("ARG_TYPE_KEY");
        SearchStandardObject objSearch = (SearchStandardObject) getArguments().getSerializable("ARG_SEARCH_OBJECT_KEY");

        // Replaced on every call, unlike the parent, so results always come from the current
        // arguments rather than a filter.
        mAdapter = new ArrayMovieAdapter(new MoviePresenter());
        mAdapter.init(getActivity(), WS_TYPE.WsTypeMovies, TVHeaderSearchActivity.getParams(type, objSearch), this);

        super.setupFragment();
    }
}
