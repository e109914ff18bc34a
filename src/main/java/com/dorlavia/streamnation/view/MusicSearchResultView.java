/*
 * Shows music search results in one of four sections: tracks, albums, artists or playlists, chosen
 * by an index from 0 to 3. It loads them page by page from a data access layer. The host calls
 * setGridViewConfiguration first, which builds the four adapters, then setQuery and setPosition.
 * setPosition picks the list or the grid, binds the matching adapter, resets paging and starts
 * loadData. Each response is merged into one shared object list in onSuccessOnBg and shown in
 * onSuccessOnMainThread, which requests the next page until a page comes back with fewer than 25
 * items. Taps and play requests are forwarded to a SearchMusicInterface set by the host.
 */
package com.dorlavia.streamnation.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.model.Album;
import com.dorlavia.data.model.Albums;
import com.dorlavia.data.model.Artist;
import com.dorlavia.data.model.Artists;
import com.dorlavia.data.model.Collection;
import com.dorlavia.data.model.Collections;
import com.dorlavia.data.model.Track;
import com.dorlavia.data.model.Tracks;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.adapters.AlbumListAdapter;
import com.dorlavia.streamnation.adapters.ArtistListAdapter;
import com.dorlavia.streamnation.adapters.AutocompleteRecyclerAdapter;
import com.dorlavia.streamnation.adapters.PlaylistListAdapter;
import com.dorlavia.streamnation.adapters.TrackRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, data layer listener and album and playlist play callback, so
 * every response and tap comes back through this view.
 */
