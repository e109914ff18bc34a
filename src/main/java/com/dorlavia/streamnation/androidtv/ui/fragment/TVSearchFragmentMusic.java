/*
 * Shows music-search autocomplete results as leanback rows, routes clicks on them, and keeps a
 * playing flag on track cards in step with the player. loadRows requests music autocomplete, and
 * onSuccessOnMainThread rebuilds mRowsAdapter from the AutocompleteMusic response. On its first
 * run inside a TVBaseActivity, that method also fetches the activity's MusicService and registers
 * this fragment as a listener, which onDestroy undoes. Ids 6 to 9 mark albums, artists, tracks and
 * playlists, while 2 and 3 are reused for friends and genres. onTrackChanged and onDatasetChanged
 * refresh the track row through updateTracks.
 */
package com.dorlavia.streamnation.androidtv.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.dorlavia.CoreNationApp;
import com.dorlavia.MusicService;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.model.Album;
import com.dorlavia.data.model.Artist;
import com.dorlavia.data.model.AutocompleteMusic;
import com.dorlavia.data.model.Collection;
import com.dorlavia.data.model.SearchStandardObject;
import com.dorlavia.data.model.Track;
import com.dorlavia.streamnation.androidtv.ui.TVBaseActivity;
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

public class TVSearchFragmentMusic extends TVSearchFragment implements MusicService.MusicServiceInterface,DataAccessLayerListener {

    /**
     * Latest response; the track click handler searches its track list to find the position to
     * start playback from.
     */
    AutocompleteMusic mAutocompleteMusic;

    /**
     * Stays null when the host is not a TVBaseActivity; in that case no card is marked playing and
     * updateTracks does nothing.
     */
    private MusicService mMusicService;

