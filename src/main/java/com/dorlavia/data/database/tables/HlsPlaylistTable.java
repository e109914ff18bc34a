/*
 * Stores the HLS playlist variants of each content item, one row per profile with its width,
 * height and URI. insertOrUpdate with a list replaces every row for a content id in one
 * transaction. getHlsPlaylist reads the rows back through getCursor and builds each HlsPlaylist
 * from the current cursor row. The index on content id serves both the lookup and the delete.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.model.HlsPlaylist;

import java.util.ArrayList;

public class HlsPlaylistTable {
    public static final String HLS_PLAYLIST_TABLE = "hls_playlist_table";
    public static final String HLS_PLAYLIST_ID = "hls_playlist_id";
    public static final String HLS_PLAYLIST_PROFILE_NAME = "profile_name";
    public static final String HLS_PLAYLIST_WIDTH = "width";
    public static final String HLS_PLAYLIST_HEIGHT = "height";
    public static final String HLS_PLAYLIST_URI = "uri";
    public static final String CONTENT_ID = "content_id";

    public static void deleteAll(SQLiteDatabase db) {
        db.delete(HLS_PLAYLIST_TABLE, null, null);
    }
    /**
     * The profile column is typed INTEGER and is filled from the playlist's type value.
     */
    public static void createTableRequest(SQLiteDatabase db){
        db.execSQL("CREATE TABLE " + HLS_PLAYLIST_TABLE + " ( "
                + HLS_PLAYLIST_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + HLS_PLAYLIST_PROFILE_NAME + " INTEGER,"
                + HLS_PLAYLIST_WIDTH + " INTEGER,"
                + HLS_PLAYLIST_HEIGHT + " INTEGER,"
                + HLS_PLAYLIST_URI + " TEXT,"
                + CONTENT_ID + " INTEGER FOREIGNKEY REFERENCES content_table (content_id)"
                + ")");

        db.execSQL("CREATE INDEX hls_content_id_index ON "+ HLS_PLAYLIST_TABLE + "(" + CONTENT_ID + ");");
        db.execSQL("CREATE INDEX hls_type_index ON "+ HLS_PLAYLIST_TABLE + "(" + HLS_PLAYLIST_PROFILE_NAME + ");");
        db.execSQL("CREATE INDEX hls_id_index ON "+ HLS_PLAYLIST_TABLE + "(" + HLS_PLAYLIST_ID + ");");
    }

    /**
     * Returns null when the database is null or closed; otherwise the caller owns the cursor and
     * must close it.
     */
    public static Cursor getCursor(long mContentId, SQLiteDatabase db) {
        if (null == db || !db.isOpen()) {
            return null;
        }

        //Filters
        final String selection = CONTENT_ID + " = " + mContentId;
        return db.query(HLS_PLAYLIST_TABLE, null, selection, null, null, null, null);
    }

    /**
     * Returns null when no cursor could be had but an empty list when the content has no rows, so
     * callers must handle both.
     */
    public static ArrayList<HlsPlaylist> getHlsPlaylist(long mContentId, SQLiteDatabase db){
        Cursor tempCur = getCursor(mContentId, db);
        ArrayList<HlsPlaylist> retVal = null;

        if(null != tempCur){

            retVal = new ArrayList<>();

            if(tempCur.moveToFirst()){
                do{
                    HlsPlaylist tempPlaylist = new HlsPlaylist(tempCur);
                    retVal.add(tempPlaylist);
                }while(tempCur.moveToNext());
            }
            tempCur.close();
        }
        return retVal;
    }

    public static void insertOrUpdate(ArrayList<HlsPlaylist> playlists, long contentId, SQLiteDatabase db){
        if (null == db || !db.isOpen()) {
            return;
        }
        db.beginTransaction();

        // Clearing the content's old rows first means the stored set ends up equal to the given
        // list instead of growing with each call.
        db.delete(HLS_PLAYLIST_TABLE, CONTENT_ID + " = " + contentId, null);

        for(int i = 0; i < playlists.size(); i++){
            insertOrUpdate(playlists.get(i), contentId, db);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Opens no transaction of its own, so when called from the list form it runs inside that one.
     * The id column is left out so SQLite assigns it, and the new row id or -1 is returned.
     */
    public static long insertOrUpdate(HlsPlaylist playlist, long contentId, SQLiteDatabase db) {

        if (null == db || !db.isOpen()) {
            return -1;
        }

        ContentValues cv = new ContentValues();

        cv.put(CONTENT_ID, contentId);
        cv.put(HLS_PLAYLIST_PROFILE_NAME, playlist.getType());
        cv.put(HLS_PLAYLIST_WIDTH, playlist.getWidth());
        cv.put(HLS_PLAYLIST_HEIGHT, playlist.getHeight());
        cv.put(HLS_PLAYLIST_URI, playlist.getUri());

        return db.insertWithOnConflict(HLS_PLAYLIST_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }


}
