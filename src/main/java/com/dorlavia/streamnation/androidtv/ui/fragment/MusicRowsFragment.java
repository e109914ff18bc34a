/*
 * Builds the music part of the home screen as Leanback rows from the "musics" categories, choosing
 * an album, artist, playlist or track adapter by each filter's endpoint name and skipping any
 * other endpoint. Every adapter shares its kind's presenter and reports load results to this
 * fragment. The background comes from the thumbnail of the first album or artist in the first row;
 * playlist bitmaps passed to bitmapReady are applied only when they match mLastPlaylistId.
 */
package com.dorlavia.streamnation.androidtv.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.model.Album;
import com.dorlavia.data.model.Artist;
import com.dorlavia.data.utils.CategoryUtils;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.data.utils.Filter;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayAlbumAdapter;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayArtistAdapter;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayCustomAdapter;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayPlaylistAdapter;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArraySerieAdapter;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayTracksAdapter;
import com.dorlavia.streamnation.androidtv.ui.presenter.AlbumPresenter;
import com.dorlavia.streamnation.androidtv.ui.presenter.ArtistPresenter;
import com.dorlavia.streamnation.androidtv.ui.presenter.PlaylistPresenter;
import com.dorlavia.streamnation.androidtv.ui.presenter.TrackPresenter;
import com.dorlavia.utils.FourSquareObjectListner;

import java.util.ArrayList;

import unnamed.MusicRowClickListener;
import unnamed.MusicRowSelectListener;
import unnamed.ObjectListAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;

/**
 * Fragment that loads the music category rows shown in the home screen
 */
public class MusicRowsFragment extends CustomRowsFragment implements ArrayCustomAdapter.ArrayCustomAdapterInterface, FourSquareObjectListner {

    /**
     * Playlist ID whose bitmap may become the background; bitmaps for any other ID are dropped,
     * and the default is 0.
     */
    public long mLastPlaylistId;

    public static MusicRowsFragment newInstance(int positionInHome, CustomRowInterface CustomRowInterface) {
        MusicRowsFragment fragment = new MusicRowsFragment();
        fragment.mPositionInHome = positionInHome;
        fragment.mCustomRowInterface = CustomRowInterface;

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setOnItemViewClickedListener(new MusicRowClickListener(this));
        setOnItemViewSelectedListener(new MusicRowSelectListener(this));
    }

    @Override
    protected void loadVideoData() {
        // Unlike the movie rows, only a missing rowsAdapter triggers a rebuild, and setAdapter
        // runs on every call even when the rows already exist.
        if (rowsAdapter == null) {
            rowsAdapter = new ObjectListAdapter(new ListRowPresenter());

            // One presenter per kind of music row
            AlbumPresenter albumPresenter = new AlbumPresenter();
            ArtistPresenter artistPresenter = new ArtistPresenter();
            PlaylistPresenter playlistPresenter = new PlaylistPresenter();
            TrackPresenter trackPresenter = new TrackPresenter();

            int rowID = 0;

            // Get all music categories (albums, artists, playlists, tracks) from CategoryUtils
            ArrayList<Filter> categories = CategoryUtils.sharedInstance().getCategories("musics");
            for (Filter filter : categories) {
                // Filters that are null, have no endpoint, or use the "files" endpoint never reach
                // adapter selection.
                if (filter != null && filter.getEndpointName() != null && !filter.getEndpointName().equals("files")) {
                    ArrayAlbumAdapter albumAdapter = null;
                    ArrayArtistAdapter artistAdapter = null;
                    ArrayPlaylistAdapter playlistAdapter = null;
                    ArrayTracksAdapter trackAdapter = null;
                    ArrayCustomAdapter adapter = null;

                    // if this is album section, create an albums adapter
                    if (filter.getEndpointName().equals("albums")) {
                        // Chained assignment keeps a typed reference for setup and a general
                        // reference for the row below; each branch pairs the endpoint with its
                        // matching WS type.
                        adapter = albumAdapter = new ArrayAlbumAdapter(albumPresenter);
                        albumAdapter.addExtraCell(true);
                        albumAdapter.init(getActivity(), DataAccessLayer.WS_TYPE.WsTypeAlbums, filter, rowID, this);
                        // if this is artists section, create an artists adapter
                    } else if (filter.getEndpointName().equals("artists")) {
                        adapter = artistAdapter = new ArrayArtistAdapter(artistPresenter);
                        artistAdapter.addExtraCell(true);
                        artistAdapter.init(getActivity(), DataAccessLayer.WS_TYPE.WsTypeArtists, filter, rowID, this);
                        // if this is playlists section, create a playlist adapter
                    } else if (filter.getEndpointName().equals("playlists")) {
                        adapter = playlistAdapter = new ArrayPlaylistAdapter(playlistPresenter);
                        playlistAdapter.addExtraCell(true);
                        playlistAdapter.init(getActivity(), DataAccessLayer.WS_TYPE.WsTypePlaylists, filter, rowID, this);
                        // if this is tracks section, create a tracks adapter
                    } else if (filter.getEndpointName().equals("tracks")) {
                        adapter = trackAdapter = new ArrayTracksAdapter(trackPresenter);
                        trackAdapter.addExtraCell(true);
                        trackAdapter.init(getActivity(), DataAccessLayer.WS_TYPE.WsTypeTracks, filter, rowID, this);
                    }

                    // The unrecognized-files filter (endpoint "musics") has no TV card kind and gets no row.
                    if (adapter == null) {
                        continue;
                    }
                    HeaderItem header = new HeaderItem(rowID, filter.getFilterName());
                    // The row ID goes only into the header; the ListRow is built without an
                    // explicit ID, unlike the movie rows.
                    rowsAdapter.add(rowID, new ListRow(header, adapter));
                    rowID++;
                }
            }
        }

        setAdapter(rowsAdapter);
    }


    @Override
    public void bitmapReady(Bitmap bitmap, long fourSquarePlaylistId) {
        // Ignores late bitmaps: with mLastPlaylistId 42, a bitmap delivered for playlist 41 is
        // discarded.
        if (mLastPlaylistId == fourSquarePlaylistId) {
            setBackgroundBitmap(bitmap);
        }
    }

    @Override
    public void onDataLoaded(int size, boolean fromCache, boolean isEmpty) {
        // Only delegates; unlike the movie rows, loading data does not show a background here.
        super.onDataLoaded(size, fromCache, isEmpty);
    }

    @Override
    protected String getFirstBgUrl() {
        // A first item that is a playlist, a track or null leaves url null; only albums and
        // artists give a thumbnail URI.
        String url = null;
        if (rowsAdapter != null && rowsAdapter.size() > 0) {
            ListRow listRow = (ListRow) rowsAdapter.get(0);
            if (listRow != null && listRow.getAdapter() != null
                    && listRow.getAdapter().size() != 0 && listRow.getAdapter() instanceof ArrayCustomAdapter) {
                ArrayCustomAdapter adapter = (ArrayCustomAdapter) listRow.getAdapter();
                if (adapter != null && adapter.size() > 0) {
                    Object content = adapter.get(0);
                    if (content != null) {
                        if (content instanceof Album) {
                            url = ContentUtils.getThumbForList(((Album) content)).getUri();
                        } else if (content instanceof Artist) {
                            url = ContentUtils.getThumbForList(((Artist) content)).getUri();
                        }
                    }
                }
            }
        }
        return url;
    }
}
