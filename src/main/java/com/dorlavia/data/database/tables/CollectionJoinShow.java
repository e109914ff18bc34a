/*
 * Keeps the links between show ids and collection ids in collection_show_table, and reads one page
 * of a collection's shows by joining those links with tvshow_table. The methods named after movies
 * work on show ids here: deleteMovie drops a show from every collection, and
 * removeMovieFromCollection drops one show-collection pair. insertOrUpdate rewrites a collection's
 * membership by deleting its links and re-adding each show inside one transaction. Except
 * createTableRequest and deleteAll, every method skips the work, or returns null, for a null or
 * closed database.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.model.TVShow;

import java.util.ArrayList;

public class CollectionJoinShow {

    public static final String COLLECTION_SHOW_TABLE = "collection_show_table";
    public static final String MERGED_AT = "merged_at";
    public static final String COLLECTION_ID = "collection_id";
    public static final String COLLECTION_SHOW_ID = "collection_show_id";
    /**
     * Created as a column below, but addMovieToCollection never fills it, so it stays NULL on
     * inserted rows.
     */
    public static final String COLLECTION_ITEM_COUNT = "collection_item_count";

    public static void createTableRequest(SQLiteDatabase database) {
        // There is no primary or unique key, so a repeated show-collection pair becomes a second
        // row. One index covers lookups by collection and the other covers lookups by show.
        database.execSQL("CREATE TABLE " + COLLECTION_SHOW_TABLE + " ( "
                + COLLECTION_ID + " INTEGER FOREIGNKEY REFERENCES " + CollectionTable.COLLECTION_TABLE + " (" + CollectionTable.COLLECTION_ID + ")" + ","
                + COLLECTION_SHOW_ID + " INTEGER" + ","
                + COLLECTION_ITEM_COUNT + " INTEGER"
                + ");");

        database.execSQL("CREATE INDEX collectionshow_id_index ON " + COLLECTION_SHOW_TABLE + "(" + COLLECTION_ID + ");");
        database.execSQL("CREATE INDEX collection_show_id_index ON " + COLLECTION_SHOW_TABLE + "(" + COLLECTION_SHOW_ID + ");");

    }

    public static void deleteAll(SQLiteDatabase writableDatabase) {
        // There is no null or open check here, so the caller must hand in an open database.
        writableDatabase.delete(COLLECTION_SHOW_TABLE, null, null);
    }

    public static void deleteCollection(long collectionId, SQLiteDatabase writableDatabase) {
        if (writableDatabase != null && writableDatabase.isOpen()) {
            writableDatabase.beginTransaction();
            // Zero matching rows is not an error. The id is a long concatenated straight into the
            // clause.
            writableDatabase.delete(COLLECTION_SHOW_TABLE, COLLECTION_ID + " = " + collectionId, null);
            writableDatabase.setTransactionSuccessful();
            writableDatabase.endTransaction();
        }
    }

    public static void deleteMovie(long showId, SQLiteDatabase writableDatabase) {
        if (writableDatabase != null && writableDatabase.isOpen()) {
            writableDatabase.beginTransaction();
            // Matches on the show column, so the show leaves every collection it was linked to.
            writableDatabase.delete(COLLECTION_SHOW_TABLE, COLLECTION_SHOW_ID + " = " + showId, null);
            writableDatabase.setTransactionSuccessful();
            writableDatabase.endTransaction();
        }
    }

    public static void removeMovieFromCollection(long movieId, long collectionId, SQLiteDatabase writableDatabase) {
        if (writableDatabase != null && writableDatabase.isOpen()) {
            writableDatabase.beginTransaction();
            // The parameter named movieId is compared with the show column; both ids must match,
            // and duplicate rows for the pair are all removed.
            writableDatabase.delete(COLLECTION_SHOW_TABLE, COLLECTION_ID + " = " + collectionId + " AND " + COLLECTION_SHOW_ID + " = " + movieId, null);
            writableDatabase.setTransactionSuccessful();
            writableDatabase.endTransaction();
        }
    }

    /**
     * Order matters: deleting the collection's links first and then inserting inside one
     * transaction makes the collection contain exactly the given shows once it commits.
     */
    public static void insertOrUpdate(ArrayList<TVShow> shows, long collectionId, SQLiteDatabase writableDatabase) {
        if (writableDatabase != null && writableDatabase.isOpen()) {
            writableDatabase.beginTransaction();
            // This inner transaction nests in the outer one, so the delete is only committed
            // together with the inserts. An empty list leaves the collection with no shows.
            deleteCollection(collectionId, writableDatabase);
            for (TVShow show : shows) {
                // Each insert joins the outer transaction; a show listed twice is stored twice.
                addMovieToCollection(show.getShowId(), collectionId, writableDatabase);
            }
            writableDatabase.setTransactionSuccessful();
            writableDatabase.endTransaction();
        }
    }

    public static void addMovieToCollection(long showId, long collectionId, SQLiteDatabase writableDatabase) {
        if (writableDatabase != null && writableDatabase.isOpen()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLLECTION_ID, collectionId);
            contentValues.put(COLLECTION_SHOW_ID, showId);
            // A plain insert, so repeated calls for the same pair add more rows instead of
            // replacing one.
            writableDatabase.insert(COLLECTION_SHOW_TABLE, null, contentValues);
        }
    }

    /**
     * page counts from 1: page 2 with pageSize 10 gives LIMIT 10, 10, which returns rows 11 to 20.
     */
    public static ArrayList<TVShow> getShowForCollection(long collectionId, int page, int pageSize, SQLiteDatabase readableDatabase) {
        if (readableDatabase != null && readableDatabase.isOpen()) {
            // Only the starting capacity; a negative pageSize throws IllegalArgumentException
            // here.
            ArrayList<TVShow> shows = new ArrayList<>(pageSize);
            // Links with no matching tvshow_table row drop out of the join, so a page may hold
            // fewer than pageSize shows. Without ORDER BY, the order is not fixed.
            String sql = "SELECT " + COLLECTION_SHOW_TABLE + ".*, "
                    + "tvshow_table.*  FROM " + COLLECTION_SHOW_TABLE
                    + ",tvshow_table"
                    + " WHERE "
                    + COLLECTION_SHOW_TABLE + "." + COLLECTION_SHOW_ID + "=tvshow_table.tvshow_id"
                    + " AND " + COLLECTION_SHOW_TABLE + "." + COLLECTION_ID + "=" + collectionId
                    + " LIMIT " + (page - 1) * pageSize + ", " + pageSize;
            Cursor cursor = readableDatabase.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // TVShow(cursor) reads the current row, which carries the link columns
                        // plus the tvshow_table columns.
                        shows.add(new TVShow(cursor));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            // Empty when nothing matches this page; null only for a null or closed database.
            return shows;
        } else {
            return null;
        }
    }
}
