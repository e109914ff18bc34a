/*
 * Links movie ids to content ids in a join table and resolves either side from the other.
 * insertOrUpdate with an array replaces all links for a movie in one transaction. getMovieId and
 * getContentIds read the link rows directly, and getMovie joins them to movie_table to build a
 * Movie from the matching row. Lookups return -1, an empty list or null when the database is null
 * or closed.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.model.Movie;

import java.util.ArrayList;

public class MovieJoinContent {
    public static final String MOVIE_CONTENT_TABLE = "movie_join_content_table";
    public static final String MOVIE_ID = "movie_id";
    public static final String CONTENT_ID = "content_id";

    public static void deleteAll(SQLiteDatabase db) {
        db.delete(MOVIE_CONTENT_TABLE, null, null);
    }
    public static void createTableRequest(SQLiteDatabase db){
        db.execSQL("CREATE TABLE " + MOVIE_CONTENT_TABLE + " ( "
                + CONTENT_ID + " INTEGER FOREIGNKEY REFERENCES content_table (content_id),"
                + MOVIE_ID + " INTEGER FOREIGNKEY REFERENCES movie_table (movie_id)"
                + ")");
        // Both columns are indexed because lookups filter on content id in getMovieId and
        // getMovie, and on movie id in getContentIds and the delete.
        db.execSQL("CREATE INDEX movie_content_contid_index ON "+ MOVIE_CONTENT_TABLE + "(" + CONTENT_ID + ");");
        db.execSQL("CREATE INDEX movie_content_movieid_index ON "+ MOVIE_CONTENT_TABLE + "(" + MOVIE_ID + ");");
    }

    /**
     * Takes a content id and returns one linked movie id, or -1 when there is none or the database
     * is unavailable.
     */
    public static long getMovieId(long mId, SQLiteDatabase db){

        if (null == db || !db.isOpen()) {
            return -1;
        }

        //Filters
        final String selection = CONTENT_ID + "=" + mId;
        final String sortOrder = MOVIE_ID;

        final String limit = "1";

        // sortOrder is passed in the groupBy position, and the limit of 1 keeps only the first
        // group when a content id links to several movies.
        Cursor tempCur = db.query(MOVIE_CONTENT_TABLE, null, selection, null, sortOrder, null, null, limit);
        long movieId = -1;
        if(tempCur!= null && !tempCur.isClosed() && tempCur.moveToFirst()){
            movieId = tempCur.getLong(
                    tempCur.getColumnIndex(MOVIE_ID));

        }
        if (tempCur != null) {
            tempCur.close();
        }
        return movieId;
    }

    public static ArrayList<Long> getContentIds(long mId, SQLiteDatabase db){
        ArrayList<Long> retVal = new ArrayList<>();
        if(db == null || !db.isOpen()){
            return retVal;
        }
        //Filters
        final String selection = MOVIE_ID + "=" + mId;
        final String sortOrder = CONTENT_ID;

        // Grouping by content id collapses duplicate link rows, so content 5 linked twice to the
        // same movie is returned once.
        Cursor tempCur = db.query(MOVIE_CONTENT_TABLE, null, selection, null, sortOrder, null, null);
        if(null != tempCur){

            if(tempCur.moveToFirst()){
                do{

                    retVal.add(tempCur.getLong(
                            tempCur.getColumnIndex(CONTENT_ID)));
                }while(tempCur.moveToNext());
            }
            tempCur.close();
        }

        return retVal;
    }

    /**
     * Returns true whenever the database is open, whatever the inserts returned; the movie's
     * existing links are deleted first so the stored set matches contentID.
     */
    public static boolean insertOrUpdate(long movieId, long[] contentID, SQLiteDatabase db) {
        boolean retVal = false;
        if (null == db || !db.isOpen()) {
            return retVal;
        }

        db.beginTransaction();

        db.delete(MOVIE_CONTENT_TABLE, MOVIE_ID + " = " + movieId, null);

        for(int i = 0; i < contentID.length; i++){
            insertOrUpdate(movieId, contentID[i], db);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        retVal = true;

        return retVal;

    }


    /**
     * Runs without its own transaction, so inside the array form it joins that one; returns the
     * new row id or -1.
     */
    public static long insertOrUpdate(long movieId, long contentId, SQLiteDatabase db) {

        long retVal = -1;
        if (null == db || !db.isOpen()) {
            return retVal;
        }

        ContentValues cv = new ContentValues();
        cv.put(CONTENT_ID, contentId);
        cv.put(MOVIE_ID, movieId);

        retVal = db.insertWithOnConflict(MOVIE_CONTENT_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);

        return retVal;
    }

    public static Movie getMovie(long contentId, SQLiteDatabase db) {
        if(null == db || !db.isOpen()){
            return null;
        }

        Movie retVal = null;

        // Joins the link row for this content id to movie_table and keeps one row through GROUP BY
        // and LIMIT 1, so the loop below runs at most once.
        final String REQUEST_QUERY = "SELECT movie_table.*" +

                " FROM " + MOVIE_CONTENT_TABLE + ", movie_table"
                + " WHERE " + MOVIE_CONTENT_TABLE + "." + MovieJoinContent.MOVIE_ID
                + "=movie_table.movie_id"
                + " AND " + MOVIE_CONTENT_TABLE + "." + CONTENT_ID + " = " + contentId
                + " GROUP BY " + MOVIE_CONTENT_TABLE + "." + CONTENT_ID + " LIMIT 1";

        Cursor tempCur = db.rawQuery(REQUEST_QUERY, null);
        if (null != tempCur) {
            if (tempCur.moveToFirst()) {
                do {
                    retVal = new Movie(tempCur);
                } while (tempCur.moveToNext());
            }
            tempCur.close();
        }


        return retVal;
    }

}
