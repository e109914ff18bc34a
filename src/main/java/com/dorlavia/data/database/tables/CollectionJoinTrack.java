/*
 * Keeps the links between track ids and collection ids in collection_track_table, and reads one
 * page of a collection's tracks by joining those links with track_table. The method names mention
 * movies, but here they act on track ids: deleteMovie removes a track from every collection, and
 * removeMovieFromCollection removes a single pair. insertOrUpdate clears a collection's links and
 * inserts one per given track inside one transaction. Apart from createTableRequest and deleteAll,
 * every method does nothing, or returns null, when the database is null or closed.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.model.Track;

import java.util.ArrayList;

public class CollectionJoinTrack {

    public static final String COLLECTION_TRACK_TABLE = "collection_track_table";
    public static final String MERGED_AT = "merged_at";
    public static final String COLLECTION_ID = "collection_id";
    public static final String COLLECTION_TRACK_ID = "collection_track_id";
    /**
     * A column of the table, but addMovieToCollection does not set it, so inserted rows hold NULL
     * here.
     */
    public static final String COLLECTION_ITEM_COUNT = "collection_item_count";

    public static void createTableRequest(SQLiteDatabase database) {
        // Without a primary or unique key, the same track can be linked to one collection several
        // times. The two indexes back the filters by collection id and by track id.
        database.execSQL("CREATE TABLE " + COLLECTION_TRACK_TABLE + " ( "
                + COLLECTION_ID + " INTEGER FOREIGNKEY REFERENCES " + CollectionTable.COLLECTION_TABLE + " (" + CollectionTable.COLLECTION_ID + ")" + ","
                + COLLECTION_TRACK_ID + " INTEGER" + ","
                + COLLECTION_ITEM_COUNT + " INTEGER"
                + ");");

        database.execSQL("CREATE INDEX collectiontrack_id_index ON " + COLLECTION_TRACK_TABLE + "(" + COLLECTION_ID + ");");
        database.execSQL("CREATE INDEX collection_track_id_index ON " + COLLECTION_TRACK_TABLE + "(" + COLLECTION_TRACK_ID + ");");

    }

    public static void deleteAll(SQLiteDatabase writableDatabase) {
        // This is the one writer that does not guard against a null or closed database, so an open
        // one is required.
        writableDatabase.delete(COLLECTION_TRACK_TABLE, null, null);
    }

    public static void deleteCollection(long collectionId, SQLiteDatabase writableDatabase) {
        if (writableDatabase != null && writableDatabase.isOpen()) {
            writableDatabase.beginTransaction();
            // The long id is inlined into the clause; if nothing matches, nothing is deleted and
            // no error is raised.
            writableDatabase.delete(COLLECTION_TRACK_TABLE, COLLECTION_ID + " = " + collectionId, null);
            writableDatabase.setTransactionSuccessful();
            writableDatabase.endTransaction();
        }
    }

    public static void deleteMovie(long trackId, SQLiteDatabase writableDatabase) {
        if (writableDatabase != null && writableDatabase.isOpen()) {
            writableDatabase.beginTransaction();
            // Filters on the track column only, so the track is unlinked from all collections.
            writableDatabase.delete(COLLECTION_TRACK_TABLE, COLLECTION_TRACK_ID + " = " + trackId, null);
            writableDatabase.setTransactionSuccessful();
            writableDatabase.endTransaction();
        }
    }

    public static void removeMovieFromCollection(long trackId, long collectionId, SQLiteDatabase writableDatabase) {
        if (writableDatabase != null && writableDatabase.isOpen()) {
            writableDatabase.beginTransaction();
            // Requires both ids to match; duplicated rows for the same pair are deleted together.
            writableDatabase.delete(COLLECTION_TRACK_TABLE, COLLECTION_ID + " = " + collectionId + " AND " + COLLECTION_TRACK_ID + " = " + trackId, null);
            writableDatabase.setTransactionSuccessful();
            writableDatabase.endTransaction();
        }
    }

    /**
     * The collection's old links are removed before the new ones are added, all in one
     * transaction, so after commit the collection holds exactly the given tracks.
     */
    public static void insertOrUpdate(ArrayList<Track> tracks, long collectionId, SQLiteDatabase writableDatabase) {
        if (writableDatabase != null && writableDatabase.isOpen()) {
            writableDatabase.beginTransaction();
            // Nested inside the outer transaction, so this delete commits only along with the
            // inserts. With an empty list the collection ends up with no links.
            deleteCollection(collectionId, writableDatabase);
            for (Track track : tracks) {
                // The link uses Track.getId(). A track that appears twice in the list gives two
                // link rows.
                addMovieToCollection(track.getId(), collectionId, writableDatabase);
            }
            writableDatabase.setTransactionSuccessful();
            writableDatabase.endTransaction();
        }
    }

    public static void addMovieToCollection(long trackId, long collectionId, SQLiteDatabase writableDatabase) {
        if (writableDatabase != null && writableDatabase.isOpen()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLLECTION_ID, collectionId);
            contentValues.put(COLLECTION_TRACK_ID, trackId);
            // Not a replace: a second call for the same pair inserts another row.
            writableDatabase.insert(COLLECTION_TRACK_TABLE, null, contentValues);
        }
    }

    /**
     * page starts at 1: page 1 with pageSize 50 gives LIMIT 0, 50, the first 50 joined rows.
     */
    public static ArrayList<Track> getTracksForCollection(long collectionId, int page, int pageSize, SQLiteDatabase readableDatabase) {
        if (readableDatabase != null && readableDatabase.isOpen()) {
            // pageSize sets only the initial capacity; if it is negative, the ArrayList
            // constructor throws IllegalArgumentException.
            ArrayList<Track> tracks = new ArrayList<>(pageSize);
            // The join is inner, so links whose track id is missing from track_table are skipped
            // and a page may come back short. No ORDER BY is given, so the row order is not
            // guaranteed.
            String sql = "SELECT " + COLLECTION_TRACK_TABLE + ".*, "
                    + "track_table.*  FROM " + COLLECTION_TRACK_TABLE
                    + ",track_table"
                    + " WHERE "
                    + COLLECTION_TRACK_TABLE + "." + COLLECTION_TRACK_ID + "=track_table.track_id"
                    + " AND " + COLLECTION_TRACK_TABLE + "." + COLLECTION_ID + "=" + collectionId
                    + " LIMIT " + (page - 1) * pageSize + ", " + pageSize;
            Cursor cursor = readableDatabase.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Track(cursor) reads the current row, which holds the link columns and
                        // all track_table columns.
                        tracks.add(new Track(cursor));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            // No matching rows give an empty list; a null or closed database gives null.
            return tracks;
        } else {
            return null;
        }
    }
}
