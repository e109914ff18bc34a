/*
 * Stores the thumbnail rows of contents in a SQLite table keyed by content id. After
 * createTableRequest has run once, insertOrUpdate replaces one content's rows in a transaction and
 * getThumbnails builds a Thumb from each stored row. deleteAll clears the table for all contents.
 * Every method is static and uses the database the caller passes in.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.model.Thumb;

import java.util.ArrayList;

/**
 * Thumbnails of plain photos and videos and of movie contents, any number per content id.
 */
public class ThumbnailsContentTable {

    public static final String THUMBNAILS_CONTENT_TABLE = "thumbnails_content_table";
    private static final String THUMBNAIL_TYPE = "type";
    private static final String THUMBNAIL_WIDTH = "width";
    private static final String THUMBNAIL_HEIGHT = "height";
    private static final String THUMBNAIL_URI = "uri";
    private static final String CONTENT_ID = "content_id";

    /**
     * Plain CREATE TABLE, so a second call on the same database throws. The content_table
     * reference is enforced only when SQLite foreign keys are switched on.
     */
    public static void createTableRequest(SQLiteDatabase db){
        String sql = "CREATE TABLE " + THUMBNAILS_CONTENT_TABLE + " ( "
                + "thumbnail_content_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + THUMBNAIL_TYPE + " TEXT,"
                + THUMBNAIL_WIDTH + " INTEGER,"
                + THUMBNAIL_HEIGHT + " INTEGER,"
                + THUMBNAIL_URI + " TEXT,"
                + CONTENT_ID + " INTEGER"
                + " REFERENCES content_table (content_id))";

        db.execSQL(sql);
        // The thumbcontent_ prefix is needed because index names share one namespace per database.
        // The content_id index backs the lookup and the delete by owner.
        db.execSQL("CREATE INDEX thumbcontent_owner_id_index" + " ON "+THUMBNAILS_CONTENT_TABLE+"("+CONTENT_ID+");");
        db.execSQL("CREATE INDEX thumbcontent_"+THUMBNAIL_TYPE+"_index" + " ON "+THUMBNAILS_CONTENT_TABLE+"("+THUMBNAIL_TYPE+");");
    }

    /**
     * Deletes every row of every content. The caller must pass an open database, as no check is
     * made here.
     */
    public static void deleteAll(SQLiteDatabase db){
        db.delete(THUMBNAILS_CONTENT_TABLE, null, null);
    }

    /**
     * Returns null when the database is unavailable, and an empty list when the content has no
     * thumbnails.
     */
    public static ArrayList<Thumb> getThumbnails(long ownerId, SQLiteDatabase db){
        if(db ==null ||!db.isOpen()) return null;
        ArrayList<Thumb> thumbnails = new ArrayList<>();
        // Every column comes back, since the projection is null, in no guaranteed order. The owner
        // id, e.g. 7, is bound as "7" and matched numerically through the column's INTEGER
        // affinity.
        Cursor cursor = db.query(THUMBNAILS_CONTENT_TABLE, null, CONTENT_ID+" = ?",
                new String[]{String.valueOf(ownerId)}, null, null, null);
        if(cursor!=null){
            if(cursor.moveToFirst()){
                do{
                    thumbnails.add(new Thumb(cursor, THUMBNAILS_CONTENT_TABLE));
                }while (cursor.moveToNext());
            }
            cursor.close();
        }
        return thumbnails;
    }

    /**
     * Replaces the content's whole thumbnail set in one transaction. An empty list clears it; null
     * leaves it unchanged.
     */
    public static void insertOrUpdate(ArrayList<Thumb> thumbnails, long ownerId, SQLiteDatabase db){
        if(db ==null ||!db.isOpen() || thumbnails == null) return;
        db.beginTransaction();
        try {
            // Without setTransactionSuccessful, endTransaction rolls this delete back together
            // with the inserts, so an exception keeps the previous set.
            db.delete(THUMBNAILS_CONTENT_TABLE, CONTENT_ID+" = ?", new String[]{String.valueOf(ownerId)});
            for (Thumb thumbnail : thumbnails) {
                // A null entry is skipped, so a list [t1, null, t2] stores two rows.
                if (thumbnail == null) continue;
                ContentValues values = new ContentValues();
                values.put(CONTENT_ID, ownerId);
                values.put(THUMBNAIL_TYPE, thumbnail.getType());
                values.put(THUMBNAIL_WIDTH, thumbnail.getWidth());
                values.put(THUMBNAIL_HEIGHT, thumbnail.getHeight());
                values.put(THUMBNAIL_URI, thumbnail.getUri());
                db.insert(THUMBNAILS_CONTENT_TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