public class MusicSearchResultView extends RelativeLayout implements AdapterView.OnItemClickListener, DataAccessLayerListener,
        AlbumListAdapter.AlbumListInterface, PlaylistListAdapter.PlaylistListInterface {

    protected int mGridViewColumnNumber = 1;
    protected GridView mGridView;
    protected DataAccessLayer mDataAccessLayer;
    protected View mPlaceholderView;
    protected LinearLayout mEmptyView;
    protected ProgressBar mProgressBar;
    private TextView mEmptyTextView;
    protected TextView mErrorTextView;
    protected Button mErrorButton;
    protected View mErrorView;
    protected boolean mIsLoading;
    /**
     * Set once a page returns no list or fewer than 25 items. It stops the automatic fetch of
     * further pages, and setPosition resets it.
     */
    protected boolean mNoMorePage;

    private AutocompleteRecyclerAdapter.AutocompleteDisplay mAutocompleteDisplay;
    private AutocompleteRecyclerAdapter.AutocompleteType mAutocompleteType;
    private TrackRecyclerAdapter mTrackRecyclerAdapter;
    private AlbumListAdapter mAlbumListAdapter;
    private ArtistListAdapter mArtistListAdapter;
    private PlaylistListAdapter mPlaylistListAdapter;

    /**
     * One-based page number sent as the page parameter; a value of 1 also tells loadData to show
     * the spinner and onFail to show the error state.
     */
    private int mPage;
    private boolean isTablet;
    /**
     * Section index: 0 tracks, 1 albums, 2 artists, 3 playlists. Any other value binds no adapter
     * and loads nothing.
     */
    private int mPosition;
    protected ListView mSongListView;
    /**
     * Whichever of the list or grid belongs to the current section; it is made visible once a
     * non-empty result arrives.
     */
    private View mDisplayer;
    private String mSearchQuery;
    protected int mColumnWidth;
    private int mRowHeight;
    /**
     * Results gathered across pages for the current section. It is null until the first page
     * arrives after setPosition, which resets it.
     */
    private ArrayList mObjects;
    private MusicSearchResultView.SearchMusicInterface mSearchMusicInterface;

    public MusicSearchResultView(Context context) {
        super(context);
        commonInit(context);
    }

    public MusicSearchResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit(context);
    }

    public MusicSearchResultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        commonInit(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MusicSearchResultView(Context context, AttributeSet attrs, int defStyleAttr,
                                 int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        commonInit(context);
    }

    /**
     * Keeps the chosen suggestion as well as its type, so getParams can read its id for cast,
     * genre or friend filters and showEmpty can fall back to its plain text.
     */
    public void setQuery(String query, AutocompleteRecyclerAdapter.AutocompleteDisplay autocompleteDisplay){
        mAutocompleteDisplay = autocompleteDisplay;
        mAutocompleteType = mAutocompleteDisplay.autocompleteType;
        mSearchQuery = query;
    }

    /**
     * Sets only the type and the text and leaves mAutocompleteDisplay as an earlier call left it,
     * so this form fits the text search types, whose parameters need only the query.
     */
    public void setQuery(String query, AutocompleteRecyclerAdapter.AutocompleteType autocompleteType){
        mAutocompleteType = autocompleteType;
        mSearchQuery = query;
    }

    /**
     * Needs the adapters from setGridViewConfiguration and the query from setQuery to be set
     * first. Tracks always use the list. On a tablet the other three sections use the grid; on a
     * phone they use the list.
     */
    public void setPosition(int position){
        mPosition = position;
        if(mPosition == 0){
            mDisplayer = mSongListView;
            mSongListView.setAdapter(mTrackRecyclerAdapter);
            mGridView.setVisibility(GONE);
            mSongListView.setVisibility(VISIBLE);
        }
        else if(mPosition == 1) {
            if(isTablet){
                mGridView.setAdapter(mAlbumListAdapter);
                mGridView.setVisibility(VISIBLE);
                mSongListView.setVisibility(GONE);
                mDisplayer = mGridView;
            }
            else {
                mSongListView.setAdapter(mAlbumListAdapter);
                mGridView.setVisibility(GONE);
                mSongListView.setVisibility(VISIBLE);
                mDisplayer = mSongListView;
            }
        }
        else if(mPosition == 2) {
            if(isTablet) {
                mGridView.setAdapter(mArtistListAdapter);
                mGridView.setVisibility(VISIBLE);
                mSongListView.setVisibility(GONE);
                mDisplayer = mGridView;
            }
            else {
                mSongListView.setAdapter(mArtistListAdapter);
                mGridView.setVisibility(GONE);
                mSongListView.setVisibility(VISIBLE);
                mDisplayer = mSongListView;
            }
        }
        else if(mPosition == 3) {
            if(isTablet) {
                mGridView.setAdapter(mPlaylistListAdapter);
                mGridView.setVisibility(VISIBLE);
                mSongListView.setVisibility(GONE);
                mDisplayer = mGridView;
            }
            else {
                mSongListView.setAdapter(mPlaylistListAdapter);
                mGridView.setVisibility(GONE);
                mSongListView.setVisibility(VISIBLE);
                mDisplayer = mSongListView;
            }
        }
        // Reset before loading so onSuccessOnBg treats the next response as a fresh first page
        // instead of appending to the previous section's items.
        mPage = 1;
        mObjects = null;
        mNoMorePage = false;

        loadData();
    }

    /**
     * Builds fresh adapters, so it must run before setPosition, which binds them. Tablet adapters
     * get the row height and a null play callback. Phone adapters get -1 and this view as the
     * callback for playAlbum and playPlaylist.
     */
    public void setGridViewConfiguration(int sizeOfItem, int columnNumber, int rowHeight){
        mColumnWidth = sizeOfItem;
        mGridViewColumnNumber= columnNumber;
        mRowHeight = rowHeight;
        mTrackRecyclerAdapter = new TrackRecyclerAdapter(getContext());
        if(isTablet) {
            mAlbumListAdapter = new AlbumListAdapter(getContext(), mRowHeight, null);
            mArtistListAdapter = new ArtistListAdapter(getContext(), mRowHeight);
            mPlaylistListAdapter = new PlaylistListAdapter(getContext(), mRowHeight, null);
        }
        else {
            mAlbumListAdapter = new AlbumListAdapter(getContext(), -1, this);
            mArtistListAdapter = new ArtistListAdapter(getContext(), -1);
            mPlaylistListAdapter = new PlaylistListAdapter(getContext(), -1, this);
        }
    }

    public void setSearchMusicInterface(MusicSearchResultView.SearchMusicInterface searchMusicInterface){
        mSearchMusicInterface = searchMusicInterface;
    }

    /**
     * Inflates the layout into this view and registers this view as the tap listener for both the
     * list and the grid. Grid spacing comes from dimension resources. The tablet flag comes from a
     * resource boolean, and the data layer is given this view as its listener.
     */
    private void commonInit(Context context){

        inflate(getContext(), R.layout.view_search_music_result, this);
        mGridView = (GridView) findViewById(R.id.search_music_result_gridview);
        mSongListView = (ListView) findViewById(R.id.search_music_result_list_track);
        mSongListView.setOnItemClickListener(this);
        mGridView.setOnItemClickListener(this);
        mGridView.setHorizontalSpacing((int) getResources().getDimension(R.dimen.normal_padding));
        mGridView.setVerticalSpacing((int) getResources().getDimension(R.dimen.small_padding));
        mProgressBar = (ProgressBar) findViewById(R.id.search_music_result_progress_bar);
        mPlaceholderView = findViewById(R.id.search_music_result_placeholder_view);
        mErrorView = findViewById(R.id.search_music_result_error_view);
        mEmptyView = (LinearLayout) findViewById(R.id.search_music_result_empty_view);
        // Inflated without attaching to this layout so it can be added to the empty container
        // instead, where mEmptyTextView is then looked up.
        View emptyItemView = LayoutInflater.from(getContext()).inflate(R.layout.item_empty_data, this, false);
        mEmptyView.addView(emptyItemView);
        mEmptyTextView = (TextView) mEmptyView.findViewById(R.id.empty_data_text);
        isTablet = getResources().getBoolean(R.bool.isTablet);

        mDataAccessLayer = new DataAccessLayer(getContext(), this);
}

    /**
     * Shows the spinner only for page 1, so later pages load behind the results already shown. For
     * the current section it cancels any pending request of the same type before asking for the
     * next one with the current parameters.
     */
    protected void loadData() {
        if (mPage == 1) {
            showLoading();
        }

        if(mPosition == 0){
            mDataAccessLayer.cancelRequest(DataAccessLayer.WS_TYPE.WsTypeTracks);
            mDataAccessLayer.callGetWs(DataAccessLayer.WS_TYPE.WsTypeTracks, getParams());
        }
        else if(mPosition == 1){
            mDataAccessLayer.cancelRequest(DataAccessLayer.WS_TYPE.WsTypeAlbums);
            mDataAccessLayer.callGetWs(DataAccessLayer.WS_TYPE.WsTypeAlbums, getParams());
        }
        else if(mPosition == 2){
            mDataAccessLayer.cancelRequest(DataAccessLayer.WS_TYPE.WsTypeArtists);
            mDataAccessLayer.callGetWs(DataAccessLayer.WS_TYPE.WsTypeArtists, getParams());
        }
        else if(mPosition == 3){
            mDataAccessLayer.cancelRequest(DataAccessLayer.WS_TYPE.WsTypePlaylists);
            mDataAccessLayer.callGetWs(DataAccessLayer.WS_TYPE.WsTypePlaylists, getParams());
        }
    }


    /**
     * Always sends page and a page size of 25, which matches the 25-item threshold onSuccessOnBg
     * uses to detect the last page. Text search types send the JSON query from getQuery, sorted by
     * relevancy, newest first. Cast, genre and friend types filter by the suggestion's id and sort
     * by release date, newest first.
     */
    public Map<String, String> getParams() {
        // Override this function to add or remove param from param list
        HashMap<String, String> mParams = new HashMap<String, String>();
        mParams.put("page", String.valueOf(mPage));
        mParams.put("per_page", String.valueOf(25));

        if ((mAutocompleteType == AutocompleteRecyclerAdapter.AutocompleteType.AutocompleteSong)
                || (mAutocompleteType == AutocompleteRecyclerAdapter.AutocompleteType.AutocompleteAlbum)
                || (mAutocompleteType == AutocompleteRecyclerAdapter.AutocompleteType.AutocompleteArtist)
                || (mAutocompleteType == AutocompleteRecyclerAdapter.AutocompleteType.AutocompletePlaylist)) {
            String response = "";
            if(mAutocompleteType == AutocompleteRecyclerAdapter.AutocompleteType.AutocompleteSong){
                response = getQuery(mSearchQuery);
            }
            else if(mAutocompleteType == AutocompleteRecyclerAdapter.AutocompleteType.AutocompleteAlbum){
                response = getQuery(mSearchQuery);
            }
            else if(mAutocompleteType == AutocompleteRecyclerAdapter.AutocompleteType.AutocompleteArtist){
                response = getQuery(mSearchQuery);
            }
            else if(mAutocompleteType == AutocompleteRecyclerAdapter.AutocompleteType.AutocompletePlaylist){
                response = getQuery(mSearchQuery);
                mParams.put("type", "track");
            }
            mParams.put("query", response);
            mParams.put("sort_by", "relevancy");
            mParams.put("order", "desc");
        }
        else {
            if (mAutocompleteType == AutocompleteRecyclerAdapter.AutocompleteType.AutocompleteCast) {
                // The id is wrapped as a one-element list, so an id of 42 is sent as "[42]"; the
                // genre and friend filters below use the same form.
                mParams.put("cast_ids", "[" + mAutocompleteDisplay.id + "]");
            }
            else if (mAutocompleteType == AutocompleteRecyclerAdapter.AutocompleteType.AutocompleteGenre) {
                mParams.put("genre_ids", "[" + mAutocompleteDisplay.id + "]");
            } else if (mAutocompleteType == AutocompleteRecyclerAdapter.AutocompleteType.AutocompleteFriend) {
                mParams.put("friend_ids", "[" + mAutocompleteDisplay.id + "]");
            }
            mParams.put("sort_by", "release_date");
            mParams.put("order", "desc");
        }
        return mParams;
    }

    /**
     * Called back by the album adapter. It looks up the album at that position and forwards it
     * with the index, and does nothing when no host interface is set.
     */
    @Override
    public void playAlbum(int position) {
        if(mSearchMusicInterface != null){
            Album album = mAlbumListAdapter.getItem(position);
            mSearchMusicInterface.playAlbum(album, position);
        }
    }

    /**
     * Same as playAlbum but for the playlist adapter, forwarding the playlist and its index.
     */
    @Override
    public void playPlaylist(int position) {
        if(mSearchMusicInterface != null){
            Collection playlist = mPlaylistListAdapter.getItem(position);
            mSearchMusicInterface.playPlaylist(playlist, position);
        }
    }

    /**
     * Merges each response into mObjects and returns the model unchanged. The first page becomes
     * mObjects itself; later pages are appended to it. A page that is null or holds fewer than 25
     * items marks the end. For example, pages of 25 and then 10 leave 35 items and set
     * mNoMorePage, while exactly 50 results need a third, empty page before paging stops. Models
     * of other types leave the state untouched.
     */
    @Override
    public Object onSuccessOnBg(DataAccessLayer.WS_TYPE wsType, Object updatedModel, Map<String, String> params, boolean isParseSuccessFully) {
        if (updatedModel instanceof Tracks) {
            Tracks tracks = (Tracks) updatedModel;
            if (mObjects == null) {
                mObjects = tracks.getTracks();
                if (mObjects == null || mObjects.size() < 25) {
                    mNoMorePage = true;
                }
            } else if (updatedModel != null) {
                if (tracks.getTracks() == null || tracks.getTracks().size() < 25) {
                    mNoMorePage = true;
                }
                if (tracks != null && tracks.getTracks() != null) {
                    mObjects.addAll(tracks.getTracks());
                }
            }
        }
        else if (updatedModel instanceof Albums) {
            Albums albums = (Albums) updatedModel;
            if (mObjects == null) {
                mObjects = albums.getAlbums();
                if (mObjects == null || mObjects.size() < 25) {
                    mNoMorePage = true;
                }
            } else if (updatedModel != null) {
                if (albums.getAlbums() == null || albums.getAlbums().size() < 25) {
                    mNoMorePage = true;
                }
                if (albums != null && albums.getAlbums() != null) {
                    mObjects.addAll(albums.getAlbums());
                }
            }
        }
        else if (updatedModel instanceof Artists) {
            Artists artists = (Artists) updatedModel;
            if (mObjects == null) {
                mObjects = artists.getArtists();
                if (mObjects == null || mObjects.size() < 25) {
                    mNoMorePage = true;
                }
            } else if (updatedModel != null) {
                if (artists.getArtists() == null || artists.getArtists().size() < 25) {
                    mNoMorePage = true;
                }
                if (artists != null && artists.getArtists() != null) {
                    mObjects.addAll(artists.getArtists());
                }
            }
        }
        else if (updatedModel instanceof Collections) {
            Collections playlists = (Collections) updatedModel;
            if (mObjects == null) {
                mObjects = playlists.getCollections();
                if (mObjects == null || mObjects.size() < 25) {
                    mNoMorePage = true;
                }
            } else if (updatedModel != null) {
                if (playlists.getCollections() == null || playlists.getCollections().size() < 25) {
                    mNoMorePage = true;
                }
                if (playlists != null && playlists.getCollections() != null) {
                    mObjects.addAll(playlists.getCollections());
                }
            }
        }
        return updatedModel;
    }

    /**
     * Clears the loading flag and shows the gathered items, or the empty state when there are
     * none. It then refreshes all four adapters, though only one is bound. Because mPage is bumped
     * here, a request for page 2 goes out right after page 1 is shown.
     */
    @Override
    public void onSuccessOnMainThread(DataAccessLayer.WS_TYPE wsType, Object updatedModel, Object param, boolean isParseSuccessFully) {
        mIsLoading = false;
        if(mObjects != null && mObjects.size()>0){
            setData(mObjects);
            mProgressBar.setVisibility(GONE);
            mDisplayer.setVisibility(VISIBLE);
        }
        else {
            showEmpty();
        }
        mPlaylistListAdapter.notifyDataSetChanged();
        mAlbumListAdapter.notifyDataSetChanged();
        mArtistListAdapter.notifyDataSetChanged();
        mTrackRecyclerAdapter.notifyDataSetChanged();
        // Keep fetching the following pages until the last one is reached
        if (!mNoMorePage) {
            // Each round re-runs loadData with the next page, so all pages are fetched in turn
            // without any scrolling.
            mPage++;
            loadData();
        }
    }

    /**
     * Only a failure on the first page swaps the view to the error state. A failure on a later
     * page leaves the items already shown and ends the page chain, because loadData is not called
     * again.
     */
    @Override
    public void onFail(DataAccessLayer.WS_TYPE wsType, VolleyError error) {
        mIsLoading = false;
        if (mPage == 1) {
            mProgressBar.setVisibility(GONE);
            mPlaceholderView.setVisibility(VISIBLE);
            mEmptyView.setVisibility(GONE);
            mErrorView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onThreadFinished(DataAccessLayer.WS_TYPE wsType, Map<String, String> param, boolean isSuccess) {
    }

    /**
     * Hands the shared list to the adapter of the current section. The unchecked casts rely on
     * mObjects having been filled from the model type that matches mPosition. Every adapter is
     * then told to refresh.
     */
    private void setData(ArrayList<?> objects){
        mObjects = objects;
        if(mPosition == 0){
            mTrackRecyclerAdapter.setTracks((ArrayList<Track>) objects);
        }
        else if(mPosition == 1){
            mAlbumListAdapter.setAlbums((ArrayList<Album>) objects);
        }
        else if(mPosition == 2){
            mArtistListAdapter.setArtists((ArrayList<Artist>) objects);
        }
        else if(mPosition == 3){
            mPlaylistListAdapter.setPlaylists((ArrayList<Collection>) objects);
        }
        mPlaylistListAdapter.notifyDataSetChanged();
        mAlbumListAdapter.notifyDataSetChanged();
        mArtistListAdapter.notifyDataSetChanged();
        mTrackRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Tracks pass the whole track list with the tapped index, so the host gets the surrounding
     * tracks as well as the tapped one. Other sections pass only the tapped item. Null items and a
     * missing host interface are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(mPosition == 0){
            Track track = mTrackRecyclerAdapter.getItem(position);
            if(track != null){
                if(mSearchMusicInterface != null){
                    mSearchMusicInterface.onItemClick(mTrackRecyclerAdapter.getTracks(), position);
                }
            }
        }
        else if(mPosition == 1){
            Album album = mAlbumListAdapter.getItem(position);
            if(album != null){
                if(mSearchMusicInterface != null){
                    mSearchMusicInterface.onItemClick(album);
                }
            }
        }
        else if(mPosition == 2){
            Artist artist = mArtistListAdapter.getItem(position);
            if(artist != null){
                if(mSearchMusicInterface != null){
                    mSearchMusicInterface.onItemClick(artist);
                }
            }
        }
        else if(mPosition == 3){
            Collection collection = mPlaylistListAdapter.getItem(position);
            if(collection != null){
                if(mSearchMusicInterface != null){
                    mSearchMusicInterface.onItemClick(collection);
                }
            }
        }
    }

    /**
     * The null checks skip the visibility change when the progress bar or placeholder was not
     * found.
     */
    protected void showLoading() {
        if (mProgressBar != null && mPlaceholderView != null) {
            mProgressBar.setVisibility(VISIBLE);
            mPlaceholderView.setVisibility(GONE);
        }
    }

    protected void showData() {
        if (mProgressBar != null && mPlaceholderView != null) {
            mProgressBar.setVisibility(GONE);
            mPlaceholderView.setVisibility(GONE);
        }
    }

    /**
     * The message names the query text, or the suggestion's plain text when no query was set. With
     * neither, the message text is left unchanged.
     */
    protected void showEmpty() {
        if (mProgressBar != null && mPlaceholderView != null) {
            mProgressBar.setVisibility(GONE);
            mPlaceholderView.setVisibility(VISIBLE);
            mErrorView.setVisibility(GONE);
            mEmptyView.setVisibility(VISIBLE);
        }
        String search = mSearchQuery;
        if(search == null && mAutocompleteDisplay != null){
            search = mAutocompleteDisplay.plainText;
        }
        if (mEmptyTextView != null && search != null) {
            mEmptyTextView.setText(getResources().getString(R.string.no_search, search));
        }
    }

    /**
     * Builds a JSON object whose should array holds five wildcard matches of the same text, on
     * title, album_title, artist_title, name and track_title in that order. For example, "abc"
     * gives {"should":[{"title":"abc","wildcard":true},...]}. A JSONException is printed and
     * yields an empty string.
     */
    public static String getQuery(String query){
        String response = "";
        try {
            JSONObject baseQuery = new JSONObject();
            JSONArray shouldArray = new JSONArray();
            JSONObject titleObject = new JSONObject();
            titleObject.put("title", query);
            titleObject.put("wildcard", true);
            JSONObject nameObject = new JSONObject();
            nameObject.put("name", query);
            nameObject.put("wildcard", true);
            JSONObject albumTitleObject = new JSONObject();
            albumTitleObject.put("album_title", query);
            albumTitleObject.put("wildcard", true);
            JSONObject artistTitleObject = new JSONObject();
            artistTitleObject.put("artist_title", query);
            artistTitleObject.put("wildcard", true);
            JSONObject songTitleObject = new JSONObject();
            songTitleObject.put("track_title", query);
            songTitleObject.put("wildcard", true);
            shouldArray.put(titleObject);
            shouldArray.put(albumTitleObject);
            shouldArray.put(artistTitleObject);
            shouldArray.put(nameObject);
            shouldArray.put(songTitleObject);
            baseQuery.put("should", shouldArray);
            response = baseQuery.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Host callbacks for taps and play requests. The track variant carries the full track list and
     * the tapped index; the album and playlist play calls carry the item and its adapter position.
     */
    public interface SearchMusicInterface {
        void onItemClick(ArrayList<Track> tracks, int index);
        void onItemClick(Album album);
        void onItemClick(Artist artist);
        void onItemClick(Collection playlist);
        void playAlbum(Album album, int index);
        void playPlaylist(Collection collection, int index);
    }
}
