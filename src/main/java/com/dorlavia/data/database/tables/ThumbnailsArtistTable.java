/*
 * Stores and reads the thumbnails of artists in their own SQLite table. createTableRequest must
 * run once on a new database before any other method. insertOrUpdate swaps an artist's whole set
 * of rows, getThumbnails reads them back as Thumb objects, and deleteAll empties the table for
 * every artist. All methods are static and use the database the caller passes in.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.model.Thumb;

import java.util.ArrayList;

/**
 * Thumbnails (images) for artists, any number per artist id, each row with its own autoincrement
 * key.
 */
public class ThumbnailsArtistTable {

    public static final String THUMBNAILS_ARTIST_TABLE = "thumbnails_artist_table";
    private static final String THUMBNAIL_TYPE = "type";
    private static final String THUMBNAIL_WIDTH = "width";
    private static final String THUMBNAIL_HEIGHT = "height";
    private static final String THUMBNAIL_URI = "uri";
    private static final String ARTIST_ID = "artist_id";

    /**
     * Call once per database: the plain CREATE TABLE throws from execSQL if the table already
     * exists. SQLite checks the artist_table reference only when foreign key enforcement is
     * switched on for the connection.
     */
    public static void createTableRequest(SQLiteDatabase db){
        String sql = "CREATE TABLE " + THUMBNAILS_ARTIST_TABLE + " ( "
                + "thumbnail_content_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + THUMBNAIL_TYPE + " TEXT,"
                + THUMBNAIL_WIDTH + " INTEGER,"
                + THUMBNAIL_HEIGHT + " INTEGER,"
                + THUMBNAIL_URI + " TEXT,"
                + ARTIST_ID + " INTEGER"
                + " REFERENCES artist_table (artist_id))";

        db.execSQL(sql);
        // Index names share one namespace in an SQLite database, hence the thumbartist_ prefix.
        // The artist_id index serves the per-artist query and delete below. The second call builds
        // the name thumbartist_type_index.
        db.execSQL("CREATE INDEX thumbartist_owner_id_index" + " ON "+THUMBNAILS_ARTIST_TABLE+"("+ARTIST_ID+");");
        db.execSQL("CREATE INDEX thumbartist_"+THUMBNAIL_TYPE+"_index" + " ON "+THUMBNAILS_ARTIST_TABLE+"("+THUMBNAIL_TYPE+");");
    }

    /**
     * A null where clause removes every row. The caller must pass a non-null, open database, since
     * this method skips the checks the others make.
     */
    public static void deleteAll(SQLiteDatabase db){
        db.delete(THUMBNAILS_ARTIST_TABLE, null, null);
    }

    /**
     * Returns null when the database is unavailable, and an empty list when the artist has no
     * thumbnails.
     */
    public static ArrayList<Thumb> getThumbnails(long ownerId, SQLiteDatabase db){
        if(db ==null ||!db.isOpen()) return null;
        ArrayList<Thumb> thumbnails = new ArrayList<>();
        // The null projection returns every column, including the key and artist_id. With no ORDER
        // BY, the row order is not fixed. The id is bound as text, e.g. 42 as "42", and the
        // INTEGER affinity of artist_id makes it compare as a number.
        Cursor cursor = db.query(THUMBNAILS_ARTIST_TABLE, null, ARTIST_ID+" = ?",
                new String[]{String.valueOf(ownerId)}, null, null, null);
        if(cursor!=null){
            if(cursor.moveToFirst()){
                do{
                    thumbnails.add(new Thumb(cursor, THUMBNAILS_ARTIST_TABLE));
                }while (cursor.moveToNext());
            }
            cursor.close();
        }
        return thumbnails;
    }

    /**
     * Replaces the artist's whole thumbnail set in one transaction. An empty list clears it; null
     * leaves it unchanged.
     */
    public static void insertOrUpdate(ArrayList<Thumb> thumbnails, long ownerId, SQLiteDatabase db){
        if(db ==null ||!db.isOpen() || thumbnails == null) return;
        db.beginTransaction();
        try {
            // The delete and the inserts share one transaction, and endTransaction commits only
            // after setTransactionSuccessful. An exception part way through therefore rolls back
            // to the previous set instead of leaving it half written.
            db.delete(THUMBNAILS_ARTIST_TABLE, ARTIST_ID+" = ?", new String[]{String.valueOf(ownerId)});
            for (Thumb thumbnail : thumbnails) {
                // A null entry is dropped, so [t1, null, t2] stores two rows.
                if (thumbnail == null) continue;
                ContentValues values = new ContentValues();
                values.put(ARTIST_ID, ownerId);
                values.put(THUMBNAIL_TYPE, thumbnail.getType());
                values.put(THUMBNAIL_WIDTH, thumbnail.getWidth());
                values.put(THUMBNAIL_HEIGHT, thumbnail.getHeight());
                values.put(THUMBNAIL_URI, thumbnail.getUri());
                db.insert(THUMBNAILS_ARTIST_TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
