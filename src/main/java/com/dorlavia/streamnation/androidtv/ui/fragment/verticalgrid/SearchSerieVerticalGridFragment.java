/*
 * Series grid that shows search results: newInstance keeps the search type and search object in
 * the fragment arguments, and setupFragment rebuilds a series adapter from
 * TVHeaderSearchActivity.getParams before delegating to the series grid. Because mAdapter is
 * already set, the parent's null check skips its default adapter but still installs the grid and
 * listeners.
 */
package com.dorlavia.streamnation.androidtv.ui.fragment.verticalgrid;

import android.os.Bundle;

import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.model.SearchStandardObject;
import com.dorlavia.streamnation.androidtv.ui.TVHeaderSearchActivity;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayCustomAdapter.ArrayCustomAdapterInterface;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArraySerieAdapter;
import com.dorlavia.streamnation.androidtv.ui.presenter.SeriePresenter;

public class SearchSerieVerticalGridFragment extends SerieVerticalGridFragment implements ArrayCustomAdapterInterface {

    public static SearchSerieVerticalGridFragment newInstance(int type, SearchStandardObject objSearch) {
        SearchSerieVerticalGridFragment fragment = new SearchSerieVerticalGridFragment();
        Bundle args = new Bundle();
        // The same key strings are read back in setupFragment; a mismatch would yield a zero type
        // and a null search object.
        args.putInt("ARG_TYPE_KEY", type);
        args.putSerializable("ARG_SEARCH_OBJECT_KEY", objSearch);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setupFragment() {
        // Depends on arguments from newInstance; getArguments is otherwise null here.
        int type = getArguments().getInt("ARG_TYPE_KEY");
        SearchStandardObject objSearch = (SearchStandardObject) getArguments().getSerializable("ARG_SEARCH_OBJECT_KEY");

        // Set before super.setupFragment so the parent keeps this adapter instead of building one
        // from mFilter.
        mAdapter = new ArraySerieAdapter(new SeriePresenter());
        mAdapter.init(getActivity(), WS_TYPE.WsTypeTVShows, TVHeaderSearchActivity.getParams(type, objSearch), this);

        super.setupFragment();
    }

}
