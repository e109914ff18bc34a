/*
 * Shows movie-search autocomplete results as leanback rows and routes clicks on them. loadRows
 * asks the DataAccessLayer created in onCreate for movie autocomplete using the inherited
 * getParams. The reply reaches onSuccessOnMainThread, which rebuilds the inherited mRowsAdapter
 * from the AutocompleteMovies response and then passes the query to onLoaded. The row ids set
 * there are 0 for movies, 1 for cast, 2 for friends and 3 for genres, and onItemClickedStacked
 * branches on them. A movie opens its content page, and every other row opens
 * TVHeaderSearchActivity.
 */
package com.dorlavia.streamnation.androidtv.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.dorlavia.CoreNationApp;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.model.AutocompleteMovies;
import com.dorlavia.data.model.Movie;
import com.dorlavia.data.model.SearchStandardObject;
import com.dorlavia.streamnation.androidtv.ui.TVContentActivity;
import com.dorlavia.streamnation.androidtv.ui.TVHeaderSearchActivity;
import com.dorlavia.streamnation.androidtv.ui.presenter.AutocompleteCardPresenter;

import java.util.ArrayList;
import java.util.Map;

import unnamed.ObjectListAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

public class TVSearchFragmentMovies extends TVSearchFragment implements DataAccessLayerListener {

    /**
     * Latest response, replaced on every successful reply, including by null.
     */
    AutocompleteMovies mAutocompleteMovies;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment passes itself as the listener, so replies come back to the callbacks below;
        // loadRows depends on this field being set.
        mDataAccessLayer = new DataAccessLayer(getActivity(),this);
    }

    @Override
    public void loadRows() {
        super.loadRows();
        // The cancel for this request type runs before the new call, so it can only target an
        // earlier request, never the one issued next.
        mDataAccessLayer.cancelRequest(DataAccessLayer.WS_TYPE.WsTypeAutocompleteMovies);
        mDataAccessLayer.callGetWs(DataAccessLayer.WS_TYPE.WsTypeAutocompleteMovies, getParams());
    }

    @Override
    public Object onSuccessOnBg(DataAccessLayer.WS_TYPE wsType, Object object, Map<String, String> urlParams, boolean uiThread) {
        // No background work is done here: the response object is returned unchanged.
        return object;
    }

    @Override
    public void onSuccessOnMainThread(DataAccessLayer.WS_TYPE wsType, Object object, Object o1, boolean flag) {

        // A detached fragment has no activity, and getString below would throw, so the reply is
        // dropped.
        if(getActivity()==null)
            return;

        mAutocompleteMovies = (AutocompleteMovies) object;

        // Rows are cleared before the null check, so a null response leaves the screen empty and
        // onLoaded is not called.
        mRowsAdapter.clear();

        if(mAutocompleteMovies ==null){
            return;
        }

        // Each row gets a fixed id that tells onItemClickedStacked which kind of result was clicked

        if (mAutocompleteMovies.getMovies() != null && mAutocompleteMovies.getMovies().size() > 0) {
            ObjectListAdapter listRowAdapter = new ObjectListAdapter(new AutocompleteCardPresenter());

            // Movies are wrapped as SearchStandardObject cards, the type that every row holds and
            // that the click handler casts items to.
            listRowAdapter.addAll(0, transformMovies(mAutocompleteMovies.getMovies()));
            HeaderItem headerItem = new HeaderItem(getString(2131296362));
            ListRow row = new ListRow(0L, headerItem, listRowAdapter);

            mRowsAdapter.add(row);
        }


        if (mAutocompleteMovies.getCast() != null && mAutocompleteMovies.getCast().size() > 0) {
            ObjectListAdapter listRowAdapter = new ObjectListAdapter(new AutocompleteCardPresenter());

            listRowAdapter.addAll(0, transformCast(mAutocompleteMovies.getCast()));
            HeaderItem headerItem = new HeaderItem(getString(2131296359));
            ListRow row = new ListRow(1L, headerItem, listRowAdapter);

            mRowsAdapter.add(row);
        }


        if (mAutocompleteMovies.getFriends() != null && mAutocompleteMovies.getFriends().size() > 0) {
            ObjectListAdapter listRowAdapter = new ObjectListAdapter(new AutocompleteCardPresenter());

            listRowAdapter.addAll(0, transformFriend(mAutocompleteMovies.getFriends()));
            HeaderItem headerItem = new HeaderItem(getString(2131296364));
            ListRow row = new ListRow(2L, headerItem, listRowAdapter);

            mRowsAdapter.add(row);
        }


        if (mAutocompleteMovies.getGenres() != null && mAutocompleteMovies.getGenres().size() > 0) {
            ObjectListAdapter listRowAdapter = new ObjectListAdapter(new AutocompleteCardPresenter());

            listRowAdapter.addAll(0, transformGenre(mAutocompleteMovies.getGenres()));
            HeaderItem headerItem = new HeaderItem(getString(2131296361));
            ListRow row = new ListRow(3L, headerItem, listRowAdapter);

            mRowsAdapter.add(row);
        }

        // Reached for any non-null response, even when every list was empty and no row was added.
        onLoaded(mAutocompleteMovies.getQuery());
    }


    private static ArrayList<SearchStandardObject> transformMovies(ArrayList<Movie> movies){

        // Presized to the input; the caller only passes lists it has already checked are non-null
        // and non-empty.
        ArrayList<SearchStandardObject> newList = new ArrayList<>(movies.size());

        for(Movie object : movies){
            newList.add(new SearchStandardObject(object));
        }

        return newList;
    }


    @Override
    public void onFail(DataAccessLayer.WS_TYPE wsType, VolleyError volleyError) {

    }

    @Override
    public void onThreadFinished(DataAccessLayer.WS_TYPE wsType, Map<String, String> urlParams, boolean fromDB) {

    }

    @Override
    public void onItemClickedStacked(Presenter.ViewHolder itemViewHolder, Object item,RowPresenter.ViewHolder rowViewHolder,Row row){

        SearchStandardObject searchStandardObject = (SearchStandardObject)item;

        // Row 0 is the movie row, so a click there opens TVContentActivity with the card's image
        // URL and id.
        if(row.getId() == 0){
            startActivity(TVContentActivity.getIntent(getActivity(), searchStandardObject.imgUrl, searchStandardObject.objectId, CoreNationApp.HomeItemType.Movies));
        }
        else{

                    // Rows 1 to 3 (cast, friends, genres) open the header search screen, passing
                    // the row id as ARG_TYPE_KEY and the clicked card, with HomeItemType.Movies
                    // marking the section.
                    Intent intent = new Intent(getActivity(), TVHeaderSearchActivity.class);
                    intent.putExtra("ARG_HOMEITEM_KEY", CoreNationApp.HomeItemType.Movies);
                    intent.putExtra("ARG_TYPE_KEY", row.getId());
                    intent.putExtra("ARG_SEARCH_OBJECT_KEY",searchStandardObject);

                    startActivity(intent);

        }
    }


}
