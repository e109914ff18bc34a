/*
 * Persists saved browse filters ("categories") in category_table and rebuilds Filter objects from
 * it. insertCategories replaces every row of one type inside a transaction, and insertCategory
 * flattens a Filter's list fields into comma-separated text. getFilters returns the stored filters
 * for a type and then appends filters that depend on the current state: offline filters when
 * downloads of the matching kind exist, a cover_missing filter when the session reports
 * unrecognized items, and a files filter last. The two update methods add columns to an older
 * table.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.UserSession;
import com.dorlavia.data.model.DownloadContentObject;
import com.dorlavia.data.utils.Filter;

import java.util.ArrayList;

public class CategoryTable {
    public static final String CATEGORY_TABLE                   = "category_table";
    public static final String CATEGORY_ID                      = "category_id";
    public static final String CATEGORY_NAME                    = "category_name";
    public static final String CATEGORY_TYPE                    = "category_type";
    public static final String CATEGORY_ENDPOINT                = "category_endpoint";
    public static final String CATEGORY_FILTER_SORT_BY          = "category_filter_sort_by";
    public static final String CATEGORY_FILTER_ORDER            = "category_filter_order";
    public static final String CATEGORY_GENRES                  = "category_genres";
    public static final String CATEGORY_FRIENDS_IDS             = "category_friendsid";
    public static final String CATEGORY_UNWATCHED_ONLY          = "category_unwatched_only";
    public static final String CATEGORY_CURRENTLY_PLAYING_FIRST = "category_currently_playing_first";
    public static final String CATEGORY_OWN_ONLY                = "category_own_only";
    public static final String CATEGORY_FRIENDS_ONLY            = "category_friends_only";
    public static final String CATEGORY_OFFLINE_ONLY            = "category_offline_only";
    public static final String CATEGORY_TAG_NAME                = "category_tag_name";
    public static final String CATEGORY_CURRENTLY_PLAYING       = "category_currently_playing";
    
    /**
     * The table is created and indexed inside one transaction, so the index statements commit only
     * together with the table.
     */
    public static void createTableRequest(SQLiteDatabase db) {
        db.beginTransaction();
        
        db.execSQL("CREATE TABLE " + CATEGORY_TABLE + " ( " + CATEGORY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + CATEGORY_NAME + " TEXT," + CATEGORY_TYPE + " TEXT," + CATEGORY_ENDPOINT + " TEXT," + CATEGORY_FILTER_SORT_BY + " TEXT," + CATEGORY_FILTER_ORDER + " TEXT," + CATEGORY_GENRES + " TEXT," + CATEGORY_FRIENDS_IDS + " TEXT," + CATEGORY_UNWATCHED_ONLY + " INTEGER," + CATEGORY_CURRENTLY_PLAYING_FIRST + " INTEGER," + CATEGORY_OWN_ONLY + " INTEGER," + CATEGORY_FRIENDS_ONLY + " INTEGER," + CATEGORY_OFFLINE_ONLY + " INTEGER," + CATEGORY_TAG_NAME + " TEXT," + CATEGORY_CURRENTLY_PLAYING + ");");
        
        db.execSQL("CREATE INDEX category_type_index ON " + CATEGORY_TABLE + "(" + CATEGORY_TYPE + ");");
        db.execSQL("CREATE INDEX category_endpoint_index ON " + CATEGORY_TABLE + "(" + CATEGORY_ENDPOINT + ");");
        
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    
    /**
     * setTransactionSuccessful sits in the finally block, so the transaction is ended even when
     * the ALTER throws, for instance because the column already exists. The outer catch then
     * prints the error instead of propagating it, so running this upgrade twice does not crash.
     */
    public static void updateCategoryTag(SQLiteDatabase db){
        try {
            db.beginTransaction();
            try {
                db.execSQL("ALTER TABLE " + CATEGORY_TABLE + " ADD COLUMN " + CATEGORY_TAG_NAME + " TEXT");
            } finally {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Uses the same pattern as updateCategoryTag, adding the currently-playing column.
     */
    public static void updateTVEndpoint(SQLiteDatabase db){
        try {
            db.beginTransaction();
            try {
                db.execSQL("ALTER TABLE " + CATEGORY_TABLE + " ADD COLUMN " + CATEGORY_CURRENTLY_PLAYING + " TEXT");
            } finally {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void deleteAll(SQLiteDatabase db) {
        db.delete(CATEGORY_TABLE, null, null);
    }
    
    /**
     * Deletes rows whose category_type equals the endpoint argument, then inserts the new filters
     * in the same transaction. A reader therefore sees either the old set or the full new set.
     */
    public static void insertCategories(ArrayList<Filter> categories,
            String endpoint, SQLiteDatabase db) {
        if (db != null && db.isOpen()) {
            db.beginTransaction();
            db.delete(CATEGORY_TABLE, CATEGORY_TYPE + " = ?", new String[] { String.valueOf(endpoint) });
            for (Filter filter : categories) {
                insertCategory(filter, db);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }
    
    /**
     * Genre and friend-id lists become comma-joined strings: a genre list of Drama and Comedy is
     * stored as "Drama,Comedy", and a null or empty list is stored as "". The trailing comma added
     * by the loop is cut off by the substring.
     */
    public static void insertCategory(Filter filter, SQLiteDatabase db) {
        if (db != null && db.isOpen()) {
            String genres = "";
            if (filter.getGenres() != null && filter.getGenres().size() > 0) {
                for (int i = 0; i < filter.getGenres().size(); i++) {
                    genres += filter.getGenres().get(i) + ",";
                }
                if (genres.length() > 0)
                    genres = genres.substring(0, genres.length() - 1);
            }
            
            String fromFriendsIDs = "";
            if (filter.getFromFriendsIds() != null && filter.getFromFriendsIds().size() > 0) {
                for (int i = 0; i < filter.getFromFriendsIds().size(); i++) {
                    fromFriendsIDs += filter.getFromFriendsIds().get(i) + ",";
                }
                if (fromFriendsIDs.length() > 0)
                    fromFriendsIDs = fromFriendsIDs.substring(0, fromFriendsIDs.length() - 1);
            }
            
            ContentValues values = new ContentValues();
            values.put(CATEGORY_NAME, filter.getFilterName());
            values.put(CATEGORY_TYPE, filter.getFilterType());
            values.put(CATEGORY_ENDPOINT, filter.getEndpointName());
            values.put(CATEGORY_FILTER_SORT_BY, filter.getFilterSort().getSort());
            values.put(CATEGORY_FILTER_ORDER, filter.getSortOrder());
            values.put(CATEGORY_GENRES, genres);
            values.put(CATEGORY_FRIENDS_IDS, fromFriendsIDs);
            values.put(CATEGORY_UNWATCHED_ONLY, filter.isUnwatchedOnly());
            values.put(CATEGORY_CURRENTLY_PLAYING_FIRST, filter.isCurrentlyPlayingFirst());
            values.put(CATEGORY_OWN_ONLY, filter.isOwnOnly());
            values.put(CATEGORY_FRIENDS_ONLY, filter.isFriendsOnly());
            values.put(CATEGORY_OFFLINE_ONLY, filter.isOfflineOnly());
            values.put(CATEGORY_TAG_NAME, filter.getTagName());
            values.put(CATEGORY_CURRENTLY_PLAYING, filter.isCurrentlyPlaying());
            // Plain insert with an AUTOINCREMENT id, so inserting the same filter twice creates
            // two rows; insertCategories avoids duplicates by deleting first.
            db.insert(CATEGORY_TABLE, null, values);
        }
    }
    
    /**
     * Returns null when the database is unusable, and otherwise the list in this order: stored
     * rows for the type, then download-based filters, then cover_missing, then files. The type
     * comparisons ignore case, so "Movies" also matches.
     */
    public static ArrayList<Filter> getFilters(String type, SQLiteDatabase db, Context context) {
        ArrayList<Filter> filters = null;
        if (db != null && db.isOpen()) {
            filters = new ArrayList<Filter>();
            Cursor cursor = db.query(CATEGORY_TABLE, null, CATEGORY_TYPE + " = ?", new String[] { String.valueOf(type) }, null, null, null);
            
            if (cursor != null) {
                if (cursor.moveToFirst())
                    do {
                        filters.add(new Filter(cursor));
                    }while(cursor.moveToNext());
                
                cursor.close();
            }
            
            if(type.equalsIgnoreCase("movies") || type.equalsIgnoreCase("shows")){
                if (type.equalsIgnoreCase("movies")){
                    // hasAnyVideoType is called with 0 for movies and 1 for shows. An offline
                    // filter is added only when that call reports downloads.
                    if(DownloadContentTable.hasAnyVideoType(db, 0)){
                        filters.add(new Filter(type, type, true, context));
                    }
                }else{
                    if(DownloadContentTable.hasAnyVideoType(db, 1)){
                        filters.add(new Filter(type, type, true, context));
                    }
                }
                
                // The cover_missing filter depends on the session's user info; when that info is
                // not loaded, no cover_missing filter is added.
                if(UserSession.sharedInstance().getUserInfos() != null){
                    if(type.equalsIgnoreCase("movies") && UserSession.sharedInstance().getUserInfos().isHasUnrecognizedMovies()){
                        filters.add(new Filter(type, "cover_missing", false, context));
                    }else if(type.equalsIgnoreCase("shows") && UserSession.sharedInstance().getUserInfos().isHasUnrecognizedEpisodes()){
                        filters.add(new Filter(type, "cover_missing", false, context));
                    }
                }
            }else if(type.equalsIgnoreCase("musics")){
                // Music uses the ordinals of DownloadParentType Album and Playlist, adding an
                // albums filter and a playlists filter independently.
                if(DownloadContentTable.hasAnyVideoType(db, DownloadContentObject.DownloadParentType.Album.ordinal())){
                    filters.add(new Filter("albums" , type, true, context));
                }
                if(DownloadContentTable.hasAnyVideoType(db, DownloadContentObject.DownloadParentType.Playlist.ordinal())){
                    filters.add(new Filter("playlists" , type, true, context));
                }
                if(UserSession.sharedInstance().getUserInfos() != null){
                    if (type.equalsIgnoreCase("musics") && UserSession.sharedInstance().getUserInfos().isHasUnrecognizedTracks()){
                        filters.add(new Filter(type, "cover_missing", false, context));
                    }
                }
            }   
            
            // The files filter is appended for every type, including types matched by none of the
            // branches above.
            filters.add(new Filter("files", type, false, context));
        }
        return filters;
    }
}
