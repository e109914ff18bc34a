/*
 * Keeps a link table between movies and movie genres and reads it back as Genre objects named from
 * genres_movie_table. Saving a movie's genres deletes its current links and then inserts one row
 * per genre, each insert in its own transaction. Reads join the links to genres_movie_table on the
 * genre id, either for one movie or across all movies.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.model.Genre;

import java.util.ArrayList;

public class GenresJoinMovie
{

    public static final String GENRES_JOIN_MOVIE_TABLE = "genres_join_movie_table";
    public static final String MOVIE_ID = "movie_id";
    public static final String GENRE_ID = "genre_id";

    public GenresJoinMovie()
    {

    }

    public static void createTableRequest(final SQLiteDatabase database)
    {
        // The table holds only the two ids. With no unique constraint, repeated pairs are kept, so
        // replacing a movie's genres works through deleteMovieGenres.
        String showOptionsTableRequest = "CREATE TABLE " + GENRES_JOIN_MOVIE_TABLE + " ( " +
                GENRE_ID + " INTEGER " +
                "FOREIGNKEY REFERENCES genres_movie_table (genres_video_id)," +
                MOVIE_ID + " INTEGER " +
                "FOREIGNKEY REFERENCES movie_table (movie_id)" +
                ")";

        database.execSQL(showOptionsTableRequest);
    }

    public static void deleteAll(SQLiteDatabase database)
    {
        database.delete(GENRES_JOIN_MOVIE_TABLE, null, null);
    }

    public static void deleteMovieGenres(long movieId, SQLiteDatabase database)
    {
        if (database != null && database.isOpen())
        {
            database.beginTransaction();
            database.delete(GENRES_JOIN_MOVIE_TABLE, MOVIE_ID +
                    " = " + movieId, null);
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    /**
     * A null or empty list leaves the movie's current links untouched, and a non-empty list
     * replaces them. For example, genres {3, 5} for movie 9 leave rows (3, 9) and (5, 9) and
     * remove any other links of movie 9.
     */
    public static void insertOrUpdate(ArrayList<Genre> genres, long movieId,
            SQLiteDatabase database)
    {
        if (database != null && database.isOpen())
        {
            if (genres != null && genres.size() > 0)
            {
                deleteMovieGenres(movieId, database);

                for (int i = 0; i < genres.size(); i++)
                {
                    insertOrUpdate(genres.get(i).getGenreId(), movieId, database);
                }
            }
        }
    }

    /**
     * Adds one link row in its own transaction. CONFLICT_IGNORE has no key to conflict on here.
     */
    public static void insertOrUpdate(long genreId, long movieId, SQLiteDatabase database)
    {
        if (database != null && database.isOpen())
        {
            ContentValues values = new ContentValues();

            values.put(GENRE_ID, genreId);
            values.put(MOVIE_ID, movieId);


            database.beginTransaction();
            database.insertWithOnConflict(GENRES_JOIN_MOVIE_TABLE, null, values,
                    SQLiteDatabase.CONFLICT_IGNORE);
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    /**
     * Returns every link joined to its genre across all movies, so a genre linked to three movies
     * appears three times. Returns an empty list when the database is unavailable or nothing
     * matches.
     */
    public static ArrayList<Genre> getAllGenresForMovie(SQLiteDatabase db)
    {
        ArrayList<Genre> genres;
        if (db != null && db.isOpen())
        {

            genres = new ArrayList<>();
            String sqlQuery = "SELECT " + GENRES_JOIN_MOVIE_TABLE + ".*," +
                    "genres_movie_table.*" +
                    " FROM " + GENRES_JOIN_MOVIE_TABLE + ","
                    + "genres_movie_table"
                    + " WHERE " + GENRES_JOIN_MOVIE_TABLE + "." + GENRE_ID
                    + "=genres_movie_table.genres_video_id";


            Cursor cursor = db.rawQuery(sqlQuery, null);

            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {

                        Genre genre = new Genre();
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
            genres = new ArrayList<>();
        }
        return genres;
    }

    /**
     * Same join, restricted to one movie_id. A movie with no links, or with links only to genre
     * ids missing from genres_movie_table, yields an empty list.
     */
    public static ArrayList<Genre> getGenresForMovie(long movieId, SQLiteDatabase db)
    {
        ArrayList<Genre> genres;
        if (db != null && db.isOpen())
        {
            genres = new ArrayList<>();
            String sqlQuery = "SELECT " + GENRES_JOIN_MOVIE_TABLE + ".*," +
                    "genres_movie_table.*" +
                    " FROM " + GENRES_JOIN_MOVIE_TABLE + ","
                    + "genres_movie_table"
                    + " WHERE " + GENRES_JOIN_MOVIE_TABLE + "." + GENRE_ID
                    + "=genres_movie_table.genres_video_id" + " AND " +
                    GENRES_JOIN_MOVIE_TABLE + "." + MOVIE_ID
                    + "=" + movieId;

            Cursor cursor = db.rawQuery(sqlQuery, null);

            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {

                        Genre genre = new Genre();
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
            genres = new ArrayList<>();
        }
        return genres;
    }
}
