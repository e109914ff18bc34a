/*
 * Keeps the link table between show ids and genre ids in SQLite and reads it back as Genre
 * objects. Writes go through the list form of insertOrUpdate, which clears a show's links and then
 * inserts one row per genre. Reads join the link rows to the video genres table in
 * GenresVideosTable to fill in each genre's title, so names appear only for genre ids that table
 * already holds. The methods other than deleteAll and createTableRequest return quietly, or with
 * an empty list, when the database is null or closed.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.model.Genre;

import java.util.ArrayList;

public class GenresJoinShow {
    public static final String GENRES_JOIN_SHOW_TABLE = "genres_join_show_table";
    public static final String SHOW_ID = "show_id";
    public static final String GENRE_ID = "genre_id";

    /**
     * Removes every link row with no guard, so db must be non-null and open.
     */
    public static void deleteAll(SQLiteDatabase db) {
        db.delete(GENRES_JOIN_SHOW_TABLE, null, null);
    }
    /**
     * Genre ids refer to the video genres table's id column and show ids refer to tvshow_table.
     */
    public static void createTableRequest(SQLiteDatabase db){
        db.execSQL("CREATE TABLE " + GENRES_JOIN_SHOW_TABLE + " ( "
                + GENRE_ID + " INTEGER FOREIGNKEY REFERENCES " + GenresVideosTable.GENRES_VIDEO_TABLE + " ("+ GenresVideosTable.GENRES_VIDEO_ID + "),"
                + SHOW_ID + " INTEGER FOREIGNKEY REFERENCES tvshow_table (tvshow_id)"
                + ")");
    }
    /**
     * The given id is matched against the show id column, concatenated into the where clause as a
     * number.
     */
    public static void deleteMovieGenres(long movieId, SQLiteDatabase db){
        if (null == db || !db.isOpen()) {
            return;
        }
        db.beginTransaction();
        db.delete(GENRES_JOIN_SHOW_TABLE, SHOW_ID  + " = " + movieId, null);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Adds one link row in its own transaction; with CONFLICT_IGNORE a constraint failure drops
     * the row instead of throwing.
     */
    public static void insertOrUpdate(long genreId, long movieId, SQLiteDatabase db) {
        if (null == db || !db.isOpen()) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put(GENRE_ID, genreId);
        cv.put(SHOW_ID, movieId);
        db.beginTransaction();
        db.insertWithOnConflict(GENRES_JOIN_SHOW_TABLE, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public static void insertOrUpdate(ArrayList<Genre> genreList, long movieId, SQLiteDatabase db){

        // A null list leaves the stored links untouched.
        if (null == db || !db.isOpen() || null == genreList) {
            return;
        }
        // Old links are cleared only for a non-empty list, so an empty list keeps the show's
        // existing genres rather than wiping them.
        if(genreList.size() > 0){
            deleteMovieGenres(movieId, db);
        }

        // Each insert commits through its own transaction, separate from the delete above.
        for(int i = 0; i < genreList.size(); i++){
            insertOrUpdate(genreList.get(i).getGenreId(), movieId, db);
        }
    }



    /**
     * Returns one Genre per link row across all shows, so a genre linked to shows 1 and 2 appears
     * twice; link rows whose genre id has no match in the video genres table are dropped by the
     * join.
     */
    public static ArrayList<Genre> getAllGenresForShow(SQLiteDatabase db){
        if (null == db || !db.isOpen()) {
            return new ArrayList<>();
        }
        ArrayList<Genre> retVal =  new ArrayList<>();

        final String REQUEST_QUERY = "SELECT " + GenresJoinShow.GENRES_JOIN_SHOW_TABLE + ".*,"
                + GenresVideosTable.GENRES_VIDEO_TABLE + ".*"

                + " FROM " + GenresJoinShow.GENRES_JOIN_SHOW_TABLE +"," +
                GenresVideosTable.GENRES_VIDEO_TABLE
                + " WHERE " + GenresJoinShow.GENRES_JOIN_SHOW_TABLE + "." + GenresJoinShow.GENRE_ID
                + "=" + GenresVideosTable.GENRES_VIDEO_TABLE + "." + GenresVideosTable.GENRES_VIDEO_ID;

        Cursor tempCur = db.rawQuery(REQUEST_QUERY, null);
        if (null != tempCur) {
            if (tempCur.moveToFirst()) {
                do {
                    Genre tempEpisode = new Genre();
                    // The id comes from the link table's genre_id column and the name from the
                    // joined title column; both tables are selected with .* so both sets of
                    // columns are on the cursor.
                    tempEpisode.setGenreId(tempCur.getLong(
                            tempCur.getColumnIndex(GenresJoinShow.GENRE_ID)));
                    tempEpisode.setName(tempCur.getString(
                            tempCur.getColumnIndex(GenresVideosTable.GENRES_VIDEO_TITLE)));
                    retVal.add(tempEpisode);
                } while (tempCur.moveToNext());
            }
            tempCur.close();
        }
        return retVal;
    }

    /**
     * Same join as getAllGenresForShow, narrowed to one show id, so a show linked to two genres
     * yields two Genre objects.
     */
    public static ArrayList<Genre> getGenresForShow(long showId, SQLiteDatabase db){
        if (null == db || !db.isOpen()) {
            return new ArrayList<Genre>();
        }
        ArrayList<Genre> retVal =  new ArrayList<>();

        final String REQUEST_QUERY = "SELECT " + GenresJoinShow.GENRES_JOIN_SHOW_TABLE + ".*,"
                + GenresVideosTable.GENRES_VIDEO_TABLE + ".*"

                + " FROM " + GenresJoinShow.GENRES_JOIN_SHOW_TABLE +"," +
                GenresVideosTable.GENRES_VIDEO_TABLE
                + " WHERE " + GenresJoinShow.GENRES_JOIN_SHOW_TABLE + "." + GenresJoinShow.GENRE_ID
                + "=" + GenresVideosTable.GENRES_VIDEO_TABLE + "." + GenresVideosTable.GENRES_VIDEO_ID
                + " AND " + GenresJoinShow.GENRES_JOIN_SHOW_TABLE + "." + GenresJoinShow.SHOW_ID
                + "=" + showId;

        Cursor tempCur = db.rawQuery(REQUEST_QUERY, null);
        if (null != tempCur) {
            if (tempCur.moveToFirst()) {
                do {
                    Genre tempEpisode = new Genre();
                    tempEpisode.setGenreId(tempCur.getLong(
                            tempCur.getColumnIndex(GenresJoinShow.GENRE_ID)));
                    tempEpisode.setName(tempCur.getString(
                            tempCur.getColumnIndex(GenresVideosTable.GENRES_VIDEO_TITLE)));
                    retVal.add(tempEpisode);
                } while (tempCur.moveToNext());
            }
            tempCur.close();
        }
        return retVal;
    }
}
