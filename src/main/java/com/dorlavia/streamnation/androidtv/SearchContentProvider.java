/*
 * Serves Android TV search suggestions. For a suggestion query it calls three web services in turn
 * (movies, TV shows, then music autocomplete), maps each result to an eight-column row and returns
 * all rows in one MatrixCursor. Each transform method fills values in the column order declared in
 * query, including an INTENT_DATA_* URI and an id string that together identify the chosen item in
 * the launched view intent. A failure in one service is printed and skipped, so rows from the
 * others still appear. Writes are unsupported, and openFile serves cached JPEG files by numeric
 * id.
 */
package com.dorlavia.streamnation.androidtv;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.util.Log;

import com.dorlavia.URLManager;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.UserSession;
import com.dorlavia.data.model.Album;
import com.dorlavia.data.model.Artist;
import com.dorlavia.data.model.AutocompleteMusic;
import com.dorlavia.data.model.Collection;
import com.dorlavia.data.model.Movie;
import com.dorlavia.data.model.Movies;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.data.model.TVShows;
import com.dorlavia.data.model.Track;
import com.dorlavia.data.model.User;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.adapters.AutocompleteRecyclerAdapter;
import com.dorlavia.streamnation.androidtv.recommendation.RecommandationService;
import com.dorlavia.streamnation.fragments.SearchFragment;
import com.dorlavia.streamnation.view.ContentViewHeader;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SearchContentProvider extends ContentProvider {

    private static String TAG= SearchContentProvider.class.getSimpleName();

    /**
     * Intent data URIs put in each row's intent-data column, so the view intent sent for a picked
     * suggestion tells which kind of item it was: movie, show, artist, album, track or playlist.
     */
    public static String INTENT_DATA_MOVIES="content://com.dorlavia.streamnation.androidtv/movies";
    public static String INTENT_DATA_SHOWS="content://com.dorlavia.streamnation.androidtv/tvshows";
    public static String INTENT_DATA_MUSIC_ARTIST="content://com.dorlavia.streamnation.androidtv/music_artist";
    public static String INTENT_DATA_MUSIC_ALBUM="content://com.dorlavia.streamnation.androidtv/music_album";
    public static String INTENT_DATA_MUSIC_TRACK="content://com.dorlavia.streamnation.androidtv/music_track";
    public static String INTENT_DATA_MUSIC_PLAYLIST="content://com.dorlavia.streamnation.androidtv/music_playlist";

    private static final int SEARCH_SUGGEST = 0;
    private static final int REFRESH_SHORTCUT = 1;
    private static final UriMatcher URI_MATCHER = buildUriMatcher();
    /**
     * Registers SEARCH_SUGGEST for both the bare suggestion path and the path with a trailing
     * segment.
     */
    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String auth = "com.dorlavia.streamnation.androidtv";
        matcher.addURI(auth, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        matcher.addURI(auth, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
        return matcher;
    }

    @Override
    public boolean onCreate() {
        // Nothing is loaded up front; all work happens per query.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String s, String[] selectionArgs, String sortOrder) {
        Log.d(TAG, "query "+uri);
        Log.d(TAG, "query "+selectionArgs[0]);

        // Any URI other than the two suggestion forms throws IllegalArgumentException.
        switch (URI_MATCHER.match(uri)) {
            case SEARCH_SUGGEST:
                if (selectionArgs == null) {
                    throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
                }

                // This column order is the contract for every transform method: 0 title, 1
                // subtitle, 2 content type, 3 production year, 4 card image, 5 intent data, 6
                // intent data id, 7 intent action.
                MatrixCursor cursor = new MatrixCursor(new String[]{SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_CONTENT_TYPE, SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR, SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE, SearchManager.SUGGEST_COLUMN_INTENT_DATA, SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, SearchManager.SUGGEST_COLUMN_INTENT_ACTION});

                // The service calls below are made inline within query, so the thread policy is
                // relaxed beforehand to keep StrictMode from flagging them.
                StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);

                ObjectMapper mapper = new ObjectMapper();

                // selectionArgs[0] holds the typed text; getParams wraps it in the movie query
                // from SearchFragment and asks for five results ordered by relevancy.
                String urlMovies = URLManager.getUrlForRequestType(getContext(), DataAccessLayer.WS_TYPE.WsTypeMovies, getParams(AutocompleteRecyclerAdapter.AutocompleteType.AutocompleteMovie, selectionArgs[0]));
                Log.d(TAG, "urlMovies "+urlMovies);
                JSONObject json = RecommandationService.getJsonFromUrl(urlMovies, getContext());

                // A null response skips movies, and a parse error is printed while the search goes
                // on with shows.
                if (json!=null) {
                    try {
                        Movies list = mapper.readValue(json.toString(), Movies.class);

                        if (list!=null && list.getMovies()!=null) {
                            for (Movie item : list.getMovies()) {
                                Object[] row = transformObject(item);
                                if (row != null)
                                    cursor.addRow(row);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Same pattern for TV shows; their rows are appended after any movie rows.
                String urlSeries = URLManager.getUrlForRequestType(getContext(), DataAccessLayer.WS_TYPE.WsTypeTVShows, getParams(AutocompleteRecyclerAdapter.AutocompleteType.AutocompleteShow, selectionArgs[0]));
                Log.d(TAG, "urlSeries "+urlSeries);
                json = RecommandationService.getJsonFromUrl(urlSeries, getContext());

                if (json!=null) {
                    try {
                        TVShows list = mapper.readValue(json.toString(), TVShows.class);

                        if (list!=null && list.getTVShows()!=null) {
                            for (TVShow item : list.getTVShows()) {
                                Object[] row = transformObject(item);
                                if (row!=null)
                                    cursor.addRow(row);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Music autocomplete takes the raw text rather than a SearchFragment query, with
                // its own parameters from getParamsMusic.
                String urlMusic = URLManager.getUrlForRequestType(getContext(), DataAccessLayer.WS_TYPE.WsTypeAutocompleteMusic, getParamsMusic(selectionArgs[0]));
                Log.d(TAG, "urlMusic "+urlMusic);

                json = RecommandationService.getJsonFromUrl(urlMusic, getContext());
                try {
                    if (json != null) {
                        AutocompleteMusic list = mapper.readValue(json.toString(), AutocompleteMusic.class);

                        // Stores the raw search text on the parsed result.
                        list.setQuery(selectionArgs[0]);

                        if (list!=null) {
                            // Music rows are appended in a fixed order of albums, artists, tracks
                            // and playlists, all after the video rows; an empty or null group adds
                            // nothing.
                            if (list.getAlbums() != null && list.getAlbums().size() > 0) {
                                for (Album item : list.getAlbums()) {
                                    Object[] row = transformAlbum(item);
                                    if (row != null)
                                        cursor.addRow(row);
                                }
                            }
                            if (list.getArtists() != null && list.getArtists().size() > 0) {
                                for (Artist item : list.getArtists()) {
                                    Object[] row = transformArtist(item);
                                    if (row != null)
                                        cursor.addRow(row);
                                }
                            }
                            if (list.getTracks() != null && list.getTracks().size() > 0) {
                                for (Track item : list.getTracks()) {
                                    Object[] row = transformTrack(item);
                                    if (row != null)
                                        cursor.addRow(row);
                                }
                            }
                            if (list.getPlaylists() != null && list.getPlaylists().size() > 0) {
                                for (Collection item : list.getPlaylists()) {
                                    Object[] row = transformPlaylist(item);
                                    if (row != null)
                                        cursor.addRow(row);
                                }
                            }
                        }
                        else {
                            cursor = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Rows from whichever services succeeded are returned; if all of them failed or
                // found nothing, the cursor simply has no rows.
                return cursor;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
    }

    private Object[] transformAlbum(Album album) {
        if (album==null)
            return null;

        // Subtitle joins year and artist name: year "1999" and artist "X" give "1999 - X"; with no
        // year it is the artist name alone, and with no artist it stays the year.
        String year=ContentViewHeader.getYearFromDate(album.getReleaseDate());
        String subtitle=year;

        if (album.getArtist() != null) {
            if (year != null && year.length() > 0)
                subtitle += " - " + album.getArtist().getName();
            else
                subtitle = album.getArtist().getName();
        }

        Object[] columnValues = new Object[8];
        columnValues[0] = album.getTitle();
        columnValues[1] = subtitle;
        // Every row uses the same video/mp4 content type, whatever kind of item it is.
        columnValues[2] = "video/mp4";
        columnValues[3]=year;
        columnValues[4]=album.getCover();
        columnValues[5] = INTENT_DATA_MUSIC_ALBUM;
        // Packs album id and artist id into one id, album first, joined by an underscore: album 12
        // and artist 5 give "12_5".
        columnValues[6] = album.getId()+"_"+album.getArtistId();
        columnValues[7] = Intent.ACTION_VIEW;

        return columnValues;
    }

    private Object[] transformArtist(Artist artist) {
        if (artist==null)
            return null;

        Object[] columnValues = new Object[8];
        columnValues[0] = artist.getName();
        // Plural-aware album count; the count is passed twice, once to pick the plural form and
        // once as the format argument.
        columnValues[1] = getContext().getResources().getQuantityString(R.plurals.album_count, artist.getAlbumCount(), artist.getAlbumCount());
        columnValues[2] = "video/mp4";
        // Artists have no year, so that column is an empty string.
        columnValues[3]= "";
        columnValues[4]=artist.getCover();
        columnValues[5] = INTENT_DATA_MUSIC_ARTIST;
        columnValues[6] = artist.getId();
        columnValues[7] = Intent.ACTION_VIEW;

        return columnValues;
    }

    private Object[] transformTrack(Track track) {
        if (track==null)
            return null;

        // Subtitle is album title then artist name joined by " - ", falling back to whichever one
        // exists: album "A" and artist "B" give "A - B".
        String subtitle="";

        if (track.getAlbum() != null)
            subtitle=track.getAlbum().getTitle();
        if (track.getArtist() != null) {
            if (subtitle != null && subtitle.length() > 0)
                subtitle += " - " + track.getArtist().getName();
            else
                subtitle = track.getArtist().getName();
        }

        String cover=track.getCover();
        // A track with no cover of its own, null or empty, falls back to its album's cover.
        if ((cover==null || cover.length()==0) && track.getAlbum() != null) {
            cover=track.getAlbum().getCover();
        }

        Object[] columnValues = new Object[8];
        columnValues[0] = track.getTitle();
        columnValues[1] = subtitle;
        columnValues[2] = "video/mp4";
        columnValues[3]= "";
        columnValues[4]=cover;
        columnValues[5] = INTENT_DATA_MUSIC_TRACK;
        // Packs track, album and artist ids in that order: track 3, album 12 and artist 5 give
        // "3_12_5".
        columnValues[6] = track.getId()+"_"+track.getAlbumId()+"_"+track.getArtistId();
        columnValues[7] = Intent.ACTION_VIEW;

        return columnValues;
    }

    private Object[] transformPlaylist(Collection collection) {
        if (collection==null)
            return null;

        String subtitle="";
        // Owned playlists show their track count; others show who shared them when the user
        // session knows the owner, and the track count otherwise.
        if (collection.isOwned())
            subtitle=getContext().getResources().getQuantityString(R.plurals.track_count, collection.getItemCount(), collection.getItemCount());
        else {
            User user = UserSession.sharedInstance().getUser(collection.getOwnerId());
            if (user != null)
                subtitle=getContext().getString(R.string.shared_by).toLowerCase()+" "+user.getFullName();
            else
                subtitle=getContext().getResources().getQuantityString(R.plurals.track_count, collection.getItemCount(), collection.getItemCount());
        }

        Object[] columnValues = new Object[8];
        // The image column is left empty.
        columnValues[0] = collection.getName();
        columnValues[1] = subtitle;
        columnValues[2] = "video/mp4";
        columnValues[3]= "";
        columnValues[4]="";
        columnValues[5] = INTENT_DATA_MUSIC_PLAYLIST;
        columnValues[6] = collection.getId();
        columnValues[7] = Intent.ACTION_VIEW;

        return columnValues;
    }

    private Object[] transformObject(Movie item) {
        if (item==null)
            return null;

        Object[] columnValues = new Object[8];
        columnValues[0] = item.getName();
        // The year is used both as subtitle and in the production-year column.
        columnValues[1] = ContentViewHeader.getYearFromDate(item.getReleaseDate());
        columnValues[2] = "video/mp4";
        columnValues[3]=ContentViewHeader.getYearFromDate(item.getReleaseDate());
        columnValues[4]=item.getCover();
        columnValues[5] = INTENT_DATA_MOVIES;
        columnValues[6] = item.getMovieId();
        columnValues[7] = Intent.ACTION_VIEW;

        return columnValues;
    }

    private Object[] transformObject(TVShow item) {
        if (item==null)
            return null;

        Object[] columnValues = new Object[8];
        columnValues[0] = item.getName();
        // Shows use the first-aired date for both the subtitle and the year column.
        columnValues[1] = ContentViewHeader.getYearFromDate(item.getFirstAired());
        columnValues[2] = "video/mp4";
        columnValues[3]=ContentViewHeader.getYearFromDate(item.getFirstAired());
        columnValues[4]=item.getCover();
        columnValues[5] = INTENT_DATA_SHOWS;
        columnValues[6] = item.getShowId();
        columnValues[7] = Intent.ACTION_VIEW;

        return columnValues;
    }

    /**
     * Cache path per id: id 42 maps to "tmp42.jpg" in the app's cache directory.
     */
    private static File getNotificationBackground(Context ctx, long id) {
        return new File(ctx.getCacheDir(), "tmp" + Long.toString(id) + ".jpg");
    }

    public Map<String, String> getParams(AutocompleteRecyclerAdapter.AutocompleteType autocompleteType, String query) {
        Map<String, String> params = new HashMap<>();
        // Asks for only the first page of five results, sorted by relevancy in descending order.
        params.put("page", "1");
        params.put("per_page", "5");
        params.put("sort_by", "relevancy");
        params.put("order", "desc");

        // Any type other than movie or show leaves the query parameter as an empty string.
        String searchQuery="";

        if (autocompleteType == AutocompleteRecyclerAdapter.AutocompleteType.AutocompleteMovie) {
            searchQuery = SearchFragment.getMovieQuery(query);
        }
        else if (autocompleteType == AutocompleteRecyclerAdapter.AutocompleteType.AutocompleteShow) {
            searchQuery = SearchFragment.getShowQuery(query);
        }

        params.put("query", searchQuery);

        return params;
    }

    @Override
    public String getType(Uri uri) {
        // Suggestion URIs report the standard suggestion MIME type; any URI the matcher does not
        // recognise throws.
        switch (URI_MATCHER.match(uri)) {
            case SEARCH_SUGGEST:
                return SearchManager.SUGGEST_MIME_TYPE;
            case REFRESH_SHORTCUT:
                return SearchManager.SHORTCUT_MIME_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }


    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // The provider is read-only: insert, delete and update all throw
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The last path segment is parsed as an int, so a non-numeric segment throws
        // NumberFormatException, and a missing cache file makes open throw FileNotFoundException.
        int id = Integer.parseInt(uri.getLastPathSegment());
        return ParcelFileDescriptor.open(getNotificationBackground(getContext(), id), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    public Map<String, String> getParamsMusic(String query) {
        Map<String, String> params = new HashMap<>();

        params.put("query", query);
        // Limits music results to five and requests low-resolution covers.
        params.put("size", "5");
        params.put("cover", "low");

        return params;
    }
}
