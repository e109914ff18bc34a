/*
 * Links episodes to TV shows through a two-column join table and looks up a show from an episode
 * or from a content id. insertOrUpdate keeps each pair unique by deleting any matching row before
 * inserting it. getTVShow joins this table to tvshow_table. getTVShowIdWithContentId reads the
 * show id from episode_table through episode_join_content_table and does not use this table.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.model.TVShow;

public class TVShowJoinEpisode {

    public static final String TVSHOW_EPISODE_TABLE = "tvshow_join_episode_table";

    private static final String TVSHOW_ID = "tvshow_id";

    private static final String EPISODE_ID = "episode_id";


    public static void createTableRequest(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TVSHOW_EPISODE_TABLE + " ( "

                + TVSHOW_ID + " INTEGER FOREIGNKEY REFERENCES tvshow_table (" + TVSHOW_ID + ")," + EPISODE_ID + " INTEGER FOREIGNKEY REFERENCES episode_table (" + EPISODE_ID + ")"
                + ")");

        db.execSQL("CREATE INDEX tv_show_episode_epid_index ON " + TVShowJoinEpisode.TVSHOW_EPISODE_TABLE + "(" + EPISODE_ID + ");");
        db.execSQL("CREATE INDEX tv_show_episode_tvid_index ON " + TVShowJoinEpisode.TVSHOW_EPISODE_TABLE + "(" + TVSHOW_ID + ");");
    }

    public static void deleteAll(SQLiteDatabase database) {
        database.delete(TVSHOW_EPISODE_TABLE, null, null);
    }

    /**
     * The table declares no primary key or unique constraint, so CONFLICT_REPLACE has nothing to
     * replace. The delete of the same (episode, show) pair is what keeps duplicates out, and the
     * transaction makes the delete and insert commit together.
     */
    public static void insertOrUpdate(long episode_id, long tvshow_id, SQLiteDatabase Db) {

        if (Db == null ||  !Db.isOpen()) {
            return;
        }

        ContentValues cv = new ContentValues();

        cv.put(EPISODE_ID, episode_id);
        cv.put(TVSHOW_ID, tvshow_id);

        Db.beginTransaction();
        Db.delete(TVSHOW_EPISODE_TABLE, EPISODE_ID + "=? AND " + TVSHOW_ID + "=?",
                new String[]{String.valueOf(episode_id), String.valueOf(tvshow_id)});
        Db.insertWithOnConflict(TVSHOW_EPISODE_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        Db.setTransactionSuccessful();
        Db.endTransaction();
    }

    /**
     * Returns the show linked to the episode. Returns null when db is unavailable or the episode
     * has no link; because of LIMIT 1, the loop builds at most one TVShow.
     */
    public static TVShow getTVShow(long episodeId, SQLiteDatabase Db) {

        if (Db == null ||  !Db.isOpen()) {
            return null;
        }

        String sql = "SELECT tvshow_table.* FROM " + TVSHOW_EPISODE_TABLE + ", tvshow_table"
                + " WHERE " + TVSHOW_EPISODE_TABLE + "." + TVSHOW_ID + "=tvshow_table." + TVSHOW_ID
                + " AND " + TVSHOW_EPISODE_TABLE + "." + EPISODE_ID + " = " + episodeId
                + " GROUP BY " + TVSHOW_EPISODE_TABLE + "." + EPISODE_ID
                + " LIMIT 1";
        Cursor cursor = Db.rawQuery(sql, null);
        TVShow t = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    t = new TVShow(cursor);

                } while (cursor.moveToNext());
            }

            cursor.close();
        }
        return t;
    }

    /**
     * Returns -1 when db is unavailable or no episode is linked to the content id. When several
     * episodes match, GROUP BY and LIMIT 1 reduce the result to a single show id.
     */
    public static long getTVShowIdWithContentId(long contentId, SQLiteDatabase db) {
        if (db == null ||  !db.isOpen()) {
            return -1L;
        }

        long id = -1L;

        String sql = "SELECT episode_table." + TVSHOW_ID + " FROM episode_table, episode_join_content_table"
                + " WHERE episode_table." + EPISODE_ID + "=episode_join_content_table." + EPISODE_ID
                + " AND episode_join_content_table.content_id = " + contentId
                + " GROUP BY episode_table." +  TVSHOW_ID
                + " LIMIT 1";

        Cursor cursor = db.rawQuery(sql, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    id = cursor.getLong(cursor.getColumnIndex(TVSHOW_ID));
                } while (cursor.moveToNext());
            }

            cursor.close();
        }
        return id;
    }

}
