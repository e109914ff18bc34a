/*
 * Stores cast members for movies and TV shows in cast_table, each row tied to either a movie id or
 * a show id. The list writers replace a title's whole cast inside one transaction: they delete the
 * old rows for that id, then insert each person through the single-row writer. Readers query by
 * movie or show id and build CastPeople objects from each row. updateCastEpisode is a schema
 * upgrade that adds the profile-path and show-id columns to an older table.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.model.CastPeople;

import java.util.ArrayList;

public class CastTable {
    public static final String CAST_TABLE = "cast_table";
    public static final String CAST_ID = "cast_id";
    public static final String MOVIE_ID = "movie_id";
    public static final String TVSHOW_ID = "tvshow_id";
    public static final String ORDER = "cast_order";
    public static final String CHARACTER = "character";
    public static final String NAME = "name";
    public static final String PROFILE_PATH = "profile_path";
    
    /**
     * cast_id is a text key built by the insert methods from the title id and the character name,
     * rather than a number.
     */
    public static void createTableRequest(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + CAST_TABLE + " ( " + CAST_ID + " TEXT PRIMARY KEY," + CHARACTER + " TEXT," + ORDER + " INTEGER," + NAME + " TEXT," + MOVIE_ID + " INTEGER FOREIGNKEY REFERENCES movie_table (" + MOVIE_ID + ")," + PROFILE_PATH + " TEXT," + TVSHOW_ID + " INTEGER FOREIGNKEY REFERENCES movie_table (" + MOVIE_ID + "))" );
        
        db.execSQL("CREATE INDEX cast_id_index ON " + CAST_TABLE + "(" + CAST_ID + ");");
        db.execSQL("CREATE INDEX cast_movie_id_index ON " + CAST_TABLE + "(" + MOVIE_ID + ");");
        db.execSQL("CREATE INDEX cast_show_id_index ON " + CAST_TABLE + "(" + TVSHOW_ID + ");");
    }
    
    /**
     * Adds the two columns in one transaction, and rows already in the table get null in both.
     */
    public static void updateCastEpisode(SQLiteDatabase db){
        db.beginTransaction();
        db.execSQL("ALTER TABLE " + CAST_TABLE + " ADD COLUMN " + PROFILE_PATH + " TEXT");
        db.execSQL("ALTER TABLE " + CAST_TABLE + " ADD COLUMN " + TVSHOW_ID + " INTEGER FOREIGNKEY REFERENCES tvshow_table (tvshow_id)");
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public static void deleteAll(SQLiteDatabase db) {
        db.delete(CAST_TABLE, null, null);
    }
    
    /**
     * Returns null when the database is unusable, and an empty list when the movie has no cast
     * rows.
     */
    public static ArrayList<CastPeople> getCastMovie(long movieId, SQLiteDatabase db) {
        ArrayList<CastPeople> people = null;
        if (db != null && db.isOpen()) {
            Cursor cursor = db.query(CAST_TABLE, null, MOVIE_ID + " = " + movieId, null, null, null, null);
            people = new ArrayList<CastPeople>();
            if (cursor != null) {
                if (cursor.moveToFirst())
                    do {
                        people.add(new CastPeople(cursor));
                    }while(cursor.moveToNext());
                
                cursor.close();
            }            
        }
        return people;
    }
    
    public static ArrayList<CastPeople> getCastShow(long tvshowId, SQLiteDatabase db) {
        ArrayList<CastPeople> people = null;
        if (db != null && db.isOpen()) {
            Cursor cursor = db.query(CAST_TABLE, null, TVSHOW_ID + " = " + tvshowId, null, null, null, null);
            people = new ArrayList<CastPeople>();
            if (cursor != null) {
                if (cursor.moveToFirst())
                    do {
                        people.add(new CastPeople(cursor));
                    }while(cursor.moveToNext());
                
                cursor.close();
            }
        }
        return people;
    }
    
    
    /**
     * Returns true only when at least one earlier row for this movie was deleted, so a first-time
     * insert returns false even if people were written. The delete and the inserts commit
     * together.
     */
    public static boolean insertOrUpdateForMovie(ArrayList<CastPeople> people, long movieid,
            SQLiteDatabase db) {
        int nbRow = 0;
        if (db != null && db.isOpen()) {
            db.beginTransaction();
            nbRow = db.delete(CAST_TABLE, MOVIE_ID + " = " + movieid, null);
            for (int i = 0; i < people.size(); i++) {
                insertOrUpdateForMovie(people.get(i), movieid, db);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return nbRow > 0;
    }
    
    /**
     * Does no open check of its own and relies on the caller having done it. The key joins movie
     * id and character, e.g. 42 and "Hero" give "42_Hero". Two entries with the same character in
     * the same movie share a key, and CONFLICT_REPLACE keeps the later one.
     */
    public static long insertOrUpdateForMovie(CastPeople people, long movieId, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(CAST_ID, movieId + "_" + people.getCharacter());
        values.put(MOVIE_ID, movieId);
        values.put(CHARACTER, people.getCharacter());
        values.put(NAME, people.getName());
        values.put(ORDER, people.getOrder());
        values.put(PROFILE_PATH, people.getProfilePath());
        
        return db.insertWithOnConflict(CAST_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
    
    /**
     * Mirrors the movie version but deletes and inserts by tvshow_id. The return value has the
     * same meaning: true only when old rows were removed.
     */
    public static boolean insertOrUpdateForShow(ArrayList<CastPeople> people, long movieid,
            SQLiteDatabase db) {
        int nbRow = 0;
        if (db != null && db.isOpen()) {
            db.beginTransaction();
            nbRow = db.delete(CAST_TABLE, TVSHOW_ID + " = " + movieid, null);
            for (int i = 0; i < people.size(); i++) {
                insertOrUpdateForShow(people.get(i), movieid, db);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return nbRow > 0;
    }
    
    /**
     * Builds the key the same way as the movie writer, from the id and the character name, but
     * stores the id in tvshow_id and leaves movie_id unset.
     */
    public static long insertOrUpdateForShow(CastPeople people, long movieId, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(CAST_ID, movieId + "_" + people.getCharacter());
        values.put(TVSHOW_ID, movieId);
        values.put(CHARACTER, people.getCharacter());
        values.put(NAME, people.getName());
        values.put(ORDER, people.getOrder());
        values.put(PROFILE_PATH, people.getProfilePath());
        
        return db.insertWithOnConflict(CAST_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
