/*
 * Stores each movie's crew people in crew_table and reads them back by movie id. The list
 * insertOrUpdate replaces a movie's whole crew in one transaction. It deletes the movie's rows,
 * then inserts each person through the single-row overload, which builds a text key from movie id,
 * name and job and replaces any row already holding that key.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.model.CrewPeople;

import java.util.ArrayList;

public class CrewTable {
    public static final String CREW_TABLE = "crew_table";

    public static final String CREW_ID = "crew_id";
    public static final String JOB = "job";
    public static final String NAME = "name";
    public static final String MOVIE_ID = "movie_id";
    public static final String DEPARTMENT = "department";

    public static void createTableRequest(SQLiteDatabase database) {
        String sql = "CREATE TABLE " + CREW_TABLE + " ( "
                + CREW_ID + " TEXT PRIMARY KEY" + ","
                + DEPARTMENT + " TEXT" + ","
                + JOB + " TEXT" + ","
                + NAME + " TEXT" + ","
                + MOVIE_ID + " INTEGER FOREIGNKEY REFERENCES "
                + "movie_table (movie_id))";
        database.execSQL(sql);

        database.execSQL("CREATE INDEX crew_id_index ON " + CREW_TABLE + "(" + CREW_ID + ");");
        database.execSQL("CREATE INDEX crew_movie_id_index ON " + CREW_TABLE + "(" + MOVIE_ID + ");");
    }


    /**
     * There is no null or open check here, so the caller must pass an open database.
     */
    public static void deleteAll(SQLiteDatabase writableDatabase) {
        writableDatabase.delete(CREW_TABLE, null, null);
    }

    public static ArrayList<CrewPeople> getCrew(long movieId, SQLiteDatabase readableDatabase) {
        if (readableDatabase != null && readableDatabase.isOpen()) {
            ArrayList<CrewPeople> crews = new ArrayList<>();

            Cursor cursor = readableDatabase.query(CREW_TABLE, null, MOVIE_ID + " = " + movieId, null, null, null, null);
            // The null check on cursor comes first, so moveToFirst only runs on a real cursor;
            // close is handled separately below.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    crews.add(new CrewPeople(cursor));
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }

            // An empty list means the movie has no crew stored; null only comes back for a null or
            // closed database.
            return crews;
        }
        return null;
    }


    public static boolean insertOrUpdate(ArrayList<CrewPeople> peoples, long movieId, SQLiteDatabase database) {
        int deleted = 0;
        if (database != null && database.isOpen()) {
            database.beginTransaction();
            // deleted counts the movie's crew rows from before the replacement, and the boolean
            // result reflects only that count. true means crew was already stored, not that the
            // inserts succeeded.
            deleted = database.delete(CREW_TABLE, MOVIE_ID + " = " + movieId, null);
            // peoples must be non-null. Each insert joins this transaction.
            for (int i = 0; i < peoples.size(); i++) {
                insertOrUpdate(peoples.get(i), movieId, database);
            }
            database.setTransactionSuccessful();
            database.endTransaction();
        }
        return deleted > 0;
    }

    public static long insertOrUpdate(CrewPeople people, long movieId, SQLiteDatabase database) {
        ContentValues contentValues = new ContentValues();
        // For example, movie 42 with name N and job Director gives the key 42_N_Director. Two
        // entries with the same name and job for one movie share a key, so the later one replaces
        // the earlier. A null name or job shows up as the text null.
        contentValues.put(CREW_ID, movieId + "_" + people.getName() + "_" + people.getJob());
        contentValues.put(MOVIE_ID, movieId);
        contentValues.put(JOB, people.getJob());
        contentValues.put(NAME, people.getName());
        contentValues.put(DEPARTMENT, people.getDepartment());
        // Returns the new row id, or -1 if the insert fails. The database is not checked for null
        // or closed here, unlike the list overload.
        return database.insertWithOnConflict(CREW_TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
