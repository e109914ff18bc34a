/*
 * Stores music genres in their own id and title table and reads them back sorted by title.
 * addGenres replaces the whole table in one transaction, and getGenresMusic reads it back,
 * returning an empty list when the database is null or closed.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.model.Genre;

import java.util.ArrayList;

public class GenresMusicTable {
    public static final String GENRES_MUSIC_TABLE = "genres_music_table";
    public static final String GENRES_MUSIC_ID = "genres_music_id";
    public static final String GENRES_MUSIC_TITLE = "genres_music_title";

    public static void deleteAll(SQLiteDatabase db) {
        db.delete(GENRES_MUSIC_TABLE, null, null);
    }
    public static void createTableRequest(SQLiteDatabase db){
        db.execSQL("CREATE TABLE " + GENRES_MUSIC_TABLE + " ( "
                + GENRES_MUSIC_ID + " INTEGER PRIMARY KEY,"
                + GENRES_MUSIC_TITLE + " TEXT"
                + ")");
    }
    /**
     * The delete and the inserts share one transaction, so the table is swapped as a unit; an
     * empty list leaves the current rows in place.
     */
    public static void addGenres(ArrayList<Genre> genresList, SQLiteDatabase db){
        if (null == db || !db.isOpen() || null == genresList) {
            return;
        }
        db.beginTransaction();
        if(genresList.size() > 0){
            db.delete(GENRES_MUSIC_TABLE, null, null);
        }
        for(int i = 0; i < genresList.size(); i++) {
            ContentValues cv = new ContentValues();
            cv.put(GENRES_MUSIC_TITLE, genresList.get(i).getName());
            // The key comes from getId, whereas the video genre code uses getGenreId.
            cv.put(GENRES_MUSIC_ID, genresList.get(i).getId());
            db.insert(GENRES_MUSIC_TABLE, null, cv);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public static ArrayList<Genre> getGenresMusic(SQLiteDatabase db){
        ArrayList<Genre> retVal = new ArrayList<>();
        if(db == null || !db.isOpen()){
            return new ArrayList<Genre>(0);
        }
        final String sortOrder = GENRES_MUSIC_ID;
        // Groups by id so each id yields one row, then sorts by title ascending; the variable
        // named sortOrder is passed in the groupBy position.
        Cursor tempCur = db.query(GENRES_MUSIC_TABLE, null, null, null,sortOrder,null,GENRES_MUSIC_TITLE + " ASC");
        if(null != tempCur){
            if(tempCur.moveToFirst()){
                do{
                    Genre tempGenre = new Genre();
                    tempGenre.setName(tempCur.getString(tempCur.getColumnIndex(GENRES_MUSIC_TITLE)));
                    tempGenre.setId(tempCur.getInt(tempCur.getColumnIndex(GENRES_MUSIC_ID)));
                    retVal.add(tempGenre);

                }while(tempCur.moveToNext());
            }
            tempCur.close();
        }
        return retVal;
    }
}
