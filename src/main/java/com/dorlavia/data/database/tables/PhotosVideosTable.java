/*
 * Keeps one row per media content id in its own SQLite table, holding download URI, duration,
 * dimensions, likes, watch state, last watched time and pause position. Rows are written whole
 * through insertOrUpdate and read back as a raw one-row cursor from getCursor.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.model.MediaContent;

public class PhotosVideosTable {

    public static final String PHOTOS_VIDEOS_TABLE = "photosvideos_table";

    public static final String CONTENT_ID = "content_id";

    public static final String DOWNLOAD_URI = "download_uri";

    public static final String DURATION = "duration";

    public static final String WIDTH = "width";

    public static final String HEIGHT = "height";

    public static final String LIKE_COUNT = "like_count";

    public static final String IS_LIKED = "is_liked";

    public static final String IS_WATCHED = "is_watched";

    public static final String LAST_WATCHED_TIME = "last_watched_time";

    public static final String PAUSED_AT = "paused_at";

    public static void createTableRequest(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + PHOTOS_VIDEOS_TABLE + " ( "

                + CONTENT_ID + " INTEGER PRIMARY KEY,"
                + DOWNLOAD_URI + " TEXT,"
                + DURATION + " INTEGER,"
                + WIDTH + " INTEGER,"
                + HEIGHT + " INTEGER,"
                + LIKE_COUNT + " INTEGER,"
                + IS_LIKED + " BOOLEAN,"
                + IS_WATCHED + " BOOLEAN,"
                + LAST_WATCHED_TIME + " TEXT,"
                + PAUSED_AT + " INTEGER"
                + ");");

        db.execSQL("CREATE INDEX photo_video_content_id_index ON " + PhotosVideosTable.PHOTOS_VIDEOS_TABLE + "(" + CONTENT_ID + ");");
    }

    public static void deleteAll(SQLiteDatabase database) {
        database.delete(PHOTOS_VIDEOS_TABLE, null, null);
    }

    /**
     * Returns a cursor with at most one row, positioned before it, which the caller must close.
     * Returns null when db is missing or closed.
     */
    public static Cursor getCursor(long id, SQLiteDatabase db) {
        if (db == null ||  !db.isOpen()) {
            return null;
        }

        return db.query(PHOTOS_VIDEOS_TABLE, null, CONTENT_ID + " = " + id, null, null, null, null, "1");
    }

    /**
     * REPLACE on content_id overwrites the whole row. download_uri is only put when a download
     * object exists, so a replaced row without one stores NULL there instead of keeping the old
     * URI. Returns the row id from insertWithOnConflict, which is -1 on failure or when db is
     * unavailable.
     */
    public static long insertOrUpdate(MediaContent mediaContent, SQLiteDatabase db) {
        long rowInserted = -1;

        if (db == null ||  !db.isOpen()) {
            return rowInserted;
        }

        ContentValues cv = new ContentValues();

        cv.put(CONTENT_ID, mediaContent.getId());

        if (mediaContent.getDownloadObject() != null) {
            cv.put(DOWNLOAD_URI, mediaContent.getDownloadObject().getUri());
        }

        cv.put(DURATION, mediaContent.getDuration());
        cv.put(WIDTH, mediaContent.getWidth());
        cv.put(HEIGHT, mediaContent.getHeight());
        cv.put(PAUSED_AT, mediaContent.getPausedAt());
        cv.put(LIKE_COUNT, mediaContent.getLikeCount());
        cv.put(IS_LIKED, mediaContent.isLiked());
        cv.put(IS_WATCHED, mediaContent.isWatched());
        cv.put(LAST_WATCHED_TIME, mediaContent.getLastWatchedTime());

        rowInserted = db.insertWithOnConflict(PHOTOS_VIDEOS_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);

        return rowInserted;
    }
}
