/*
 * Stores and reads per-track download records for playlists in one SQLite table, with one row per
 * playlist and content pair. createTableRequest must run before the other methods.
 * insertPlaylistToDownload writes rows and setTrackDownloaded moves them to the finished state 8.
 * The getters derive per-track states, finished track lists, an overall playlist state and
 * identifiers from those rows. Every getter returns null or -1 when the database passed in is null
 * or closed, and deletePlaylist and deleteAll remove rows.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.download.DownloadHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadPlaylistTable {

    public static final String DOWNLOAD_PLAYLIST_CONTENT_ID = "download_album_content_id";
    public static final String DOWNLOAD_PLAYLIST_ID = "download_album_id";
    public static final String DOWNLOAD_CONTENT_ID = "download_content_id";
    public static final String DOWNLOAD_TRACK_ID = "download_track_id";
    public static final String DOWNLOAD_ID = "download_id";
    public static final String DOWNLOAD_STATE = "download_state";
    public static final String DOWNLOAD_PLAYLIST_TABLE = "download_album_table";

    public static void createTableRequest(final SQLiteDatabase database) {
        // The text primary key is built from the playlist and content ids, so each pair has at
        // most one row; the download id column refers to download_content_id of the download
        // content table.
        String CreateDownloadAlbumViewTableRequest = "CREATE TABLE " + DOWNLOAD_PLAYLIST_TABLE + " ( " + DOWNLOAD_PLAYLIST_CONTENT_ID + " TEXT PRIMARY KEY," + DOWNLOAD_PLAYLIST_ID + " INTEGER FOREIGNKEY REFERENCES content_table (content_id)," + DOWNLOAD_CONTENT_ID + " INTEGER FOREIGNKEY REFERENCES content_table"
                + " (content_id)," + DOWNLOAD_TRACK_ID + " INTEGER FOREIGNKEY REFERENCES track_table (track_id)," + DOWNLOAD_ID + " INTEGER FOREIGNKEY REFERENCES " + DownloadTrackTable.DOWNLOAD_TRACK_TABLE + " (" + DownloadTrackTable.DOWNLOAD_CONTENT_ID + ")," + DOWNLOAD_STATE + " INTEGER " + ");";

        database.execSQL(CreateDownloadAlbumViewTableRequest);
    }

    public static void deleteAll(final SQLiteDatabase database) {
        database.delete(DOWNLOAD_PLAYLIST_TABLE, null, null);
    }

    public static void insertPlaylistToDownload(SQLiteDatabase database, long playlistId, long contentId, long trackId, long downloadId, int downloadState) {

        // The handle is checked first, so on a null or closed database the write is silently
        // skipped.
        if (database == null || !database.isOpen()) return;

        ContentValues values = new ContentValues();
        // Gives a composite key such as "12_345" for playlist 12 and content 345; with
        // CONFLICT_REPLACE a second insert for the same pair overwrites the earlier row, including
        // its state.
        values.put(DOWNLOAD_PLAYLIST_CONTENT_ID, playlistId + "_" + contentId);
        values.put(DOWNLOAD_PLAYLIST_ID, playlistId);
        values.put(DOWNLOAD_CONTENT_ID, contentId);
        values.put(DOWNLOAD_TRACK_ID, trackId);
        values.put(DOWNLOAD_ID, downloadId);
        values.put(DOWNLOAD_STATE, downloadState);

        database.insertWithOnConflict(DOWNLOAD_PLAYLIST_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // State 8 marks a finished download
    public static void setTrackDownloaded(SQLiteDatabase database, long playlistId, long downloadId) {

        if (database == null || !database.isOpen()) return;

        ContentValues values = new ContentValues();
        values.put(DOWNLOAD_STATE, 8);

        // Matches on both the download id and the playlist, so the same download in another
        // playlist keeps its state; nothing changes when no row matches.
        database.update(DOWNLOAD_PLAYLIST_TABLE, values, DOWNLOAD_ID + "=" + downloadId + " AND " + DOWNLOAD_PLAYLIST_ID + "=" + playlistId, null);
    }

    public static HashMap<Long, DownloadHelper.DownloadState> getTrackStateForPlaylist(SQLiteDatabase database, long playlistId) {

        if (database == null || !database.isOpen()) return null;

        // Grouping by track id gives one entry per track even when several rows share it, and
        // SQLite then takes the state from one of those rows.
        Cursor cursor = database.query(DOWNLOAD_PLAYLIST_TABLE, new String[]{DOWNLOAD_TRACK_ID, DOWNLOAD_STATE}, DOWNLOAD_PLAYLIST_ID + "=" + playlistId, null, DOWNLOAD_TRACK_ID, null, DOWNLOAD_TRACK_ID);
        HashMap<Long, DownloadHelper.DownloadState> stateMap = new HashMap<>();

        if (cursor != null) {

            if (cursor.moveToFirst()) {

                do {
                    long trackId = cursor.getLong(cursor.getColumnIndex(DOWNLOAD_TRACK_ID));
                    int downloadedState = cursor.getInt(cursor.getColumnIndex(DOWNLOAD_STATE));

                    // State 8 becomes Downloaded, any other positive value becomes Downloading,
                    // and zero or a negative value stays Unknown; for example, 3 maps to
                    // Downloading.
                    DownloadHelper.DownloadState state = DownloadHelper.DownloadState.Unknown;

                    if (downloadedState == 8)
                        state = DownloadHelper.DownloadState.Downloaded;
                    else if (downloadedState > 0)
                        state = DownloadHelper.DownloadState.Downloading;

                    stateMap.put(trackId, state);

                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        // The map is empty when the playlist has no rows; null is returned only for an unusable
        // database.
        return stateMap;
    }

    public static ArrayList<Long> getDownloadedTracks(SQLiteDatabase database, long playlistId) {

        if (database == null || !database.isOpen()) return null;

        // Selects only rows already at state 8 and returns each track id once, in ascending order.
        Cursor cursor = database.query(DOWNLOAD_PLAYLIST_TABLE, new String[]{DOWNLOAD_TRACK_ID}, DOWNLOAD_PLAYLIST_ID + "=" + playlistId + " AND " +  DOWNLOAD_STATE + " = 8", null, DOWNLOAD_TRACK_ID, null, DOWNLOAD_TRACK_ID);
        ArrayList<Long> availableTrackIds = new ArrayList<>();

        if (cursor != null) {

            if (cursor.moveToFirst()) {

                do {
                    long trackId = cursor.getLong(cursor.getColumnIndex(DOWNLOAD_TRACK_ID));

                    availableTrackIds.add(trackId);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return availableTrackIds;
    }

    // Returns 8 when every track is downloaded, 1 when some are pending, -1 when no track is stored
    public static int getPlaylistState(SQLiteDatabase database, long playlistId) {

        if (database == null || !database.isOpen()) return -1;

        // Yields one grouped row per track, and a single track not at 8 turns the result into 1,
        // for example when 9 of 10 tracks are done.
        Cursor cursor = database.query(DOWNLOAD_PLAYLIST_TABLE, new String[]{DOWNLOAD_STATE}, DOWNLOAD_PLAYLIST_ID + "=" + playlistId, null, DOWNLOAD_TRACK_ID, null, DOWNLOAD_TRACK_ID);
        boolean trackFound = false;
        boolean isAllDownloaded = true;

        if (cursor != null) {

            if (cursor.moveToFirst()) {

                do {
                    int downloadedState = cursor.getInt(cursor.getColumnIndex(DOWNLOAD_STATE));

                    if (downloadedState != 8)
                        isAllDownloaded = false;

                    trackFound = true;
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        if (trackFound) {

            if (isAllDownloaded) return 8;
            else return 1;
        }

        return -1;
    }

    public static long getContentIdForTrackId(SQLiteDatabase database, long trackId) {

        if (database == null || !database.isOpen()) return -1;

        // Searches every playlist and keeps the first match; the result is -1 when the track has
        // no row.
        Cursor cursor = database.query(DOWNLOAD_PLAYLIST_TABLE, new String[]{DOWNLOAD_CONTENT_ID}, DOWNLOAD_TRACK_ID + "=" + trackId, null, DOWNLOAD_TRACK_ID, null, DOWNLOAD_TRACK_ID, "1");
        long contentId = -1;

        if (cursor != null) {

            if (cursor.moveToFirst())
                contentId = cursor.getLong(cursor.getColumnIndex(DOWNLOAD_CONTENT_ID));

            cursor.close();
        }

        return contentId;
    }

    public static long getDownloadIdForPlaylist(SQLiteDatabase database, long playlistId) {

        if (database == null || !database.isOpen()) return -1;

        // Rows are ordered by track id, so this returns the download id stored for the playlist's
        // lowest track id, or -1 when the playlist has no rows.
        Cursor cursor = database.query(DOWNLOAD_PLAYLIST_TABLE, new String[]{DOWNLOAD_ID}, DOWNLOAD_PLAYLIST_ID + "=" + playlistId, null, DOWNLOAD_TRACK_ID, null, DOWNLOAD_TRACK_ID);
        long downloadId = -1;

        if (cursor != null) {

            if (cursor.moveToFirst())
                downloadId = cursor.getLong(cursor.getColumnIndex(DOWNLOAD_ID));

            cursor.close();
        }

        return downloadId;
    }

    public static long[] getAllPlaylistId(SQLiteDatabase database) {

        if (database == null || !database.isOpen()) return null;

        // Selects playlists with at least one finished track, each id once in ascending order.
        Cursor cursor = database.query(DOWNLOAD_PLAYLIST_TABLE, new String[]{DOWNLOAD_PLAYLIST_ID}, DOWNLOAD_STATE + " = 8", null, DOWNLOAD_PLAYLIST_ID, null, DOWNLOAD_PLAYLIST_ID);
        ArrayList<Long> ids = new ArrayList<>();

        if (cursor != null) {

            if (cursor.moveToFirst()) {

                do {
                    long id = cursor.getLong(cursor.getColumnIndex(DOWNLOAD_PLAYLIST_ID));
                    ids.add(id);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        // Copies the boxed list into a primitive array, which is empty when no playlist qualifies.
        long[] idTab = new long[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            idTab[i] = ids.get(i);
        }

        return idTab;
    }

    public static void deletePlaylist(SQLiteDatabase database, long playlistId) {

        if (database == null || !database.isOpen())
            return;

        // On Android a transaction begun inside an outer one joins it, so this delete commits
        // together with the caller's work.
        database.beginTransaction();

        database.delete(DOWNLOAD_PLAYLIST_TABLE, DOWNLOAD_PLAYLIST_ID + "=" + playlistId, null);

        database.setTransactionSuccessful();
        database.endTransaction();
    }
}
