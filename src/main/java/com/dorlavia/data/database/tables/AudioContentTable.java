/*
 * Links audio content ids to track ids in audio_table, and reads audio items back by joining that
 * table with the track, content and album or playlist link tables. Every method except
 * createTableRequest and deleteAll first checks that the database is non-null and open, and
 * returns null or -1 when it is not. Each query is built by concatenating ids into the SQL, run
 * with rawQuery, turned row by row into AudioContent or MediaContent objects, and its cursor is
 * closed before returning. The single-item lookups also attach artist and album objects through
 * ArtistTable and AlbumTable; the list lookups do not.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.model.AudioContent;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.MediaContents;

import java.util.ArrayList;

public class AudioContentTable {
    public static final String AUDIO_TABLE = "audio_table";
    public static final String CONTENT_ID = "content_id";
    public static final String TRACK_ID = "track_id";
    
    /**
     * content_id is the primary key, so each content id maps to at most one track, while one track
     * may be linked from several content ids. Both columns are indexed for the join lookups below.
     */
    public static void createTableRequest(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + AUDIO_TABLE + " ( " + CONTENT_ID + " INTEGER PRIMARY KEY,"
                + TRACK_ID + " INTEGER);");
        db.execSQL("CREATE INDEX audio_content_id_index ON " + AUDIO_TABLE + "(" + CONTENT_ID
                + ");");
        db.execSQL("CREATE INDEX audio_track_id_index ON " + AUDIO_TABLE + "(" + TRACK_ID + ");");
    }
    
    public static void deleteAll(SQLiteDatabase db) {
        db.delete(AUDIO_TABLE, null, null);
    }
    
    /**
     * Returns the raw joined row for one content id, or null when the database is unusable. The
     * caller owns the cursor and must close it. The inner join with track_table means a content id
     * whose track has no track_table row yields an empty cursor rather than null.
     */
    public static Cursor getCursor(long id, SQLiteDatabase db) {
        Cursor cursor = null;
        if (db != null && db.isOpen()) {
            String query = "SELECT " + AUDIO_TABLE + "." + CONTENT_ID + ", " + AUDIO_TABLE + "."
                    + TRACK_ID + ", track_title, track_duration"
                    + ", artist_id, album_id FROM "
                    + AUDIO_TABLE + ", track_table WHERE " + AUDIO_TABLE + "."
                    + TRACK_ID + " = track_table.track_id"
                    + " AND " + AUDIO_TABLE + "." + CONTENT_ID + " = " + id + " limit 1";
            
            cursor = db.rawQuery(query, null);
        }
        return cursor;
    }
    
    /**
     * Because content_id is the primary key, CONFLICT_REPLACE overwrites an existing row for the
     * same content id, so calling this twice with content 7 and tracks 3 then 5 leaves one row, 7
     * to 5. Returns the row id, or -1 when the database is closed or the insert fails.
     */
    public static long insertOrUpdate(long track_id, long content_id, SQLiteDatabase db) {
        long row = -1;
        if (db != null && db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put(TRACK_ID, track_id);
            values.put(CONTENT_ID, content_id);
            row = db.insertWithOnConflict(AUDIO_TABLE, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
        return row;
    }
    
    
    /**
     * Looks up one audio item by content id, or returns null when no joined row exists. All four
     * joins are inner joins, so the track must also appear in track_album_table with a matching
     * album id.
     */
    public static AudioContent getAudioContentWithContentId(long contentId, SQLiteDatabase db) {
        AudioContent result = null;
        if (db != null && db.isOpen()) {
            String query = "SELECT " +
                    "track_table.*," + AUDIO_TABLE + ".*,content_table.*,track_album_table.* " +
                    "FROM track_table," + AUDIO_TABLE + ",content_table,track_album_table " +
                    "WHERE track_table.track_id=" + AUDIO_TABLE + "." + TRACK_ID + " AND " + AUDIO_TABLE + "." + CONTENT_ID + "=content_table.content_id " +
                    "AND track_album_table.album_id=track_table.album_id " +
                    "AND track_album_table.track_id=track_table.track_id " +
                    "AND content_table.content_id=" + contentId + " " +
                    "GROUP BY content_table.content_id" +
                    " ORDER BY track_disc,track_position LIMIT 1";
            
            // With LIMIT 1 the loop body runs at most once. The artist and album are fetched with
            // separate queries after AudioContent has read its columns from the row.
            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    do {
                        result = new AudioContent(cursor, db);
                        result.getTrack().setArtist(
                                ArtistTable.getArtist(result.getTrack().getArtistId(), db, false));
                        result.getTrack().setAlbum(
                                AlbumTable.getAlbum(result.getTrack().getAlbumId(), db));
                    } while (cursor.moveToNext());
                
                cursor.close();
            }
        }
        return result;
    }
    
    
    /**
     * Same join as the content-id lookup, but filtered on the track id. GROUP BY on the track id
     * collapses duplicate link rows into one, and ORDER BY disc then position decides which row
     * LIMIT 1 keeps.
     */
    public static AudioContent getAudioContent(long track_id, SQLiteDatabase db) {
        AudioContent result = null;
        if (db != null && db.isOpen()) {
            String query = "SELECT " +
                    "track_table.*," + AUDIO_TABLE + ".*,content_table.*,track_album_table.* " +
                    "FROM track_table," + AUDIO_TABLE + ",content_table,track_album_table " +
                    "WHERE track_table.track_id=" + AUDIO_TABLE + "." + TRACK_ID + " AND " + AUDIO_TABLE + "." + CONTENT_ID + "=content_table.content_id " +
                    "AND track_album_table.album_id=track_table.album_id " +
                    "AND track_album_table.track_id=track_table.track_id " +
                    "AND track_table.track_id=" + track_id + " " +
                    "GROUP BY track_album_table.track_id" +
                    " ORDER BY track_disc,track_position LIMIT 1";
            
            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    do {
                        result = new AudioContent(cursor, db);
                        result.getTrack().setArtist(
                                ArtistTable.getArtist(result.getTrack().getArtistId(), db, false));
                        result.getTrack().setAlbum(
                                AlbumTable.getAlbum(result.getTrack().getAlbumId(), db));
                    } while (cursor.moveToNext());
                
                cursor.close();
            }
        }
        return result;
    }
    
    /**
     * Lists one album's audio items, ordered by disc and then position within the disc. page is
     * 1-based: page 3 with pageSize 20 gives LIMIT 40, 20, which skips 40 rows and returns the
     * next 20. When page or pageSize is zero or negative, no limit is added and every row is
     * returned.
     */
    public static ArrayList<AudioContent> getAudioContents(long album_id, SQLiteDatabase db,
            int page, int pageSize) {
        ArrayList<AudioContent> result = null;
        if (db != null && db.isOpen()) {
            String limitClause = "";
            
            if (pageSize > 0 && page > 0) {
                limitClause = " LIMIT " + ((page - 1) * pageSize) + ", " + pageSize;
            }
            
            // The list is created only after the open check, so callers get null for an unusable
            // database but an empty list when the album has no matching rows.
            result = new ArrayList<AudioContent>();
            String query = "SELECT " +
                    "track_table.*," + AUDIO_TABLE + ".*,content_table.*,track_album_table.* " +
                    "FROM track_table," + AUDIO_TABLE + ",content_table,track_album_table " +
                    "WHERE track_table.track_id=" + AUDIO_TABLE + "." + TRACK_ID + " AND " + AUDIO_TABLE + "." + CONTENT_ID + "=content_table.content_id " +
                    "AND track_album_table.album_id=track_table.album_id " +
                    "AND track_album_table.track_id=track_table.track_id " +
                    "AND track_table.album_id=" + album_id + " " +
                    "GROUP BY track_album_table.track_id" +
                    " ORDER BY track_disc,track_position" + limitClause;
            
            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    do {
                        // Unlike the single-item lookups, artist and album objects are not
                        // attached here.
                        result.add(new AudioContent(cursor, db));
                    } while (cursor.moveToNext());
                
                cursor.close();
            }
        }
        
        return result;
    }
    
    /**
     * Lists a playlist's audio items with the same paging rule as getAudioContents. When
     * getAlbumAndArtistInfos is true the query also selects album_table and artist_table columns
     * in the same row. Because these are inner joins, a track whose album or artist row is absent
     * is left out of that variant.
     */
    public static ArrayList<AudioContent> getAudioContentsForPlaylist(long playlist_id,
            SQLiteDatabase db, int page, int pageSize, boolean getAlbumAndArtistInfos) {
        ArrayList<AudioContent> result = null;
        if (db != null && db.isOpen()) {
            String limitClause = "";
            
            if (pageSize > 0 && page > 0) {
                limitClause = " LIMIT " + ((page - 1) * pageSize) + ", " + pageSize;
            }
            
            result = new ArrayList<AudioContent>();
            String query;
            if (getAlbumAndArtistInfos) {
                query = "SELECT " +
                        "track_table.*," + AUDIO_TABLE + ".*,content_table.*,track_playlist_table.*,album_table.*,artist_table.* " +
                        "FROM track_table," + AUDIO_TABLE + ",content_table,track_playlist_table,album_table,artist_table " +
                        "WHERE track_table.track_id=" + AUDIO_TABLE + "." + TRACK_ID + " AND " + AUDIO_TABLE + "." + CONTENT_ID + "=content_table.content_id " +
                        "AND track_playlist_table.track_id=track_table.track_id " +
                        "AND track_playlist_table.playlist_id=" + playlist_id + " " +
                        "AND album_table.album_id=track_table.album_id " +
                        "AND artist_table.artist_id=track_table.artist_id " +
                        "GROUP BY " +
                        "track_playlist_table.track_id" +
                        " ORDER BY track_disc,track_position" +
                        limitClause;
            } else {
                query = "SELECT " +
                        "track_table.*," + AUDIO_TABLE + ".*,content_table.*,track_playlist_table.* " +
                        "FROM track_table," + AUDIO_TABLE + ",content_table,track_playlist_table " +
                        "WHERE track_table.track_id=" + AUDIO_TABLE + "." + TRACK_ID + " AND " + AUDIO_TABLE + "." + CONTENT_ID + "=content_table.content_id " +
                        "AND track_playlist_table.track_id=track_table.track_id " +
                        "AND track_playlist_table.playlist_id=" + playlist_id + " " +
                        "GROUP BY track_playlist_table.track_id" +
                        " ORDER BY track_disc,track_position" + limitClause;
            }
            
            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    do {
                        result.add(new AudioContent(cursor, db));
                    } while (cursor.moveToNext());
                
                cursor.close();
            }
            
        }
        
        return result;
    }
    
    /**
     * Returns one page of playlist-like content wrapped in MediaContents. Here the LIMIT clause is
     * always added, so page must be at least 1: page 1 with pageSize 10 gives LIMIT 0, 10.
     */
    public static MediaContents getPlaylists(SQLiteDatabase db, int page, int pageSize,
            boolean downloadedContent) {
        MediaContents result = null;
        if (db != null && db.isOpen()) {
            String limitClause = " LIMIT " + ((page - 1) * pageSize) + ", " + pageSize;
            String query;
            ArrayList<MediaContent> contents = new ArrayList<MediaContent>();
            // Downloaded content is found by matching download_album_id to content_id. Otherwise
            // the content table is filtered on the PlaylistContent type string.
            if (downloadedContent) {
                query = "SELECT " +
                        "download_album_table.*,content_table.* " +
                        "FROM download_album_table,content_table " +
                        "WHERE download_album_table.download_album_id=content_table.content_id " +
                        "GROUP BY content_id" + limitClause;
            } else {
                query = "SELECT " +
                        "content_table.* " +
                        "FROM content_table " +
                        "WHERE content_table.content_type=" + "'PlaylistContent' " +
                        "GROUP BY content_id" + limitClause;
            }
            
            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    do {
                        contents.add(new MediaContent(cursor, db));
                    } while (cursor.moveToNext());
                
                cursor.close();
            }
            // The wrapper is built even when no rows match, so an open database yields
            // MediaContents with an empty list rather than null.
            result = new MediaContents();
            result.setContents(contents);
        }
        
        return result;
    }
}
