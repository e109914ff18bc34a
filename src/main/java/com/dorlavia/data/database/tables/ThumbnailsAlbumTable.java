/*
 * Stores album thumbnails in their own table, one row per thumbnail holding its type, size, uri
 * and album id. insertOrUpdate with a list replaces an album's whole set in one transaction, and
 * getThumbnails reads the set back as Thumb objects through getCursor.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.model.Thumb;

import java.util.ArrayList;

public class ThumbnailsAlbumTable {

    public static final String THUMBNAILS_ALBUM_TABLE = "thumbnails_album_table";
    private static final String THUMBNAIL_TYPE = "type";
    private static final String THUMBNAIL_WIDTH = "width";
    private static final String THUMBNAIL_HEIGHT = "height";
    private static final String THUMBNAIL_URI = "uri";
    private static final String ALBUM_ID = "album_id";

    public static void createTableRequest(SQLiteDatabase db){
        // Each row gets its own autoincrement id, so one album can hold any number of thumbnails,
        // including duplicates.
        String sql = "CREATE TABLE " + THUMBNAILS_ALBUM_TABLE + " ( "
                + "thumbnail_content_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + THUMBNAIL_TYPE + " TEXT,"
                + THUMBNAIL_WIDTH + " INTEGER,"
                + THUMBNAIL_HEIGHT + " INTEGER,"
                + THUMBNAIL_URI + " TEXT,"
                + ALBUM_ID + " INTEGER"
                +" FOREIGNKEY REFERENCES album_table (album_id))";

        db.execSQL(sql);
        // Adds indexes on album_id for the per-album reads and deletes, and on type and the row
        // id.
        db.execSQL("CREATE INDEX thumbalbum_content_id_index" + " ON "+THUMBNAILS_ALBUM_TABLE+"("+ALBUM_ID+");");
        db.execSQL("CREATE INDEX thumbalbum_"+THUMBNAIL_TYPE+"_index" + " ON "+THUMBNAILS_ALBUM_TABLE+"("+THUMBNAIL_TYPE+");");
        db.execSQL("CREATE INDEX thumbalbum_id_index" + " ON "+THUMBNAILS_ALBUM_TABLE+"(thumbnail_content_id);");
    }

    public static void deleteAll(SQLiteDatabase db){
        db.delete(THUMBNAILS_ALBUM_TABLE, null, null);
    }

    public static Cursor getCursor(long albumId, SQLiteDatabase db){
        if(db ==null ||!db.isOpen()) return null;
        return  db.query(THUMBNAILS_ALBUM_TABLE, null, ALBUM_ID+" = " + albumId, null, null, null, null);
    }

    /**
     * Returns null when db is null or closed, and an empty list when the album has no thumbnails.
     */
    public static ArrayList<Thumb> getThumbnails(long albumId, SQLiteDatabase db){
        Cursor cursor = getCursor(albumId,db);
        ArrayList<Thumb> thumbnails = null;
        if(cursor!=null){
            thumbnails = new ArrayList<>();
            if(cursor.moveToFirst()){
                do{
                    thumbnails.add(new Thumb(cursor, THUMBNAILS_ALBUM_TABLE));
                }while (cursor.moveToNext());
            }
            cursor.close();
            cursor = null;
        }
        return thumbnails;
    }

    /**
     * Deletes the album's existing rows and then inserts the new ones inside one transaction, so
     * the stored set ends up equal to the list. An empty list clears the album's thumbnails, while
     * a null list leaves them untouched.
     */
    public static void insertOrUpdate(ArrayList<Thumb> thumbnails, long albumId, SQLiteDatabase db){
        if(db ==null ||!db.isOpen() || thumbnails == null) return;
        db.beginTransaction();
        db.delete(THUMBNAILS_ALBUM_TABLE, ALBUM_ID+" = " + albumId, null);
        for(int i =0; i < thumbnails.size(); i++){
            insertOrUpdate(thumbnails.get(i), albumId,db);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Only inserts a new row and never updates one; returns the new row id, or -1 when the insert
     * fails or db is null or closed.
     */
    public static long insertOrUpdate(Thumb thumbnail, long albumId, SQLiteDatabase db){

        long insertedID = -1;

        if(db != null && db.isOpen()) {

            ContentValues values = new ContentValues();
            values.put(ALBUM_ID, albumId);
            values.put(THUMBNAIL_TYPE, thumbnail.getType());
            values.put(THUMBNAIL_WIDTH, thumbnail.getWidth());
            values.put(THUMBNAIL_HEIGHT, thumbnail.getHeight());
            values.put(THUMBNAIL_URI, thumbnail.getUri());

            // Inserting Row
            insertedID = db.insert(THUMBNAILS_ALBUM_TABLE, null, values);
        }
        return insertedID;
    }
}
