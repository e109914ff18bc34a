/*
 * Keeps the links between movie ids and collection ids in collection_movie_table, and reads back
 * one page of a collection's movies by joining those links with movie_table. Writers remove links
 * by collection, by movie or by the exact pair. insertOrUpdate replaces a collection's whole
 * membership by clearing it and re-adding each movie inside one transaction. Every method except
 * createTableRequest and deleteAll does nothing, or returns null, when the database is null or
 * closed. CollectionTable.getCollectionItem sends movie-type reads here.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.model.Movie;

import java.util.ArrayList;

public class CollectionJoinMovie {

    public static final String COLLECTION_MOVIE_TABLE = "collection_movie_table";
    public static final String MERGED_AT = "merged_at";
    public static final String COLLECTION_ID = "collection_id";
    public static final String COLLECTION_MOVIE_ID = "collection_movie_id";
    /**
     * createTableRequest creates this column, but addMovieToCollection never sets it, so inserted
     * link rows leave it NULL.
     */
    public static final String COLLECTION_ITEM_COUNT = "collection_item_count";

    public static void createTableRequest(SQLiteDatabase database) {
        // There is no primary key or unique constraint, so one movie can be linked to the same
        // collection more than once. The two indexes below serve the per-collection and per-movie
        // WHERE clauses used by the deletes and the read.
        database.execSQL("CREATE TABLE " + COLLECTION_MOVIE_TABLE + " ( "
                + COLLECTION_ID + " INTEGER FOREIGNKEY REFERENCES " + CollectionTable.COLLECTION_TABLE + " (" + CollectionTable.COLLECTION_ID + ")" + ","
                + COLLECTION_MOVIE_ID + " INTEGER" + ","
                + COLLECTION_ITEM_COUNT + " INTEGER"
                + ");");

        database.execSQL("CREATE INDEX collectionmovie_id_index ON " + COLLECTION_MOVIE_TABLE + "(" + COLLECTION_ID + ");");
        database.execSQL("CREATE INDEX collection_movie_index ON " + COLLECTION_MOVIE_TABLE + "(" + COLLECTION_MOVIE_ID + ");");

    }

    public static void deleteAll(SQLiteDatabase writableDatabase) {
        // Removes every link row at once. Unlike the other writers it does not check for a null or
        // closed database, so the caller must pass an open one.
        writableDatabase.delete(COLLECTION_MOVIE_TABLE, null, null);
    }

    public static void deleteCollection(long collectionId, SQLiteDatabase writableDatabase) {
        if (writableDatabase != null && writableDatabase.isOpen()) {
            writableDatabase.beginTransaction();
            // The long id is concatenated into the clause as a plain number. Zero matching rows is
            // not an error.
            writableDatabase.delete(COLLECTION_MOVIE_TABLE, COLLECTION_ID + " = " + collectionId, null);
            writableDatabase.setTransactionSuccessful();
            writableDatabase.endTransaction();
        }
    }

    public static void deleteMovie(long movieId, SQLiteDatabase writableDatabase) {
        if (writableDatabase != null && writableDatabase.isOpen()) {
            writableDatabase.beginTransaction();
            // Drops this movie's links from every collection, and leaves the other links of those
            // collections in place.
            writableDatabase.delete(COLLECTION_MOVIE_TABLE, COLLECTION_MOVIE_ID + " = " + movieId, null);
            writableDatabase.setTransactionSuccessful();
            writableDatabase.endTransaction();
        }
    }

    public static void removeMovieFromCollection(long movieId, long collectionId, SQLiteDatabase writableDatabase) {
        if (writableDatabase != null && writableDatabase.isOpen()) {
            writableDatabase.beginTransaction();
            // Both ids must match, so only this movie-collection pair goes; if the pair was linked
            // twice, both rows are deleted.
            writableDatabase.delete(COLLECTION_MOVIE_TABLE, COLLECTION_ID + " = " + collectionId + " AND " + COLLECTION_MOVIE_ID + " = " + movieId, null);
            writableDatabase.setTransactionSuccessful();
            writableDatabase.endTransaction();
        }
    }

    /**
     * Deleting first keeps stale links from surviving, and the outer transaction makes the delete
     * and all inserts commit together, so the collection ends up holding exactly the given movies.
     */
    public static void insertOrUpdate(ArrayList<Movie> movies, long collectionId, SQLiteDatabase writableDatabase) {
        if (writableDatabase != null && writableDatabase.isOpen()) {
            writableDatabase.beginTransaction();
            // deleteCollection begins its own transaction, which SQLiteDatabase nests inside this
            // one, so nothing is committed until the outer endTransaction. An empty list therefore
            // leaves the collection with no links.
            deleteCollection(collectionId, writableDatabase);
            for (Movie movie : movies) {
                // addMovieToCollection opens no transaction, so each insert joins the outer one. A
                // movie listed twice becomes two link rows.
                addMovieToCollection(movie.getMovieId(), collectionId, writableDatabase);
            }
            writableDatabase.setTransactionSuccessful();
            writableDatabase.endTransaction();
        }
    }

    public static void addMovieToCollection(long movieId, long collectionId, SQLiteDatabase writableDatabase) {
        if (writableDatabase != null && writableDatabase.isOpen()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLLECTION_ID, collectionId);
            contentValues.put(COLLECTION_MOVIE_ID, movieId);
            // A plain insert, not a replace: calling it twice for the same pair stores two rows.
            writableDatabase.insert(COLLECTION_MOVIE_TABLE, null, contentValues);
        }
    }

    /**
     * page is 1-based: the offset is (page - 1) * pageSize, so page 3 with pageSize 20 gives LIMIT
     * 40, 20, which returns rows 41 to 60 of the join.
     */
    public static ArrayList<Movie> getMoviesForCollection(long collectionId, int page, int pageSize, SQLiteDatabase readableDatabase) {
        if (readableDatabase != null && readableDatabase.isOpen()) {
            // pageSize only sets the initial capacity; a negative value makes the ArrayList
            // constructor throw IllegalArgumentException.
            ArrayList<Movie> movies = new ArrayList<>(pageSize);
            // The WHERE clause makes this an inner join, so a link whose movie id has no row in
            // movie_table is left out. There is no ORDER BY, so the page order is whatever SQLite
            // returns.
            String sql = "SELECT " + COLLECTION_MOVIE_TABLE + ".*, "
                    + "movie_table.*  FROM " + COLLECTION_MOVIE_TABLE
                    + ",movie_table"
                    + " WHERE "
                    + COLLECTION_MOVIE_TABLE + "." + COLLECTION_MOVIE_ID + "=movie_table.movie_id"
                    + " AND " + COLLECTION_MOVIE_TABLE + "." + COLLECTION_ID + "=" + collectionId
                    + " LIMIT " + (page - 1) * pageSize + ", " + pageSize;
            Cursor cursor = readableDatabase.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Movie(cursor) reads the current row, which holds the link columns and
                        // every movie_table column.
                        movies.add(new Movie(cursor));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            // An empty list means this collection has no movies at this page; null is kept for a
            // null or closed database.
            return movies;
        } else {
            return null;
        }
    }
}
