/*
 * Links contents to TV show episodes through a two-column join table and reads those links back.
 * createTableRequest builds the table with an index on each column so that lookups by content and
 * by episode are both indexed. The list form of insertOrUpdate replaces an episode's links by
 * deleting the old ones, then storing the contents, their users and the new links in one
 * transaction. The readers map a content id to its episode or episode id, and an episode id to its
 * contents or content ids, joining episode_table or content_table when full objects are needed.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.TVShowContent;
import com.dorlavia.data.model.TVShowEpisode;

import java.util.ArrayList;

public class EpisodeJoinContent {

    public static final String CONTENT_ID = "content_id";
    public static final String EPISODE_ID = "episode_id";
    public static final String EPISODE_CONTENT_TABLE = "episode_join_content_table";

    public static void createTableRequest(final SQLiteDatabase database) {
        // No key or unique constraint is declared, so the same pair can be stored more than once;
        // the readers group their results so each link comes back once.
        String CreateEpisodeContentViewTableRequest = "CREATE TABLE " + EPISODE_CONTENT_TABLE + " ( " + CONTENT_ID + " INTEGER FOREIGNKEY REFERENCES content_table (content_id)," + EPISODE_ID + " INTEGER FOREIGNKEY REFERENCES episode_table (episode_id)" + ")";

        database.execSQL(CreateEpisodeContentViewTableRequest);

        String episodeContentContIdIndex = "CREATE INDEX episode_content_contid_index ON " + EPISODE_CONTENT_TABLE + "(" + CONTENT_ID + ");";
        database.execSQL(episodeContentContIdIndex);
        String episodeContentIndex = "CREATE INDEX episode_content_episodeid_index ON " + EPISODE_CONTENT_TABLE + "(" + EPISODE_ID + ");";
        database.execSQL(episodeContentIndex);
    }

    public static void deleteAll(final SQLiteDatabase database) {
        database.delete(EPISODE_CONTENT_TABLE, null, null);
    }

    public static void deleteContents(long episodeId, SQLiteDatabase database) {

        if (database == null || !database.isOpen()) return;

        database.beginTransaction();

        database.delete(EPISODE_CONTENT_TABLE, EPISODE_ID + " = " + episodeId, null);

        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public static void insertOrUpdate(long contentId, long episodeId, SQLiteDatabase database) {

        if (database == null || !database.isOpen()) return;

        ContentValues values = new ContentValues();
        values.put(CONTENT_ID, contentId);
        values.put(EPISODE_ID, episodeId);

        database.beginTransaction();

        database.insertWithOnConflict(EPISODE_CONTENT_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);

        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public static long insertOrUpdate(ArrayList<? extends Content> contents, long episodeId, SQLiteDatabase database) {
        if (database == null || !database.isOpen() || contents == null) return -1;

        // Outer transaction: the begin and end calls inside deleteContents and the single-pair
        // insertOrUpdate join it, so the delete and all inserts commit together after
        // setTransactionSuccessful below.
        database.beginTransaction();

        // Old links are removed first, so contents left out of the new list are detached from the
        // episode.
        deleteContents(episodeId, database);

        ContentTable.insertOnly(contents, database, false, -1L);

        for (int index = 0; index < contents.size(); index++) {

            // Links each content and saves its user; an empty list leaves the episode with no
            // links.
            insertOrUpdate(contents.get(index).getId(), episodeId, database);

            UserTable.insertOrUpdate(contents.get(index).getUser(), null, database);
        }

        database.setTransactionSuccessful();
        database.endTransaction();

        // Returns 1 once the batch has run; the -1 above means the database was unusable or the
        // list was null.
        return 1;
    }

    public static TVShowEpisode getEpisode(long contentId, SQLiteDatabase database) {
        TVShowEpisode episode = null;

        if (database == null || !database.isOpen()) return null;

        // Grouping plus LIMIT 1 gives at most one row, so the loop builds a single episode; the
        // result is null when the content has no link to an existing episode_table row.
        String SQLRequest = "SELECT episode_table.* FROM " + EPISODE_CONTENT_TABLE + ", episode_table " +
                "WHERE " + EPISODE_CONTENT_TABLE + "." + EPISODE_ID + "=episode_table.episode_id AND " + EPISODE_CONTENT_TABLE + "." + CONTENT_ID + " = " + contentId + " " +
                "GROUP BY " + EPISODE_CONTENT_TABLE + "." + EPISODE_ID + " LIMIT 1";

        Cursor cursor = database.rawQuery(SQLRequest, null);

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                do{
                    episode = new TVShowEpisode(cursor);
                }while(cursor.moveToNext());
            }

            cursor.close();
        }

        return episode;
    }

    public static long getEpisodeId(long contentId, SQLiteDatabase database) {

        if (database == null || !database.isOpen()) return -1;
        long episodeId = -1L;
        // Returns one of the content's episodes, or -1 when the content is not linked.
        Cursor cursor = database.query(EPISODE_CONTENT_TABLE, null, CONTENT_ID + "=" + contentId, null, EPISODE_ID, null, null, "1");
        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
            episodeId = cursor.getLong(cursor.getColumnIndex(EPISODE_ID));
        }

        if (cursor != null) {
            cursor.close();
        }

        return episodeId;
    }

    public static ArrayList<? extends Content> getContents(long episodeId, SQLiteDatabase database) {
        ArrayList<Content> contents = null;

        if (database == null || !database.isOpen()) return null;

        // Each joined row carries the content columns and the link columns, and grouping by
        // content id returns each linked content once.
        String SQLRequest = "SELECT content_table.*, " + EPISODE_CONTENT_TABLE + "." + EPISODE_ID + ", " + EPISODE_CONTENT_TABLE + "." + CONTENT_ID + " FROM " + EPISODE_CONTENT_TABLE + ", content_table " +
                "WHERE " + EPISODE_CONTENT_TABLE + "." + CONTENT_ID + "=content_table.content_id AND " + EPISODE_CONTENT_TABLE + "." + EPISODE_ID + "=" + episodeId + " " +
                "GROUP BY " + EPISODE_CONTENT_TABLE + "." + CONTENT_ID;

        Cursor cursor = database.rawQuery(SQLRequest, null, null);

        contents = new ArrayList<>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Content content = new TVShowContent(cursor, database);
                    contents.add(content);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        // Returns an empty list when nothing is linked; null only for an unusable database.
        return contents;
    }

    public static ArrayList<Long> getContentIds(long episodeId, SQLiteDatabase database) {
        ArrayList<Long> contentIds = new ArrayList<>();
        // Unlike the other readers, this returns an empty list rather than null when the database
        // is unusable.
        if (database == null || !database.isOpen()) return contentIds;

        // Grouping by content id drops repeated links.
        Cursor cursor = database.query(EPISODE_CONTENT_TABLE, null, EPISODE_ID + "=" + episodeId, null, CONTENT_ID, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                contentIds.add(cursor.getLong(cursor.getColumnIndex(CONTENT_ID)));
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }
        return (contentIds);
    }
}
