/*
 * Serves Android search suggestions for music. A query on a suggestion URI sends the typed term to
 * the music autocomplete web service and maps the JSON reply onto AutocompleteMusic with Jackson.
 * Each album, artist, track and playlist then becomes one eight-column row of a MatrixCursor, in
 * that order. Every transform method must return its values in the cursor's column order. Inserts,
 * updates and deletes are rejected, and openFile serves cached JPEG files by numeric id.
 */
package com.dorlavia.streamnation.androidtv.music;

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

import com.dorlavia.URLManager;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.UserSession;
import com.dorlavia.data.model.Album;
import com.dorlavia.data.model.Artist;
import com.dorlavia.data.model.AutocompleteMusic;
import com.dorlavia.data.model.Collection;
import com.dorlavia.data.model.Track;
import com.dorlavia.data.model.User;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.androidtv.recommendation.RecommandationService;
import com.dorlavia.streamnation.view.ContentViewHeader;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Content provider for Music Search.
 */
public class SearchMusicContentProvider extends ContentProvider {

  /**
   * Both suggestion paths map to SEARCH_SUGGEST, and query and getType switch on these codes.
   */
  private static final int SEARCH_SUGGEST = 0;
  private static final int REFRESH_SHORTCUT = 1;

  private static String TAG = "SearchContentProvider";

  public static String AUTHORITY_MUSIC = "com.dorlavia.streamnation.androidtv.music";

  /**
   * Every row puts this URI in the intent data column and the item id in the intent data id
   * column, which the search framework appends to the data URI as a path segment.
   */
  public static String INTENT_DATA_MUSIC = "content://" + AUTHORITY_MUSIC + "/" + "music";

  /**
   * Built once when the class loads; a URI that matches neither pattern yields UriMatcher.NO_MATCH
   * and reaches the default branch that throws.
   */
  private static final UriMatcher URI_MATCHER = buildUriMatcher();

