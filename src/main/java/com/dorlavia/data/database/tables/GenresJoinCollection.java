/*
 * Links genres to collections of several kinds in a join table keyed by collection id and
 * collection type, and reads those links back as Genre objects. Saving a collection's genres
 * deletes its links for one type and reinserts them, with each row in its own transaction. Reads
 * choose between the music and movie genre tables by the collection's type, and join on the genre
 * id to pick up the genre title.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.model.Collection;
import com.dorlavia.data.model.Genre;

import java.util.ArrayList;

public class GenresJoinCollection
{


    public static final String GENRES_JOIN_COLLECTION_TABLE = "genres_join_show_table";
    public static final String COLLECTION_ID = "collection_id";
    public static final String GENRE_ID = "genre_id";
    /**
     * collection_type stores the caller's int type, so the same collection id can hold a separate
     * genre list for each type.
     */
    public static final String COLLECTION_TYPE = "collection_type";

    public GenresJoinCollection()
    {
    }

    public static void createTableRequest(final SQLiteDatabase database)
    {
        // No unique constraint is declared, so a repeated genre, collection and type triple is
        // inserted again rather than ignored. The delete-then-insert in the list overload is what
        // keeps links from piling up across calls.
        String genresJoinCollectionTableRequest = "CREATE TABLE " + GENRES_JOIN_COLLECTION_TABLE
                + " ( " +
                COLLECTION_ID + " INTEGER FOREIGNKEY REFERENCES tvshow_table (tvshow_id)," +
                GENRE_ID + " INTEGER," +
                COLLECTION_TYPE + " INTEGER)";


        database.execSQL(genresJoinCollectionTableRequest);
        database.execSQL("CREATE INDEX genrescollection_genre_id_index ON " +
                GENRES_JOIN_COLLECTION_TABLE +
                "(" + GENRE_ID + ");");
        database.execSQL("CREATE INDEX genrescollection_type_index ON " +
                GENRES_JOIN_COLLECTION_TABLE +
                "(" + COLLECTION_TYPE + ");");
    }

    public static void deleteAll(SQLiteDatabase database)
    {
        database.delete(GENRES_JOIN_COLLECTION_TABLE, null, null);
    }

    /**
     * Matches on both collection_id and collection_type.
     */
    public static void deleteCollectionGenres(long collectionId, int collectionType, SQLiteDatabase database)
    {
        if (database != null && database.isOpen())
        {
            database.beginTransaction();
            // The collection id is concatenated into the clause and the type is a bound argument.
            // For id 42 and type 1, the clause is collection_id = 42 AND collection_type = ? with
            // "1" bound, so links of id 42 under other types remain.
            database.delete(GENRES_JOIN_COLLECTION_TABLE, COLLECTION_ID +
                    " = " + collectionId + " AND " + COLLECTION_TYPE + " = ?",
                    new String[]{String.valueOf(collectionType)});
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    /**
     * Adds one link row in its own transaction. The parameter named tvShowId is stored as
     * collection_id.
     */
    public static void insertOrUpdate(long genreId, long tvShowId, int type, SQLiteDatabase
            database)
    {
        if (database != null && database.isOpen())
        {
            ContentValues values = new ContentValues();

            values.put(GENRE_ID, genreId);
            values.put(COLLECTION_ID, tvShowId);
            values.put(COLLECTION_TYPE, type);

            database.beginTransaction();
            database.insertWithOnConflict(GENRES_JOIN_COLLECTION_TABLE, null, values,
                    SQLiteDatabase.CONFLICT_IGNORE);
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    /**
     * A null or empty list returns before the delete, so the current links stay in place instead
     * of being cleared. Otherwise the old links for this id and type are removed and one row per
     * genre is inserted.
     */
    public static void insertOrUpdate(ArrayList<Genre> genres, long collectionId,
                                  int collectionType,
            SQLiteDatabase database)
    {
        if (database != null && database.isOpen())
        {
            if (genres != null && genres.size() > 0)
            {
                deleteCollectionGenres(collectionId, collectionType, database);

                for (int i = 0; i < genres.size(); i++)
                {
                    insertOrUpdate(genres.get(i).getId(), collectionId,
                            collectionType, database);
                }
            }
        }
    }

    /**
     * Returns an empty list when the database is unavailable, but null when the collection or its
     * type is null. Track collections read music genres, and every other type reads movie genres.
     */
    public static ArrayList<Genre> getGenresForCollection(SQLiteDatabase db, Collection collection)
    {
        ArrayList<Genre> result;
        if (db != null && db.isOpen())
        {
            if (collection != null && collection.getCollectionType() != null)
            {
                if (collection.getCollectionType() == Collection.CollectionType.Track)
                {
                    result = getGenresForMusicCollectionId(collection.getId(), db);
                }
                else
                {
                    result = getGenresForVideoCollectionId(collection.getId(), db);
                }
            }
            else
            {
                result = null;
            }
        }
        else
        {
            result = new ArrayList<>();
        }

        return result;
    }

    public static ArrayList<Genre> getGenresForVideoCollectionId(long movieId, SQLiteDatabase db)
    {
        ArrayList<Genre> genres;
        if (db != null && db.isOpen())
        {
            genres = new ArrayList<>();
            // This is an implicit join: each link row for this collection id is paired with the
            // genres_movie_table row whose genres_video_id equals its genre_id. Links to ids
            // missing from that table produce no row.
            String sqlQuery = "SELECT " +
                    GenresJoinCollection.GENRES_JOIN_COLLECTION_TABLE + ".*," +
                    "genres_movie_table.*" +
                    " FROM " + GenresJoinCollection.GENRES_JOIN_COLLECTION_TABLE
                    + ",genres_movie_table"
                    + " WHERE " + GenresJoinCollection.GENRES_JOIN_COLLECTION_TABLE + "."
                    + GenresJoinCollection.GENRE_ID
                    + "=genres_movie_table.genres_video_id"
                    + " AND " +
                    GenresJoinCollection.GENRES_JOIN_COLLECTION_TABLE + "."
                    + GenresJoinCollection.COLLECTION_ID
                    + "=" + movieId;

            Cursor cursor = db.rawQuery(sqlQuery, null);

            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {

                        Genre genre = new Genre();
                        // genre_id comes from the link table column, and the name comes from
                        // genres_video_title in the joined table.
                        genre.setGenreId(cursor.getLong(cursor.getColumnIndex(GENRE_ID)));
                        genre.setName(cursor.getString((cursor.getColumnIndex(
                                "genres_video_title"))));
                        genres.add(genre);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        else
        {
            genres = new ArrayList<Genre>();
        }
        return genres;
    }

    public static ArrayList<Genre> getGenresForMusicCollectionId(long trackId, SQLiteDatabase
            db)
    {
        ArrayList<Genre> genres;
        if (db != null && db.isOpen())
        {
            genres = new ArrayList<>();
            // Same join shape as the video query, but against genres_music_table: it matches
            // genres_music_id and takes the name from genres_music_title.
            String sqlQuery = "SELECT " +
                    GenresJoinCollection.GENRES_JOIN_COLLECTION_TABLE + ".*," +
                    "genres_music_table.*" +
                    " FROM " + GenresJoinCollection.GENRES_JOIN_COLLECTION_TABLE +
                    ",genres_music_table" +
                    " WHERE " +
                    GenresJoinCollection.GENRES_JOIN_COLLECTION_TABLE + "." +
                    GenresJoinCollection.GENRE_ID +
                    "=genres_music_table.genres_music_id" + " AND " +
                    GenresJoinCollection.GENRES_JOIN_COLLECTION_TABLE + "." +
                    GenresJoinCollection.COLLECTION_ID + "=" + trackId;

            Cursor cursor = db.rawQuery(sqlQuery, null);

            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {

                        Genre genre = new Genre();
                        genre.setId(cursor.getLong(cursor.getColumnIndex(GENRE_ID)));
                        genre.setName(cursor.getString(cursor.getColumnIndex(
                                "genres_music_title")));
                        genres.add(genre);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        else
        {
            genres = new ArrayList<>();
        }
        return genres;
    }
}