    /**
     * Adapter of the track row, kept so updateTracks can rewrite the playing flags in place; it is
     * replaced only when a response contains tracks.
     */
    ObjectListAdapter mTrackAdapter;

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
        mDataAccessLayer.cancelRequest(DataAccessLayer.WS_TYPE.WsTypeAutocompleteMusic);
        mDataAccessLayer.callGetWs(DataAccessLayer.WS_TYPE.WsTypeAutocompleteMusic, getParams());
    }

    @Override
    public Object onSuccessOnBg(DataAccessLayer.WS_TYPE wsType, Object object, Map<String, String> urlParams, boolean uiThread) {
        return object;
    }

    @Override
    public void onSuccessOnMainThread(DataAccessLayer.WS_TYPE wsType, Object object, Object o1, boolean flag) {
        if(getActivity()==null)
            return;

        // Fetched once, because mMusicService is non-null after the first registration and later
        // replies skip this block. It has to be set before transformTracks runs below so the
        // current track can be flagged.
        if(mMusicService==null && getActivity() instanceof TVBaseActivity) {
            mMusicService = ((TVBaseActivity)getActivity()).getMusicService();
            mMusicService.addMusicServiceInterface(this);
        }


        mAutocompleteMusic = (AutocompleteMusic) object;

        // Rows are cleared before the null check, so a null response leaves the screen empty and
        // skips onLoaded.
        mRowsAdapter.clear();

        if(mAutocompleteMusic ==null){
            return;
        }

        // Each row gets a fixed id that tells onItemClickedStacked which kind of result was clicked

        if (mAutocompleteMusic.getAlbums() != null && mAutocompleteMusic.getAlbums().size() > 0) {
            ObjectListAdapter listRowAdapter = new ObjectListAdapter(new AutocompleteCardPresenter());

            listRowAdapter.addAll(0, transformAlbums(mAutocompleteMusic.getAlbums()));
            HeaderItem headerItem = new HeaderItem(getString(2131296708));
            ListRow row = new ListRow(6L, headerItem, listRowAdapter);

            mRowsAdapter.add(row);
        }

        if (mAutocompleteMusic.getArtists() != null && mAutocompleteMusic.getArtists().size() > 0) {
            ObjectListAdapter listRowAdapter = new ObjectListAdapter(new AutocompleteCardPresenter());

            listRowAdapter.addAll(0, transformArtist(mAutocompleteMusic.getArtists()));
            HeaderItem headerItem = new HeaderItem(getString(2131296709));
            ListRow row = new ListRow(7L, headerItem, listRowAdapter);

            mRowsAdapter.add(row);
        }

        if (mAutocompleteMusic.getTracks() != null && mAutocompleteMusic.getTracks().size() > 0) {
            // Unlike the other rows, this adapter is stored in a field so playback changes can
            // update it without rebuilding the rows.
            mTrackAdapter = new ObjectListAdapter(new AutocompleteCardPresenter());

            mTrackAdapter.addAll(0, transformTracks(mAutocompleteMusic.getTracks()));
            HeaderItem headerItem = new HeaderItem(getString(2131296711));
            ListRow row = new ListRow(8L, headerItem, mTrackAdapter);

            mRowsAdapter.add(row);
        }

        if (mAutocompleteMusic.getPlaylists() != null && mAutocompleteMusic.getPlaylists().size() > 0) {
            ObjectListAdapter listRowAdapter = new ObjectListAdapter(new AutocompleteCardPresenter());

            listRowAdapter.addAll(0, transformPlaylist(mAutocompleteMusic.getPlaylists()));
            HeaderItem headerItem = new HeaderItem(getString(2131296710));
            ListRow row = new ListRow(9L, headerItem, listRowAdapter);

            mRowsAdapter.add(row);
        }

        if (mAutocompleteMusic.getFriends() != null && mAutocompleteMusic.getFriends().size() > 0) {
            ObjectListAdapter listRowAdapter = new ObjectListAdapter(new AutocompleteCardPresenter());

            listRowAdapter.addAll(0, transformFriend(mAutocompleteMusic.getFriends()));
            HeaderItem headerItem = new HeaderItem(getString(2131296364));
            // Friends and genres reuse ids 2 and 3 from the other search screens, so clicks on
            // them fall to the header-search branch.
            ListRow row = new ListRow(2L, headerItem, listRowAdapter);

            mRowsAdapter.add(row);
        }


        if (mAutocompleteMusic.getGenres() != null && mAutocompleteMusic.getGenres().size() > 0) {
            ObjectListAdapter listRowAdapter = new ObjectListAdapter(new AutocompleteCardPresenter());

            listRowAdapter.addAll(0, transformGenre(mAutocompleteMusic.getGenres()));
            HeaderItem headerItem = new HeaderItem(getString(2131296361));
            ListRow row = new ListRow(3L, headerItem, listRowAdapter);

            mRowsAdapter.add(row);
        }

        // Reached for any non-null response, even if no row was added.
        onLoaded(mAutocompleteMusic.getQuery());
    }


    private static ArrayList<SearchStandardObject> transformAlbums(ArrayList<Album> albums){

        ArrayList<SearchStandardObject> newList = new ArrayList<>(albums.size());

        for(Album object : albums){
            newList.add(new SearchStandardObject(object));
        }

        return newList;
    }

    private static ArrayList<SearchStandardObject> transformArtist(ArrayList<Artist> artists){

        ArrayList<SearchStandardObject> newList = new ArrayList<>(artists.size());

        for(Artist object : artists){
            newList.add(new SearchStandardObject(object));
        }

        return newList;
    }

    /**
     * This method is not static because it reads the current track from the music service. A card
     * is flagged playing only when its objectId equals the current track's id, and every other
     * card is set false explicitly. For example, with track 42 playing, only the card for 42 gets
     * playing = true.
     */
    private ArrayList<SearchStandardObject> transformTracks(ArrayList<Track> tracks){

        ArrayList<SearchStandardObject> newList = new ArrayList<>(tracks.size());
        Track currentTrack = null;
        if(mMusicService!=null)
            currentTrack = mMusicService.getCurrentTrack();

        for(Track track : tracks){

            SearchStandardObject object = new SearchStandardObject(track);

            if(currentTrack!=null && object.objectId==currentTrack.getId()){
                object.playing = true;
            }else{
                object.playing = false;
            }

            newList.add(object);
        }

        return newList;

    }

    private static ArrayList<SearchStandardObject> transformPlaylist(ArrayList<Collection> collections){

        ArrayList<SearchStandardObject> newList = new ArrayList<>(collections.size());

        for(Collection object : collections){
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

        if(row.getId() == 6){//album

            // Album, artist and playlist cards open TVContentActivity by id, each with its own
            // MusicViewType.
            startActivity(TVContentActivity.getIntent(getActivity(), searchStandardObject.objectId, CoreNationApp.MusicViewType.MusicAlbum));
        }

        else if(row.getId() == 7){//artist

            startActivity(TVContentActivity.getIntent(getActivity(), searchStandardObject.objectId, CoreNationApp.MusicViewType.MusicArtist));
        }

        else if(row.getId() == 8){//track

            // Tracks are looked up in the stored response rather than taken from the card, because
            // playback needs the full Track list and a start position.
            if(mAutocompleteMusic==null || mAutocompleteMusic.getTracks()==null)
                return;

            Track track = null;
            int index = 0;

            for(Track iTrack : mAutocompleteMusic.getTracks()){

                if(iTrack!=null && iTrack.getId()==searchStandardObject.objectId){
                    track = iTrack;
                    break;
                }

                // Every entry before the match counts, null ones included, so index is the match's
                // position in the same list given to setAudioContents. For example, a match at the
                // third entry gives index 2.
                index++;
            }

            // If no track matches, nothing plays. The whole response list is queued from index
            // only when the host is a TVBaseActivity.
            if(track!=null) {

                if (getActivity() != null && getActivity() instanceof TVBaseActivity) {
                    ((TVBaseActivity) getActivity()).setAudioContents(mAutocompleteMusic.getTracks(), index);
                }

            }
        }

        else if(row.getId() == 9){

            startActivity(TVContentActivity.getIntent(getActivity(), searchStandardObject.objectId, CoreNationApp.MusicViewType.MusicPlaylist));
        }

        else{

            // Friends, genres and any other row open the header search screen with the row id as
            // ARG_TYPE_KEY and HomeItemType.Musics.
            Intent intent = new Intent(getActivity(), TVHeaderSearchActivity.class);
            intent.putExtra("ARG_HOMEITEM_KEY", CoreNationApp.HomeItemType.Musics);
            intent.putExtra("ARG_TYPE_KEY", row.getId());
            intent.putExtra("ARG_SEARCH_OBJECT_KEY",searchStandardObject);

            startActivity(intent);

        }
    }



    @Override
    public void onTrackFinished() {

    }

    @Override
    public void onTrackChanged(Track track) {
        // A track change can move the current track, so the track row is flagged again.
        updateTracks();
    }

    @Override
    public void onProgressChanged(int i, int i1, int i2) {

    }

    @Override
    public void isPlaying(boolean b) {

    }

    @Override
    public void onDatasetChanged(ArrayList<Track> arrayList, int i) {
        // A new queue can also change the current track, so the same refresh runs.
        updateTracks();
    }

    @Override
    public void onBuffering(Track track, int i) {

    }



    @Override
    public void onUiVisibilityChanged(boolean connected) {

    }

    @Override
    public void onContainerIdChanged(long l) {

    }

    @Override
    public void onContainerIdFullyLoaded(long l) {

    }

    private void updateTracks(){

        // There is nothing to update before a response with tracks has arrived, or when no music
        // service was found.
        if(mTrackAdapter==null || mMusicService==null)
            return;

        Track track = mMusicService.getCurrentTrack();

        // With no current track, the existing flags are left as they are.
        if(track==null)
            return;

        for(int i=0;i<mTrackAdapter.size();i++){

            // Cards are changed in place; null entries are skipped.
            SearchStandardObject item = (SearchStandardObject)mTrackAdapter.get(i);
            if(item==null)
                continue;

            if(item.objectId == track.getId()){
                item.playing = true;
            }else{
                item.playing = false;
            }

        }

        // The whole range from 0 to size is reported as changed, since any card's flag may have
        // flipped.
        mTrackAdapter.notifyArrayItemRangeChanged(0,mTrackAdapter.size());
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onSuccessOnMainThread before the fragment is torn down.
        if(mMusicService!=null){
            mMusicService.removeMusicServiceInterface(this);
        }
        super.onDestroy();
    }

}
