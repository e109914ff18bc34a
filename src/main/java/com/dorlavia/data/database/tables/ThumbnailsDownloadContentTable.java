/*
 * Holds the thumbnails of contents' downloadable images in a SQLite table. createTableRequest
 * builds the table with its two indexes, and deleteAll empties it for every content. getThumbnails
 * turns one content's rows into Thumb objects, passing the table name along with the cursor. This
 * class writes no single rows.
 */
package com.dorlavia.data.database.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.model.Thumb;

import java.util.ArrayList;

/**
 * Thumbnails of the downloadable image of a content, any number per content id; ImageContent
 * reads them as its download thumbnails.
 */
public class ThumbnailsDownloadContentTable {

    public static final String THUMBNAILS_DOWNLOAD_CONTENT_TABLE = "thumbnails_download_content_table";
    private static final String THUMBNAIL_TYPE = "type";
    private static final String THUMBNAIL_WIDTH = "width";
    private static final String THUMBNAIL_HEIGHT = "height";
    private static final String THUMBNAIL_URI = "uri";
    private static final String CONTENT_ID = "content_id";

    /**
     * Call once on a new database: without IF NOT EXISTS, a repeated call throws. The
     * content_table reference holds only while SQLite foreign keys are enabled.
     */
    public static void createTableRequest(SQLiteDatabase db){
        String sql = "CREATE TABLE " + THUMBNAILS_DOWNLOAD_CONTENT_TABLE + " ( "
                + "thumbnail_content_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + THUMBNAIL_TYPE + " TEXT,"
                + THUMBNAIL_WIDTH + " INTEGER,"
                + THUMBNAIL_HEIGHT + " INTEGER,"
                + THUMBNAIL_URI + " TEXT,"
                + CONTENT_ID + " INTEGER"
                + " REFERENCES content_table (content_id))";

        db.execSQL(sql);
        // The prefix thumbdownloadcontent_ is needed because the whole database shares one set of
        // index names. The content_id index serves getThumbnails.
        db.execSQL("CREATE INDEX thumbdownloadcontent_owner_id_index" + " ON "+THUMBNAILS_DOWNLOAD_CONTENT_TABLE+"("+CONTENT_ID+");");
        db.execSQL("CREATE INDEX thumbdownloadcontent_"+THUMBNAIL_TYPE+"_index" + " ON "+THUMBNAILS_DOWNLOAD_CONTENT_TABLE+"("+THUMBNAIL_TYPE+");");
    }

    /**
     * Deletes every row. The database must be non-null and open, which is not checked here.
     */
    public static void deleteAll(SQLiteDatabase db){
        db.delete(THUMBNAILS_DOWNLOAD_CONTENT_TABLE, null, null);
    }

    /**
     * Returns null when the database is unavailable, and an empty list when the content has no
     * thumbnails.
     */
    public static ArrayList<Thumb> getThumbnails(long ownerId, SQLiteDatabase db){
        if(db ==null ||!db.isOpen()) return null;
        ArrayList<Thumb> thumbnails = new ArrayList<>();
        // The id is bound as text, e.g. 12 as "12", and matches content_id numerically through
        // INTEGER affinity. Rows come back in no set order.
        Cursor cursor = db.query(THUMBNAILS_DOWNLOAD_CONTENT_TABLE, null, CONTENT_ID+" = ?",
                new String[]{String.valueOf(ownerId)}, null, null, null);
        if(cursor!=null){
            if(cursor.moveToFirst()){
                do{
                    thumbnails.add(new Thumb(cursor, THUMBNAILS_DOWNLOAD_CONTENT_TABLE));
                }while (cursor.moveToNext());
            }
            cursor.close();
        }
        return thumbnails;
    }
}
