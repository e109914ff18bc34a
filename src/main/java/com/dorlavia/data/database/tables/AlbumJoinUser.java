/*
 * Keeps a link table that ties each album id to the user ids that own it. joinAlbumUser replaces
 * an album's whole set of links in one transaction: it deletes that album's rows, then inserts one
 * row per user with a generated row id. AlbumTable.insertOrUpdate calls it for each album it
 * stores, and the album and artist list queries join through this table to filter by owner.
 */
package com.dorlavia.data.database.tables;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class AlbumJoinUser {
    /**
     * Table properties
     */
    public static final String ALBUM_USER_TABLE = "album_user_table";
    public static final String ALBUM_USER_ID = "album_user_id";
    public static final String USER_ID = "user_id";
    public static final String ALBUM_ID = "album_id";

    /**
     * Request to create table
     *
     * @param db
     */
    public static void createTableRequest(SQLiteDatabase db) {
        String req;

        req = "CREATE TABLE " + ALBUM_USER_TABLE + " ( "
                + ALBUM_USER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + USER_ID + " INTEGER FOREIGNKEY REFERENCES "
                + "user_music_table (user_tv_id)" + ","
                + ALBUM_ID + " INTEGER FOREIGNKEY REFERENCES " + ALBUM_ID + " (" + AlbumTable.ALBUM_TABLE + ")"
                + ");";
        db.execSQL(req);
    }

    /**
     * Delete all records
     *
     * @param db
     */
    public static void deleteAll(SQLiteDatabase db) {
        db.delete(ALBUM_USER_TABLE, null, null);
    }

    /**
     * Rewrites the links for one album and does nothing when the db is null or closed or users is
     * null. An empty array leaves the album with no links after the delete. Example: albumId 7
     * with users {3, 5} leaves rows (generated id, 3, 7) and (generated id, 5, 7), in column order
     * album_user_id, user_id, album_id.
     */
    public static void joinAlbumUser(long albumId, long[] users, SQLiteDatabase db) {

        if (db == null || !db.isOpen() || users == null) {
            return;
        }

        db.beginTransaction();

        // Clearing first makes the call a full replace, so owners missing from the new array lose
        // their link.
        db.execSQL("DELETE FROM " + ALBUM_USER_TABLE + " WHERE " + ALBUM_ID + "=" + albumId);

        SQLiteStatement stmt = db.compileStatement("INSERT OR REPLACE INTO " + ALBUM_USER_TABLE + " VALUES (?,?,?);");
        for (int i = 0; i < users.length; i++) {
            stmt.clearBindings();

            // first column stays null so the row id is generated
            stmt.bindLong(2, users[i]);
            stmt.bindLong(3, albumId);

            stmt.execute();
        }


        stmt.close();
        db.setTransactionSuccessful();
        db.endTransaction();

    }
}
