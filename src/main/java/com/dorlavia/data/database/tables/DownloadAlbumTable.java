/*
 * Records, per album, which tracks have been stored for offline download, as rows in a SQLite
 * table, through static helpers that each take the caller's SQLiteDatabase. insertAlbumToDownload
 * writes a row with a state, and setTrackDownloaded later sets that state to 8. The readers treat
 * 8 as downloaded and any other positive state as in progress. getAlbumState folds all track rows
 * of an album into 8, 1 or -1, and isAlbumDownloaded builds on it. Every helper except
 * createTableRequest and deleteAll does nothing, or returns null, -1 or false, when the database
 * is null or closed.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.download.DownloadHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadAlbumTable {
    public static final String DOWNLOAD_ALBUM_TABLE = "download_album_table";
    /**
     * Holds albumId and contentId joined by an underscore, e.g. album 12 and content 345 give
     * "12_345", so an album holds at most one row per content id.
     */
    public static final String DOWNLOAD_ALBUM_CONTENT_ID = "download_album_content_id"; // PRIMARY_KEY
    public static final String DOWNLOAD_ALBUM_ID = "download_album_id"; // FOREIGN_KEY -> album_table.album_id
    public static final String DOWNLOAD_CONTENT_ID = "download_content_id"; // FOREIGN_KEY -> content_table.content_id
    public static final String DOWNLOAD_TRACK_ID = "download_track_id"; // FOREIGN_KEY -> track_table.track_id
    public static final String DOWNLOAD_ID = "download_id"; // FOREIGN_KEY -> download_content_table.download_content_id
    /**
     * 8 marks a downloaded track; getTrackStateForAlbum reads any other positive value as
     * downloading and zero or below as unknown.
     */
    public static final String DOWNLOAD_STATE = "download_state";

    //************* INIT *************

    public static void createTableRequest(SQLiteDatabase db)
    {
        // Issues a plain CREATE TABLE without IF NOT EXISTS, so running it on a database that
        // already has this table makes execSQL throw.
        db.execSQL("CREATE TABLE "+ DOWNLOAD_ALBUM_TABLE +" ( "
                + DOWNLOAD_ALBUM_CONTENT_ID + " TEXT PRIMARY KEY,"
                + DOWNLOAD_ALBUM_ID + " INTEGER FOREIGNKEY REFERENCES album_table (album_id),"
                + DOWNLOAD_CONTENT_ID + " INTEGER FOREIGNKEY REFERENCES content_table (content_id),"
                + DOWNLOAD_TRACK_ID + " INTEGER FOREIGNKEY REFERENCES track_table (track_id),"
                + DOWNLOAD_ID + " INTEGER FOREIGNKEY REFERENCES "+ DownloadContentTable.DOWNLOAD_CONTENT_TABLE +" ("+ DownloadContentTable.DOWNLOAD_CONTENT_ID +"),"
                + DOWNLOAD_STATE + " INTEGER"
                + " );");
    }

    public static void deleteAll(SQLiteDatabase db)
    {
        // A null where clause removes every row but keeps the table.
        db.delete(DOWNLOAD_ALBUM_TABLE, null, null);
    }

    //************* INSERT/UPDATE *************

    public static void insertAlbumToDownload(SQLiteDatabase db, long albumId, long contentId, long trackId, long downloadId, int trackState)
    {
        if (db != null && db.isOpen())
        {
            ContentValues values = new ContentValues();
            // The key leaves out trackId and downloadId, so a second call for the same album and
            // content replaces the earlier row's track, download id and state instead of adding a
            // row.
            String downloadId_albumId = albumId+"_"+contentId;
            values.put(DOWNLOAD_ALBUM_CONTENT_ID, downloadId_albumId);
            values.put(DOWNLOAD_ALBUM_ID, albumId);
            values.put(DOWNLOAD_CONTENT_ID, contentId);
            values.put(DOWNLOAD_TRACK_ID, trackId);
            values.put(DOWNLOAD_ID, downloadId);
            values.put(DOWNLOAD_STATE, trackState);

            // CONFLICT_REPLACE removes any row with the same key before inserting, so this acts as
            // an upsert of every column.
            db.insertWithOnConflict(DOWNLOAD_ALBUM_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public static void setTrackDownloaded(SQLiteDatabase db, long albumId, long downloadId)
    {
        if (db != null && db.isOpen())
        {
            ContentValues values = new ContentValues();
            // 8 = downloaded state
            values.put(DOWNLOAD_STATE, 8);

            // Matches on both download id and album id, so a download listed under several albums
            // is marked only for this album; if no row matches, the table is left unchanged.
            db.update(DOWNLOAD_ALBUM_TABLE,values, DOWNLOAD_ID+"="+downloadId+" AND "+DOWNLOAD_ALBUM_ID+"="+albumId, null);
        }
    }

    //************* GETTERS *************

    public static long[] getAllAlbumsId(SQLiteDatabase db)
    {
        if (db != null && db.isOpen())
        {
            // Only albums with at least one row in state 8 are listed; grouping and ordering by
            // album id give each id once, ascending. Example: rows (album 3, state 8), (3, 2), (5,
            // 0) yield [3].
            final String playlistIdsRequestString = "download_state = "+8;
            Cursor cursor = db.query(DOWNLOAD_ALBUM_TABLE,new String[] { DOWNLOAD_ALBUM_ID },
                    playlistIdsRequestString,null,DOWNLOAD_ALBUM_ID,null,DOWNLOAD_ALBUM_ID);

            List<Long> playlistIds = new ArrayList<>();
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        long currentDownloadId = cursor.getLong(cursor.getColumnIndex(DOWNLOAD_ALBUM_ID));
                        playlistIds.add(currentDownloadId);
                    }
                    while (cursor.moveToNext());
                }

                cursor.close();
            }

            // An empty result gives an empty array; null comes back only when the database is
            // unusable.
            long[] playlistIds_array = new long[playlistIds.size()];
            for (int i = 0; i < playlistIds.size(); i++)
            {
                playlistIds_array[i] = playlistIds.get(i).longValue();
            }

            return playlistIds_array;
        }

        return null;
    }

    public static HashMap<Long, DownloadHelper.DownloadState> getTrackStateForAlbum(SQLiteDatabase db, long albumId)
    {
        if (db != null && db.isOpen())
        {
            // Grouping by track id yields one row per track; if several rows share a track, SQLite
            // takes the state from one of them with no guarantee which.
            Cursor cursor = db.query(
                    DOWNLOAD_ALBUM_TABLE,
                    new String[] { DOWNLOAD_TRACK_ID, DOWNLOAD_STATE },
                    DOWNLOAD_ALBUM_ID+"="+albumId,
                    null,
                    DOWNLOAD_TRACK_ID,
                    null,
                    DOWNLOAD_TRACK_ID
            );

            HashMap<Long, DownloadHelper.DownloadState> trackList = new HashMap<>();
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        long trackId = cursor.getLong(cursor.getColumnIndex(DOWNLOAD_TRACK_ID));
                        int currentTrackState = cursor.getInt(cursor.getColumnIndex(DOWNLOAD_STATE));

                        // Example: 8 maps to Downloaded, 3 to Downloading, and 0 or -1 stay
                        // Unknown.
                        DownloadHelper.DownloadState trackState = DownloadHelper.DownloadState.Unknown;
                        if (currentTrackState == 8)
                            trackState = DownloadHelper.DownloadState.Downloaded;
                        else if (currentTrackState > 0)
                            trackState = DownloadHelper.DownloadState.Downloading;

                        trackList.put(trackId, trackState);
                    }
                    while (cursor.moveToNext());
                }

                cursor.close();
            }

            return trackList;
        }

        return null;
    }

    public static ArrayList<Long> getDownloadedTracks(SQLiteDatabase db, long albumId)
    {
        if (db != null && db.isOpen())
        {
            // Ascending ids of this album's tracks in state 8; an empty list when none are.
            Cursor cursor = db.query(
                    DOWNLOAD_ALBUM_TABLE,
                    new String[] { DOWNLOAD_TRACK_ID },
                    DOWNLOAD_ALBUM_ID+"="+albumId+" AND "+DOWNLOAD_STATE+" = "+ 8,
                    null,
                    DOWNLOAD_TRACK_ID,
                    null,
                    DOWNLOAD_TRACK_ID
            );

            ArrayList<Long> trackList = new ArrayList<>();
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        long trackId = cursor.getLong(cursor.getColumnIndex(DOWNLOAD_TRACK_ID));
                        trackList.add(trackId);
                    }
                    while (cursor.moveToNext());
                }

                cursor.close();
            }

            return trackList;
        }

        return null;
    }

    // Returns 8 when every track is downloaded, 1 when some are not, -1 when nothing is found
    public static int getAlbumState(SQLiteDatabase db, long albumId)
    {
        if (db != null && db.isOpen())
        {
            boolean trackFound = false;
            boolean wholeAlbumFullyDownloaded = true;

            // Grouped by track so each track is judged once; any track whose state is not 8 makes
            // the album incomplete.
            Cursor cursor = db.query(
                    DOWNLOAD_ALBUM_TABLE,
                    new String[] { DOWNLOAD_STATE },
                    DOWNLOAD_ALBUM_ID+"="+albumId,
                    null,
                    DOWNLOAD_TRACK_ID,
                    null,
                    DOWNLOAD_TRACK_ID
            );

            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    trackFound = true;

                    do
                    {
                        int currentTrackState = cursor.getInt(cursor.getColumnIndex(DOWNLOAD_STATE));
                        if (currentTrackState != 8)
                            wholeAlbumFullyDownloaded = false;
                    }
                    while (cursor.moveToNext());
                }

                cursor.close();
            }

            // Example: track states 8, 8, 3 give 1; states 8, 8 give 8; no rows give -1, the same
            // value as an unusable database.
            if (trackFound)
                return (wholeAlbumFullyDownloaded) ? 8 : 1;

            return -1;
        }

        return -1;
    }

    public static boolean isAlbumDownloaded(SQLiteDatabase db, long albumId)
    {
        if (db != null && db.isOpen())
        {
            // Only 8 counts, so both 1 and -1 give false, and an album with no rows reads as not
            // downloaded.
            int downloadState = getAlbumState(db, albumId);
            return downloadState == 8;
        }

        return false;
    }

    //************* DELETES *************

    public static void deleteAlbum(SQLiteDatabase db, long albumId)
    {
        if (db != null && db.isOpen())
        {
            // setTransactionSuccessful before endTransaction commits the delete; without it
            // endTransaction would roll it back.
            db.beginTransaction();
            db.delete(DOWNLOAD_ALBUM_TABLE,DOWNLOAD_ALBUM_ID+"="+albumId, null);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }
}
