/*
 * Shows TV-show search autocomplete results as leanback rows and routes clicks on them. loadRows
 * asks the DataAccessLayer created in onCreate for show autocomplete. The reply reaches
 * onSuccessOnMainThread, which rebuilds mRowsAdapter from the AutocompleteShows response and
 * passes the query to onLoaded. Rows use id 4 for shows and 5 for episodes, and reuse 1, 2 and 3
 * for cast, friends and genres. onItemClickedStacked opens a show page for row 4. For row 5 it
 * looks the episode up in the stored response to open it by show, season and episode number, and
 * it sends other rows to TVHeaderSearchActivity.
 */
package com.dorlavia.streamnation.androidtv.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.dorlavia.CoreNationApp;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.model.AutocompleteShows;
import com.dorlavia.data.model.SearchStandardObject;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.data.model.TVShowEpisode;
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

public class TVSearchFragmentSeries extends TVSearchFragment implements DataAccessLayerListener {

    /**
     * Latest response. The episode click handler searches it because a card carries only an id,
     * while opening an episode needs show, season and episode numbers.
     */
    AutocompleteShows mAutocompleteShows;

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
        // earlier request.
        mDataAccessLayer.cancelRequest(DataAccessLayer.WS_TYPE.WsTypeAutocompleteShows);
        mDataAccessLayer.callGetWs(DataAccessLayer.WS_TYPE.WsTypeAutocompleteShows, getParams());
    }

    @Override
    public Object onSuccessOnBg(DataAccessLayer.WS_TYPE wsType, Object object, Map<String, String> urlParams, boolean uiThread) {
        return object;
    }

    @Override
    public void onSuccessOnMainThread(DataAccessLayer.WS_TYPE wsType, Object object, Object o1, boolean flag) {
        // A detached fragment has no activity, and getString below would throw, so the reply is
        // dropped.
        if(getActivity()==null)
            return;

        mAutocompleteShows = (AutocompleteShows) object;

        // Rows are cleared before the null check, so a null response leaves the screen empty and
        // onLoaded is not called.
        mRowsAdapter.clear();

        if(mAutocompleteShows ==null){
            return;
        }

        // Each row gets a fixed id that tells onItemClickedStacked which kind of result was clicked

        if (mAutocompleteShows.getTVShows() != null && mAutocompleteShows.getTVShows().size() > 0) {
            ObjectListAdapter listRowAdapter = new ObjectListAdapter(new AutocompleteCardPresenter());

            // Shows are wrapped as SearchStandardObject cards, the type the click handler casts
            // every item to.
            listRowAdapter.addAll(0, transformShows(mAutocompleteShows.getTVShows()));
            HeaderItem headerItem = new HeaderItem(getString(2131296363));
            ListRow row = new ListRow(4L, headerItem, listRowAdapter);

            mRowsAdapter.add(row);
        }


        if (mAutocompleteShows.getTVShowEpisodes() != null && mAutocompleteShows.getTVShowEpisodes().size() > 0) {
            ObjectListAdapter listRowAdapter = new ObjectListAdapter(new AutocompleteCardPresenter());

            // Episodes get id 5, which sends their clicks to the lookup branch rather than to
            // header search.
            listRowAdapter.addAll(0, transformEpisode(mAutocompleteShows.getTVShowEpisodes()));
            HeaderItem headerItem = new HeaderItem(getString(2131296360));
            ListRow row = new ListRow(5L, headerItem, listRowAdapter);

            mRowsAdapter.add(row);
        }


        if (mAutocompleteShows.getCast() != null && mAutocompleteShows.getCast().size() > 0) {
            ObjectListAdapter listRowAdapter = new ObjectListAdapter(new AutocompleteCardPresenter());

            listRowAdapter.addAll(0, transformCast(mAutocompleteShows.getCast()));
            HeaderItem headerItem = new HeaderItem(getString(2131296359));
            // Cast keeps id 1, as on the movie screen, so its clicks go to header search.
            ListRow row = new ListRow(1L, headerItem, listRowAdapter);

            mRowsAdapter.add(row);
        }


        if (mAutocompleteShows.getFriends() != null && mAutocompleteShows.getFriends().size() > 0) {
            ObjectListAdapter listRowAdapter = new ObjectListAdapter(new AutocompleteCardPresenter());

            listRowAdapter.addAll(0, transformFriend(mAutocompleteShows.getFriends()));
            HeaderItem headerItem = new HeaderItem(getString(2131296364));
            ListRow row = new ListRow(2L, headerItem, listRowAdapter);

            mRowsAdapter.add(row);
        }


        if (mAutocompleteShows.getGenres() != null && mAutocompleteShows.getGenres().size() > 0) {
            ObjectListAdapter listRowAdapter = new ObjectListAdapter(new AutocompleteCardPresenter());

            listRowAdapter.addAll(0, transformGenre(mAutocompleteShows.getGenres()));
            HeaderItem headerItem = new HeaderItem(getString(2131296361));
            ListRow row = new ListRow(3L, headerItem, listRowAdapter);

            mRowsAdapter.add(row);
        }

        // Reached for any non-null response, even if no row was added.
        onLoaded(mAutocompleteShows.getQuery());
    }


    private static ArrayList<SearchStandardObject> transformShows(ArrayList<TVShow> tvShows){

        // Presized to the input; the caller only passes lists it has checked are non-null and
        // non-empty.
        ArrayList<SearchStandardObject> newList = new ArrayList<>(tvShows.size());

        for(TVShow object : tvShows){
            newList.add(new SearchStandardObject(object));
        }

        return newList;
    }



    /**
     * The click handler matches each episode's objectId against its episodeId.
     */
    private static ArrayList<SearchStandardObject> transformEpisode(ArrayList<TVShowEpisode> tvShowEpisodes){

        ArrayList<SearchStandardObject> newList = new ArrayList<>(tvShowEpisodes.size());

        for(TVShowEpisode object : tvShowEpisodes){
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

        if(row.getId() == 4){
            // A show card opens TVContentActivity with its image URL and id, marked as
            // HomeItemType.TvShows.
            startActivity(TVContentActivity.getIntent(getActivity(), searchStandardObject.imgUrl, searchStandardObject.objectId, CoreNationApp.HomeItemType.TvShows));
        }

        else if(row.getId() == 5){

            TVShowEpisode episode = null;

            // If the stored response or its episode list is null, no episode is found and the
            // click does nothing.
            if(mAutocompleteShows!=null && mAutocompleteShows.getTVShowEpisodes()!=null){

                // The first episode in list order whose id matches is taken.
                for(TVShowEpisode iEpisode : mAutocompleteShows.getTVShowEpisodes()){

                    if(iEpisode!=null){

                        // Episode search results are identified by the episode id
                        if(iEpisode.getEpisodeId()==searchStandardObject.objectId){
                            episode = iEpisode;
                            break;
                        }

                    }
                }
            }

            // Without a match the click is ignored; for example, a card with objectId 57 and no
            // episode whose episodeId is 57 starts nothing.
            if(episode!=null){
                startActivity(TVContentActivity.getIntentShowEpisode(getActivity(), episode.getShowId(), episode.getSeasonNumber(), episode.getEpisodeNumber()));
            }

        }

        else{

                    // Cast, friends, genres and any other row open the header search screen with
                    // the row id as ARG_TYPE_KEY and HomeItemType.TvShows.
                    Intent intent = new Intent(getActivity(), TVHeaderSearchActivity.class);
                    intent.putExtra("ARG_HOMEITEM_KEY", CoreNationApp.HomeItemType.TvShows);
                    intent.putExtra("ARG_TYPE_KEY", row.getId());
                    intent.putExtra("ARG_SEARCH_OBJECT_KEY",searchStandardObject);

                    startActivity(intent);

        }
    }


}
