/*
 * Keeps the SQLite records of download items: one row per pair of content id and download id,
 * holding remote and local URLs, title, type, state, and links to a parent item by content id and
 * by download id. setDownloadContent writes a row and returns a matching DownloadContentObject,
 * while the getters read rows back as DownloadContentObject built from a cursor, as id arrays, or
 * as counts and flags. A row with a positive parent content id and a type other than music is a
 * child: it stores 0 as its content id, so lookups by content id find only top-level or music
 * rows, and children are reached through the parent columns. State 8 marks a finished download
 * throughout. Most methods first check that the database is non-null and open; createTableRequest,
 * deleteAll, getTvShowsDownloadObject, hasAnyVideoType and getTvShowsIdStatus do not.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.UserSession;
import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.DownloadContentObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadContentTable
{
    public static final String DOWNLOAD_CONTENT_TABLE = "download_content_table";
    /**
     * Holds contentId and downloadId joined by an underscore, e.g. content 345 with download 7
     * gives "345_7".
     */
    public static final String DOWNLOAD_CONTENT_ID = "download_content_id"; // PRIMARY_KEY
    /**
     * setDownloadContent stores 0 here for child rows, so only top-level or music rows can be
     * found by content id.
     */
    public static final String CONTENT_ID = "content_id"; // FOREIGN_KEY -> content_table.content_id
    public static final String DOWNLOAD_URL_REMOTE = "download_url_remote";
    public static final String DOWNLOAD_URL_LOCAL = "download_url_local";
    public static final String DOWNLOAD_STATE = "download_state";
    public static final String DOWNLOAD_TITLE = "download_title";
    public static final String DOWNLOAD_TYPE = "download_type";
    public static final String DOWNLOAD_EXTENSION = "download_ext";
    public static final String DOWNLOAD_PARENT_CONTENT_ID = "download_parent_id";
    public static final String DOWNLOAD_PARENT_DOWNLOAD_ID = "download_parent_download_id";
    /**
     * Holds the ordinal of DownloadContentObject.DownloadParentType, or -1 when none was given.
     */
    public static final String DOWNLOAD_PARENT_TYPE = "download_parent_type";
    /**
     * Written only for rows that keep their content id and are saved in state 8; NULL in all other
     * rows.
     */
    public static final String DOWNLOAD_END_TIMESTAMP = "download_finished_time";
    public static final String DOWNLOAD_ID = "download_id";

    //************* INIT *************

    public static void createTableRequest(SQLiteDatabase db)
    {
        // A plain CREATE TABLE, so running it again on an existing schema makes execSQL throw.
        db.execSQL("CREATE TABLE "+ DOWNLOAD_CONTENT_TABLE +" ( "
                + DOWNLOAD_CONTENT_ID + " TEXT PRIMARY KEY,"
                + CONTENT_ID + " INTEGER FOREIGNKEY REFERENCES content_table (content_id),"
                + DOWNLOAD_URL_REMOTE + " TEXT,"
                + DOWNLOAD_URL_LOCAL + " TEXT,"
                + DOWNLOAD_TITLE + " TEXT,"
                + DOWNLOAD_STATE + " INTEGER,"
                + DOWNLOAD_TYPE + " TEXT,"
                + DOWNLOAD_EXTENSION + " TEXT,"
                + DOWNLOAD_PARENT_CONTENT_ID + " INTEGER,"
                + DOWNLOAD_PARENT_DOWNLOAD_ID + " INTEGER,"
                + DOWNLOAD_PARENT_TYPE + " INTEGER,"
                + DOWNLOAD_END_TIMESTAMP + " INTEGER,"
                + DOWNLOAD_ID + " INTEGER)");

        // Serves the lookups by download id and the queries that group by it.
        db.execSQL("CREATE INDEX download_id_index ON "+ DOWNLOAD_CONTENT_TABLE +"("+ DOWNLOAD_ID +");");
        // Serves child lookups, child counts and the top-level filter on parent id 0.
        db.execSQL("CREATE INDEX download_parent_id_index ON "+ DOWNLOAD_CONTENT_TABLE +"("+ DOWNLOAD_PARENT_CONTENT_ID +");");
    }

    public static void deleteAll(SQLiteDatabase db)
    {
        // Empties the table but keeps its schema and indexes.
        db.delete(DOWNLOAD_CONTENT_TABLE, null, null);
    }

    //************* INSERT/UPDATE *************

    public static DownloadContentObject setDownloadContent(
            SQLiteDatabase db,
            long contentId,
            String downloadUrl,
            String localUrl,
            int downloadState,
            String downloadTitle,
            String downloadType,
            String downloadExtension,
            long downloadId,
            long parentContentId,
            long downloadParentId,
            DownloadContentObject.DownloadParentType parentType,
            long downloadFinishedTimestamp
    ) {
        if (db != null && db.isOpen())
        {
            Content.ItemType dType;
            String dTypeString;
            // A null type falls back to video, stored as the text "VideoContent", which is also
            // the value getTvShowsIdStatus filters on.
            if (downloadType != null)
            {
                dType = Content.getItemTypeFor(downloadType);
                dTypeString = downloadType;
            }
            else
            {
                dType = Content.ItemType.Video;
                dTypeString = "VideoContent";
            }

            ContentValues values = new ContentValues();

            // A new download id for the same content creates a separate row, while the same pair
            // overwrites the earlier one.
            String contentId_downloadId = contentId+"_"+downloadId;
            values.put(DOWNLOAD_CONTENT_ID, contentId_downloadId);
            values.put(DOWNLOAD_URL_REMOTE, downloadUrl);
            values.put(DOWNLOAD_URL_LOCAL, localUrl);
            values.put(DOWNLOAD_TITLE, downloadTitle);
            values.put(DOWNLOAD_STATE, downloadState);
            values.put(DOWNLOAD_TYPE, dTypeString);
            values.put(DOWNLOAD_EXTENSION, downloadExtension);
            values.put(DOWNLOAD_ID, downloadId);
            values.put(DOWNLOAD_PARENT_CONTENT_ID, parentContentId);
            values.put(DOWNLOAD_PARENT_DOWNLOAD_ID, downloadParentId);

            // Top-level rows (parent content id 0 or below) and music rows keep their content id,
            // and other children store 0. Example: a video with parent 42 is stored with content
            // id 0, while a music track with parent 42 keeps its own id.
            if (parentContentId <= 0 || dType == Content.ItemType.Music)
            {
                values.put(CONTENT_ID, contentId);
                // 8 = downloaded state
                if (downloadState == 8)
                    values.put(DOWNLOAD_END_TIMESTAMP, downloadFinishedTimestamp);
            }
            else
                values.put(CONTENT_ID, 0);

            // Ordinals follow the enum's declaration order, so reordering its constants changes
            // the meaning of stored rows and of the literal 1 used in the TV-show queries.
            if (parentType != null)
                values.put(DOWNLOAD_PARENT_TYPE, parentType.ordinal());
            else
                values.put(DOWNLOAD_PARENT_TYPE, -1);

            // The returned object is built from the arguments rather than read back, and no end
            // timestamp is set on it here.
            DownloadContentObject newDownloadContentObject = new DownloadContentObject(contentId, downloadUrl, downloadTitle, dTypeString, parentContentId);
            newDownloadContentObject.setLocalUrl(localUrl);
            newDownloadContentObject.setState(downloadState);
            newDownloadContentObject.setExtension(downloadExtension);
            newDownloadContentObject.setDownloadId(downloadId);
            newDownloadContentObject.setParentDownloadId(downloadParentId);
            newDownloadContentObject.setParentType(parentType);

            // CONFLICT_REPLACE replaces an existing row with the same key as a whole, so a column
            // not put, such as the end timestamp, becomes NULL; the insert's result is not
            // checked, so the object is returned either way.
            db.insertWithOnConflict(DOWNLOAD_CONTENT_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);

            return newDownloadContentObject;
        }

        return null;
    }

    //************* GETTERS *************

    public static DownloadContentObject getDownloadWithDlId(SQLiteDatabase db, long downloadId)
    {
        if (db != null && db.isOpen())
        {
            // LIMIT 1 with no ordering returns one matching row, or null when the download id is
            // unknown.
            Cursor cursor = db.query(DOWNLOAD_CONTENT_TABLE, null, DOWNLOAD_ID +"="+downloadId, null, null, null, null, "1");

            DownloadContentObject downloadObject = null;
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    downloadObject = new DownloadContentObject(cursor);
                }

                cursor.close();
            }

            return downloadObject;
        }

        return null;
    }

    public static ArrayList<String> getUrlsForParentDlId (SQLiteDatabase db, long downloadId)
    {
        if (db != null && db.isOpen())
        {
            final String[] urlColumn = new String[] { DOWNLOAD_URL_LOCAL };
            // Collects the local URL of every row whose parent download id is the given one,
            // sorted by download id; an empty list means no children, and null means the database
            // was unusable.
            Cursor cursor = db.query(DOWNLOAD_CONTENT_TABLE,urlColumn,DOWNLOAD_PARENT_DOWNLOAD_ID +"="+downloadId,null,null,null,DOWNLOAD_ID);

            ArrayList<String> localUrls = new ArrayList<>();
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        String currLocalUrl = cursor.getString(cursor.getColumnIndex(DOWNLOAD_URL_LOCAL));
                        localUrls.add(currLocalUrl);
                    }
                    while (cursor.moveToNext());
                }

                cursor.close();
            }

            return localUrls;
        }

        return null;
    }

    public static DownloadContentObject getDownloadWithContentId(SQLiteDatabase db, long[] contentIds)
    {
        if (db != null && db.isOpen() && contentIds != null && contentIds.length != 0)
        {
            // Builds "(content_id=5)" for one id or "(content_id = 5 OR content_id = 9)" for
            // several.
            String queryFilter = "(";
            if (contentIds.length == 1)
            {
                queryFilter += CONTENT_ID + "=" + contentIds[0];
            }
            else
            {
                // Only the first 100 ids take part; with 150 ids, those at indexes 100 to 149 are
                // ignored.
                int maxIdMount = (contentIds.length > 100) ? 100 : contentIds.length;
                for (int i = 0; i < maxIdMount; i++)
                {
                    queryFilter += CONTENT_ID + " = " + contentIds[i];
                    if (i < maxIdMount - 1)
                        queryFilter += " OR ";
                }
            }
            queryFilter += ")";

            // Returns the first row matching any id, with no ordering to decide which row wins
            // when several match.
            Cursor cursor = db.query(DOWNLOAD_CONTENT_TABLE, null, queryFilter, null, null, null, null, "1");

            DownloadContentObject downloadObject = null;
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    downloadObject = new DownloadContentObject(cursor);
                }

                cursor.close();
            }

            return downloadObject;
        }

        return null;
    }

    public static boolean isDownloaded(SQLiteDatabase db, long contentId)
    {
        if (db != null && db.isOpen())
        {
            // Only one row is read, so if a content id has several rows, the one that decides the
            // result is not fixed; a missing row gives false.
            Cursor cursor = db.query(DOWNLOAD_CONTENT_TABLE, new String[]{ DOWNLOAD_STATE }, CONTENT_ID +"="+contentId,
                    null, null, null, null, "1");

            if (cursor != null)
            {
                boolean contentDownloaded = false;
                if (cursor.moveToFirst())
                {
                    int downloadState = cursor.getInt(cursor.getColumnIndex(DOWNLOAD_STATE));
                    contentDownloaded = (downloadState == 8);
                }

                cursor.close();
                return contentDownloaded;
            }
        }

        return false;
    }

    public static DownloadContentObject friendContent(SQLiteDatabase db)
    {
        // Needs a session with user info; otherwise null is returned without querying.
        if (db != null && db.isOpen() && UserSession.sharedInstance() != null
                && UserSession.sharedInstance().getUserInfos() != null)
        {
            // Joins each download to its content_table row and keeps the first whose user id
            // differs from the current user's, so the cursor carries the columns of both tables.
            String query = "SELECT "+
                        DOWNLOAD_CONTENT_TABLE+".*,"+
                        "content_table.* "+
                    "FROM "+
                        DOWNLOAD_CONTENT_TABLE+",content_table "+
                    "WHERE "+
                        DOWNLOAD_CONTENT_TABLE+"."+CONTENT_ID+ "=content_table.content_id "+
                    "AND " +
                        "content_table.user_id!=" + UserSession.sharedInstance().getUserInfos().getId()+" "+
                    "LIMIT 1";
            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null)
            {
                DownloadContentObject downloadObject = null;
                if (cursor.moveToFirst())
                {
                    downloadObject = new DownloadContentObject(cursor);
                }
                cursor.close();

                return downloadObject;
            }
        }

        return null;
    }

    public static boolean isFullyDownloaded(SQLiteDatabase db, long[] contentIds)
    {
        if (db != null && db.isOpen() && contentIds != null && contentIds.length != 0)
        {
            final String[] stateColumn = new String[] { DOWNLOAD_STATE };

            // Unlike getDownloadWithContentId, every id goes into the OR filter, with no cap of
            // 100.
            String queryFilter = "(";
            if (contentIds.length == 1)
            {
                queryFilter += CONTENT_ID + "=" + contentIds[0];
            }
            else
            {
                for (int i = 0; i < contentIds.length; i++)
                {
                    queryFilter += CONTENT_ID + " = " + contentIds[i];
                    if (i < contentIds.length - 1)
                        queryFilter += " OR ";
                }
            }
            queryFilter += ")";

            // The LIMIT equals the number of ids, so when content ids have several rows, only that
            // many rows are checked.
            Cursor cursor = db.query(DOWNLOAD_CONTENT_TABLE,stateColumn,queryFilter,null,null,null,null,contentIds.length+"");

            boolean isDownloaded = false;
            if (cursor != null)
            {
                // True only if at least one row is found and every fetched state is 8. Example:
                // ids 5 and 9, where only 5 has a row and it is in state 8, give true; no rows at
                // all give false.
                if (cursor.moveToFirst())
                {
                    do
                    {
                        int currentState = cursor.getInt(cursor.getColumnIndex(DOWNLOAD_STATE));
                        if (currentState != 8)
                        {
                            // Closes here because the early return skips the close below.
                            cursor.close();
                            return false;
                        }
                    }
                    while (cursor.moveToNext());

                    isDownloaded = true;
                }

                cursor.close();
            }

            return isDownloaded;
        }

        return false;
    }

    public static DownloadContentObject getDownloadWithMovieId(SQLiteDatabase db, long movieId)
    {
        if (db != null && db.isOpen())
        {
            // Passes the ids from MovieJoinContent.getContentIds to the array lookup, so its
            // 100-id cap applies; an empty result gives an empty array, which that lookup answers
            // with null.
            ArrayList<Long> contentIdsFromMoviesId = MovieJoinContent.getContentIds(movieId, db);
            long[] contentIds = new long[contentIdsFromMoviesId.size()];
            int idx = 0;
            for (Long currentId : contentIdsFromMoviesId)
            {
                contentIds[idx++] = currentId;
            }

            return getDownloadWithContentId(db, contentIds);
        }

        return null;
    }


    public static DownloadContentObject getDownloadWithEpisodeId(SQLiteDatabase db, long episodeId)
    {
        if (db != null && db.isOpen())
        {
            // Same path as getDownloadWithMovieId, with ids taken from
            // EpisodeJoinContent.getContentIds.
            ArrayList<Long> contentIdsFromEpisodeId = EpisodeJoinContent.getContentIds(episodeId, db);
            long[] contentIds = new long[contentIdsFromEpisodeId.size()];

            int idx = 0;
            for (Long currentId : contentIdsFromEpisodeId)
            {
                contentIds[idx++] = currentId;
            }

            return getDownloadWithContentId(db, contentIds);
        }

        return null;
    }

    public static DownloadContentObject getDownloadWithContentId(SQLiteDatabase db, long contentId)
    {
        if (db != null && db.isOpen())
        {
            // Single-id form of the array lookup; child rows hold content id 0 here too, so they
            // are not matched.
            String queryFilter = CONTENT_ID + "=" + contentId;

            Cursor cursor = db.query(DOWNLOAD_CONTENT_TABLE, null, queryFilter, null, null, null, null, "1");

            DownloadContentObject downloadObject = null;
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    downloadObject = new DownloadContentObject(cursor);
                }

                cursor.close();
            }

            return downloadObject;
        }

        return null;
    }

    public static long[] getParentContentIds(SQLiteDatabase db)
    {
        if (db != null && db.isOpen())
        {
            // Parent id 0 selects top-level rows, which setDownloadContent stores with their own
            // content id; ids are not deduplicated, so a content with two downloads appears twice.
            Cursor cursor = db.query(DOWNLOAD_CONTENT_TABLE, new String[] { CONTENT_ID }, DOWNLOAD_PARENT_CONTENT_ID+"=0", null, null, null, null);

            List<Long> contentIds = new ArrayList<>();
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        long currentId = cursor.getLong(cursor.getColumnIndex(CONTENT_ID));
                        contentIds.add(currentId);
                    }
                    while (cursor.moveToNext());

                }

                cursor.close();
            }

            long[] contentIds_Array = new long[contentIds.size()];
            for (int i = 0; i < contentIds.size(); i++)
            {
                contentIds_Array[i] = contentIds.get(i).longValue();
            }

            return contentIds_Array;
        }

        return null;
    }

    public static long[] getDownloadIds(SQLiteDatabase db, long contentId)
    {
        if (db != null && db.isOpen())
        {
            final String[] downloadIdColumn = new String[] { DOWNLOAD_ID };

            // Matches the content's own rows and every row naming it as parent, the same filter
            // deleteDownloads removes; an empty array when none match.
            Cursor cursor = db.query(DOWNLOAD_CONTENT_TABLE, downloadIdColumn,
                    "("+CONTENT_ID+"=" + contentId + " OR " + DOWNLOAD_PARENT_CONTENT_ID + "=" + contentId+")",
                    null, null, null, null);

            List<Long> downloadIds = new ArrayList<>();
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        long currentId = cursor.getLong(cursor.getColumnIndex(DOWNLOAD_ID));
                        downloadIds.add(currentId);
                    }
                    while (cursor.moveToNext());
                }

                cursor.close();
            }

            long[] downloadIds_Array = new long[downloadIds.size()];
            for (int i = 0; i < downloadIds.size(); i++)
            {
                downloadIds_Array[i] = downloadIds.get(i).longValue();
            }

            return downloadIds_Array;
        }

        return null;
    }

    public static long getDownloadCount(SQLiteDatabase db, long parentContentId, int stateValue)
    {
        if (db != null && db.isOpen())
        {
            String queryFilter = DOWNLOAD_PARENT_CONTENT_ID + " = " + parentContentId;
            // A state of 0 or below drops the state filter. Example: parent 42 with state 8 counts
            // its finished children, and with state 0 it counts all of them.
            if (stateValue > 0)
                queryFilter += " AND " + DOWNLOAD_STATE + " = " + stateValue;

            return DatabaseUtils.queryNumEntries(db,DOWNLOAD_CONTENT_TABLE,queryFilter);
        }

        return 0;
    }

    public static DownloadContentObject getDownloadForParentId(SQLiteDatabase db, long contentId)
    {
        if (db != null && db.isOpen())
        {
            // First child row of the given parent, with no ordering; null when it has no children.
            final String parentRequestString = DOWNLOAD_PARENT_CONTENT_ID+"=" + contentId;

            Cursor cursor = db.query(DOWNLOAD_CONTENT_TABLE, null, parentRequestString, null, null, null, null, "1");

            DownloadContentObject downloadContentObject = null;
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    downloadContentObject = new DownloadContentObject(cursor);
                }

                cursor.close();
            }

            return downloadContentObject;
        }

        return null;
    }

    public static ArrayList<DownloadContentObject> getTvShowsDownloadObject(SQLiteDatabase db)
    {
        // Top-level rows (parent download id 0) whose parent type ordinal is 1, grouped by
        // download id so each download yields one object; the database must be non-null and open,
        // as it is used without a check.
        String queryFilter = DOWNLOAD_PARENT_DOWNLOAD_ID + "=0 AND " + DOWNLOAD_PARENT_TYPE + "=1";
        Cursor cursor = db.query(DOWNLOAD_CONTENT_TABLE, null, queryFilter, null, DOWNLOAD_ID, null, null);

        ArrayList<DownloadContentObject> tvShowsDownloadObjects = new ArrayList<>();
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    tvShowsDownloadObjects.add(new DownloadContentObject(cursor));
                }
                while (cursor.moveToNext());
            }

            cursor.close();
        }

        return tvShowsDownloadObjects;
    }

    public static boolean hasAnyVideoType(SQLiteDatabase db, int videoType)
    {
        // True as soon as any row has the given parent type ordinal; the grouping does not change
        // the answer.
        Cursor cursor = db.query(DOWNLOAD_CONTENT_TABLE, new String[] {DOWNLOAD_CONTENT_ID},
                DOWNLOAD_PARENT_TYPE+"="+videoType,
                null, DOWNLOAD_ID, null, null);
        if (cursor != null)
        {
            boolean result = cursor.moveToFirst();
            cursor.close();
            return result;
        }

        return false;
    }

    public static HashMap<Long, Integer> getTvShowsIdStatus(SQLiteDatabase database)
    {
        // Links each download to its TV show through episode_join_content_table and episode_table,
        // keeping top-level "VideoContent" rows whose parent type ordinal is 1.
        String tvShowRequestString = "SELECT " +
                "episode_table.tvshow_id," +
                DOWNLOAD_CONTENT_TABLE+"."+DOWNLOAD_STATE+" " +
                "FROM " +
                DOWNLOAD_CONTENT_TABLE+","+
                "content_table,"+
                "episode_table,"+
                "episode_join_content_table " +
                "WHERE " +
                DOWNLOAD_CONTENT_TABLE+"."+CONTENT_ID+"=episode_join_content_table.content_id " +
                "AND " +
                "episode_table.episode_id=episode_join_content_table.episode_id " +
                "AND " +
                DOWNLOAD_PARENT_CONTENT_ID+"=0 " +
                "AND " +
                DOWNLOAD_TYPE+"='VideoContent' " +
                "AND " +
                DOWNLOAD_PARENT_TYPE+"=1 "+
                "GROUP BY " +
                "tvshow_id";

        // Grouping by tvshow_id gives one row per show, and SQLite takes the state from one of its
        // episode rows, so each show gets a single state rather than an aggregate.
        Cursor cursor = database.rawQuery(tvShowRequestString, null);

        HashMap<Long, Integer> tvShowsIdsSelectionStatus = new HashMap<>();
        long currentTvShowId;
        int currentEpisodeState;

        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    currentTvShowId = cursor.getLong(cursor.getColumnIndex("tvshow_id"));
                    currentEpisodeState = cursor.getInt(cursor.getColumnIndex(DOWNLOAD_STATE));
                    tvShowsIdsSelectionStatus.put(currentTvShowId, currentEpisodeState);
                }
                while (cursor.moveToNext());
            }

            cursor.close();
        }

        return tvShowsIdsSelectionStatus;
    }

    //************* DELETES *************

    public static void deleteDownloads(SQLiteDatabase db, long contentId)
    {
        if (db != null && db.isOpen())
        {
            db.beginTransaction();

            // Removes the content's own rows and all child rows in one transaction, committed by
            // setTransactionSuccessful before endTransaction.
            db.delete(DOWNLOAD_CONTENT_TABLE, "("+CONTENT_ID+"=" + contentId + " OR " + DOWNLOAD_PARENT_CONTENT_ID + "=" + contentId+")", null);

            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }
}
