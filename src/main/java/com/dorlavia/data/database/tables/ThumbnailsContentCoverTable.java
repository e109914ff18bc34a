/*
 * Creates the SQLite table of content cover thumbnails and empties it. No method here reads or
 * writes single rows.
 */
package com.dorlavia.data.database.tables;

import android.database.sqlite.SQLiteDatabase;

/**
 * Cover thumbnails for contents, any number per content id. Only created and emptied here.
 */
public class ThumbnailsContentCoverTable {

    public static final String THUMBNAILS_CONTENT_COVER_TABLE = "thumbnails_content_cover_table";
    private static final String THUMBNAIL_TYPE = "type";
    private static final String THUMBNAIL_WIDTH = "width";
    private static final String THUMBNAIL_HEIGHT = "height";
    private static final String THUMBNAIL_URI = "uri";
    private static final String CONTENT_ID = "content_id";

    /**
     * Must run once on a new database, since the plain CREATE TABLE throws when the table exists.
     * The content_table reference is checked only with SQLite foreign keys enabled.
     */
    public static void createTableRequest(SQLiteDatabase db){
        String sql = "CREATE TABLE " + THUMBNAILS_CONTENT_COVER_TABLE + " ( "
                + "thumbnail_content_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + THUMBNAIL_TYPE + " TEXT,"
                + THUMBNAIL_WIDTH + " INTEGER,"
                + THUMBNAIL_HEIGHT + " INTEGER,"
                + THUMBNAIL_URI + " TEXT,"
                + CONTENT_ID + " INTEGER"
                + " REFERENCES content_table (content_id))";

        db.execSQL(sql);
        // The thumbcontentcover_ prefix keeps these index names apart from the other thumbnail
        // tables' indexes, because SQLite index names are database-wide.
        db.execSQL("CREATE INDEX thumbcontentcover_owner_id_index" + " ON "+THUMBNAILS_CONTENT_COVER_TABLE+"("+CONTENT_ID+");");
        db.execSQL("CREATE INDEX thumbcontentcover_"+THUMBNAIL_TYPE+"_index" + " ON "+THUMBNAILS_CONTENT_COVER_TABLE+"("+THUMBNAIL_TYPE+");");
    }

    /**
     * A null where clause deletes the rows of every content. The database must be open.
     */
    public static void deleteAll(SQLiteDatabase db){
        db.delete(THUMBNAILS_CONTENT_COVER_TABLE, null, null);
    }
}