  /**
   * Constructs and returns a {@link android.content.UriMatcher} for the two types of search
   * suggestion URIs provided by this content provider.
   */
  private static UriMatcher buildUriMatcher() {
    UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
    matcher.addURI(AUTHORITY_MUSIC, SearchManager.SUGGEST_URI_PATH_QUERY,
        SEARCH_SUGGEST);
    matcher.addURI(AUTHORITY_MUSIC, SearchManager.SUGGEST_URI_PATH_QUERY + "/*",
        SEARCH_SUGGEST);
    return matcher;
  }

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    switch (URI_MATCHER.match(uri)) {
      case SEARCH_SUGGEST:
        // Return suggestions.
        if (selectionArgs == null) {
          throw new IllegalArgumentException(
              "selectionArgs must be provided for the Uri: " + uri);
        }
        String term = selectionArgs[0];
        // This column order is the contract for every transform method: each returns eight values
        // in exactly this sequence.
        MatrixCursor cursor = new MatrixCursor(new String[] {
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_CONTENT_TYPE,
            SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR,
            SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
            SearchManager.SUGGEST_COLUMN_INTENT_ACTION
        });

        ObjectMapper mapper = new ObjectMapper();
        // getParams sends the term as "query" together with a fixed "size" of "5".
        String url = URLManager.getUrlForRequestType(getContext(), DataAccessLayer.WS_TYPE.WsTypeAutocompleteMusic, getParams(term));

        // LAX turns off all StrictMode checks for the current thread, so the blocking HTTP call
        // below runs without StrictMode penalties; the policy stays in effect on this thread after
        // the method returns.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
        // getJsonFromUrl returns null for any status other than 200 or 201 and for any exception,
        // including timeouts.
        JSONObject json = RecommandationService.getJsonFromUrl(url,getContext());
        // Request failed: no suggestions
        if (json == null) {
          // The caller gets a cursor with the columns but no rows.
          return cursor;
        }
        try {
          // If parsing throws IOException, the catch below returns the cursor with whatever rows
          // were added before the failure.
          AutocompleteMusic musicAutocomplete = mapper.readValue(json.toString(), AutocompleteMusic.class);
          musicAutocomplete.setQuery(term);
          if (musicAutocomplete == null){
            cursor = null;
            return cursor;
          }

          // Rows appear grouped by type in a fixed order: albums, then artists, tracks and
          // playlists; a null or empty list adds nothing.
          if (musicAutocomplete.getAlbums() != null && musicAutocomplete.getAlbums().size()>0) {
            for (Album album : musicAutocomplete.getAlbums()) {
              Object[] parseData = transformAlbum(album);
              // Null list elements make the transform return null and are skipped rather than
              // added as empty rows.
              if (parseData != null) cursor.addRow(parseData);
            }
          }

          if (musicAutocomplete.getArtists() != null && musicAutocomplete.getArtists().size()>0) {
            for (Artist artist : musicAutocomplete.getArtists()) {
              Object[] parseData = transformArtist(artist);
              if (parseData != null) cursor.addRow(parseData);
            }
          }

          if (musicAutocomplete.getTracks() != null && musicAutocomplete.getTracks().size()>0) {
            for (Track track : musicAutocomplete.getTracks()) {
              Object[] parseData = transformTrack(track);
              if (parseData != null) cursor.addRow(parseData);
            }
          }

          if (musicAutocomplete.getPlaylists() != null && musicAutocomplete.getPlaylists().size()>0) {
            for (Collection collection : musicAutocomplete.getPlaylists()) {
              Object[] parseData = transformPlaylist(collection);
              if (parseData != null) cursor.addRow(parseData);
            }
          }
        }catch(IOException e){
          e.printStackTrace();
        }
        return cursor;

      default:
        throw new IllegalArgumentException("Unknown Uri: " + uri);
    }
  }

  /**
   * Builds the second line from release date and artist name: date "D" with artist "A" gives "D -
   * A", a missing or empty date gives just "A", and no artist leaves the date alone, or null if
   * there is none.
   */
  private Object[] transformAlbum(Album album) {
    if (album == null){
      return null;
    }else{
      String desc = album.getReleaseDate();

      if(album.getArtist() != null) {
        if(desc != null && desc.length() > 0){
          desc = desc + " - " + album.getArtist().getName();
        } else {
          desc = album.getArtist().getName();
        }
      }

      // The production year column is derived from the same release date by
      // ContentViewHeader.getYearFromDate.
      return new Object[] {
          album.getTitle(),
              desc,
              "audio/mp3",
              ContentViewHeader.getYearFromDate(album.getReleaseDate()),
              album.getCover(),
              INTENT_DATA_MUSIC,
              album.getId(),
              Intent.ACTION_VIEW
      };

    }
  }

  /**
   * The second line is a plural resource filled with the album count, so the count picks the
   * plural form and is also the formatted number; year is empty.
   */
  private Object[] transformArtist(Artist artist) {
    if (artist == null){
      return null;
    }else{
      return new Object[] {
          artist.getName(),
          getContext().getResources().getQuantityString(R.plurals.x_autocomplete_albums, artist.getAlbumCount(), artist.getAlbumCount()),
          "audio/mp3",
          "",
          artist.getCover(),
          INTENT_DATA_MUSIC,
          artist.getId(),
          Intent.ACTION_VIEW
      };

    }
  }

  private Object[] transformTrack(Track track) {
    if (track == null){
      return null;
    }else{
      // Starts empty rather than null so a track without an album can still take the artist name
      // alone.
      String desc = "";
      if(track.getAlbum() != null){
        desc = track.getAlbum().getTitle();
      }

      if(track.getArtist() != null) {
        // The null check matters because getTitle can set desc to null; album "Blue" and artist
        // "Ann" give "Blue - Ann".
        if(desc != null && desc.length() > 0){
          desc += " - " + track.getArtist().getName();
        } else {
          desc = track.getArtist().getName();
        }
      }
      return new Object[] {
              track.getTitle(),
              desc,
              "audio/mp3",
              "",
              track.getCover(),
              INTENT_DATA_MUSIC,
              track.getId(),
              Intent.ACTION_VIEW
      };

    }
  }

  /**
   * Owned playlists show their item count. Others show "by <full name>" when the owner is known to
   * the session, and the item count otherwise. The first column is the playlist's name, and there
   * is no card image.
   */
  private Object[] transformPlaylist(Collection collection) {
    if (collection == null){
      return null;
    }else{
      String desc;
      if (collection.isOwned()){
        desc = getContext().getResources().getQuantityString(R.plurals.x_autocomplete_playlists, collection.getItemCount(), collection.getItemCount());
      }else{
        // If user is not exist, just a number of songs
        User user = UserSession.sharedInstance().getUser(collection.getOwnerId());
        if(user != null){
          // The "by" string is lowercased in the device's default locale before the owner's full
          // name is appended.
          desc = getContext().getString(R.string.by).toLowerCase() + " " + user.getFullName();
        }else {
          desc = getContext().getResources().getQuantityString(R.plurals.x_autocomplete_playlists, collection.getItemCount(), collection.getItemCount());
        }
      }

      return new Object[] {
          collection.getName(),
          desc,
          "audio/mp3",
          "",
          "",
          INTENT_DATA_MUSIC,
          collection.getId(),
          Intent.ACTION_VIEW
      };

    }
  }

  /**
   * The file name embeds the id, so id 42 maps to tmp42.jpg in the app's cache directory.
   */
  private static File getTempImageFile(Context context, long id) {
    String filename = "tmp" + Long.toString(id) + ".jpg";
    return new File(context.getCacheDir(), filename);
  }


  /**
   * Returns a new map on each call; both values are strings, and "size" is always "5".
   */
  public Map<String, String> getParams(String query){

    // Set appropriate params to send to API
    Map<String, String> params = new HashMap<String, String>();

    /** General Params **/
    params.put("query", query);
    params.put("size", "5");
    return params;
  }

  @Override
  public String getType(Uri uri) {
    switch (URI_MATCHER.match(uri)) {
      case SEARCH_SUGGEST:
        return SearchManager.SUGGEST_MIME_TYPE;
      case REFRESH_SHORTCUT:
        return SearchManager.SHORTCUT_MIME_TYPE;
      default:
        throw new IllegalArgumentException("Unknown URL " + uri);
    }
  }

  /**
   * The provider is read-only, so every write method throws UnsupportedOperationException.
   */
  @Override
  public Uri insert(Uri uri, ContentValues values) {
    throw new UnsupportedOperationException();
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException();
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException();
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    // The last path segment must parse as an int, or NumberFormatException is thrown; the value is
    // widened to long for the file name, and a missing file raises FileNotFoundException from
    // open.
    long imageId = Integer.parseInt(uri.getLastPathSegment());
    return ParcelFileDescriptor.open(
        getTempImageFile(getContext(), imageId), ParcelFileDescriptor.MODE_READ_ONLY);
  }

}
