/*
 * Manages the genre table shared by movies and TV shows, holding an id, title and count per genre.
 * addGenres upserts rows without clearing the table, and getGenresMovie reads them back ordered by
 * title. GenresJoinShow joins against this table's id and title columns to name a show's genres.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.model.Genre;

import java.util.ArrayList;

public class GenresVideosTable {
    /**
     * Genres table is the table that contains
     * information on Genres used for movies
     * and also tv shows
     *
     */
    public static final String GENRES_VIDEO_TABLE = "genres_movie_table";
    public static final String GENRES_VIDEO_ID = "genres_video_id";
    public static final String GENRES_VIDEO_TITLE = "genres_video_title";
    public static final String GENRES_VIDEO_COUNT = "genres_video_count";
    /**
     * Holds the same table name as GENRES_VIDEO_TABLE, so dropping it in updateGenresMovie drops
     * the live genre table.
     */
    public static final String GENRES_MOVIE_TABLE = "genres_movie_table";
    public static final String GENRES_TVSHOW_TABLE = "genres_tvshow_table";

    public static void deleteAll(SQLiteDatabase db) {
        db.delete(GENRES_VIDEO_TABLE, null, null);
    }
    public static void createTableRequest(SQLiteDatabase db){
        db.execSQL("CREATE TABLE " + GENRES_VIDEO_TABLE + " ( "
                + GENRES_VIDEO_ID + " INTEGER PRIMARY KEY,"
                + GENRES_VIDEO_TITLE + " TEXT,"
                + GENRES_VIDEO_COUNT + " INTEGER"
                + ")");
    }

    /**
     * Drops the genre table and the TV show genre table, then recreates the genre table empty, all
     * in one transaction; db is not checked for null or closed.
     */
    public static void updateGenresMovie(SQLiteDatabase db){
        db.beginTransaction();

        db.execSQL("DROP TABLE IF EXISTS " + GENRES_MOVIE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + GENRES_TVSHOW_TABLE);
        createTableRequest(db);

        db.setTransactionSuccessful();
        db.endTransaction();
    }


    public static void addGenres(ArrayList<Genre> genresList, SQLiteDatabase db){
        if (null == db || !db.isOpen() || null == genresList) {
            return;
        }
        db.beginTransaction();
        for(int i = 0; i < genresList.size(); i++) {

            ContentValues cv = new ContentValues();
            cv.put(GENRES_VIDEO_ID, genresList.get(i).getGenreId());
            cv.put(GENRES_VIDEO_TITLE, genresList.get(i).getName());
            cv.put(GENRES_VIDEO_COUNT, genresList.get(i).getCount());

            // A genre with a name replaces any row with the same id. A genre with a null name is
            // skipped if its id already exists, so an incoming {18, null} keeps a stored {18,
            // Drama}, and it is inserted only when the id is new.
            db.insertWithOnConflict(GENRES_VIDEO_TABLE, null, cv, (genresList.get(i).getName() != null) ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public static ArrayList<Genre> getGenresMovie(SQLiteDatabase db){
        ArrayList<Genre> retVal = new ArrayList<>();
        if(db == null || !db.isOpen()){
            return new ArrayList<>(0);
        }
        final String sortOrder = GENRES_VIDEO_TITLE;
        // Groups by title, so two ids that share a title come back as a single Genre; rows are
        // ordered by title ascending.
        Cursor tempCur = db.query(GENRES_VIDEO_TABLE, null, null, null,sortOrder,null,GenresVideosTable.GENRES_VIDEO_TITLE + " ASC");
        if(null != tempCur){
            if(tempCur.moveToFirst()){
                do{
                    Genre tempGenre = new Genre();
                    tempGenre.setName(tempCur.getString(tempCur.getColumnIndex(GENRES_VIDEO_TITLE)));
                    tempGenre.setCount(tempCur.getInt(tempCur.getColumnIndex(GENRES_VIDEO_COUNT)));
                    tempGenre.setGenreId(tempCur.getInt(tempCur.getColumnIndex(GENRES_VIDEO_ID)));
                    retVal.add(tempGenre);

                }while(tempCur.moveToNext());
            }
            tempCur.close();
        }
        return retVal;
    }
}
