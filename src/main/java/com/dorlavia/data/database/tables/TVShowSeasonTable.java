/*
 * Stores, per TV show, how many episodes each season has, in one SQLite table keyed by the show id
 * and season number pair. Creation and column upgrade run from schema setup, writes go through the
 * two insertOrUpdate overloads, and reads return season-to-episode maps ordered by season. The
 * bulk writer replaces a show's whole season list in one transaction by calling the single-row
 * writer for each season. Every reader and writer checks that the database is non-null and open,
 * and otherwise does nothing.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class TVShowSeasonTable {
    public static final String TVSHOW_SEASON_TABLE = "tvshow_season_table";
    private static final String TVSHOW_ID = "tvshow_id";
    private static final String SEASON_NUMBER = "season_number";
    private static final String SEASON_EPISODES = "season_episodes";

    /**
     * The composite primary key allows at most one row per show and season, which the
     * replace-on-conflict writes depend on.
     */
    public static void createTableRequest(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE " + TVSHOW_SEASON_TABLE + " ( "
                        + TVSHOW_ID + " INTEGER,"
                        + SEASON_NUMBER + " INTEGER,"
                        + SEASON_EPISODES + " INTEGER,"
                        + "PRIMARY KEY (" + TVSHOW_ID + ", " + SEASON_NUMBER + "))"
        );
    }

    /**
     * This is meant only for a table created without the episode column, since SQLite rejects
     * adding a column that already exists.
     */
    public static void updateSeasonEpisodes(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TVSHOW_SEASON_TABLE + " ADD COLUMN " + SEASON_EPISODES + " INTEGER;");
    }

    public static void deleteAll(SQLiteDatabase database) {
        database.delete(TVSHOW_SEASON_TABLE, null, null);
    }

    public static void insertOrUpdate(long tvshow_id,
                                   int seasonNumber,
                                   int seasonEpisodes,
                                   SQLiteDatabase database) {
        if (database != null && database.isOpen()) {
            ContentValues values = new ContentValues();
            values.put(TVSHOW_ID, tvshow_id);
            values.put(SEASON_NUMBER, seasonNumber);
            values.put(SEASON_EPISODES, seasonEpisodes);

            // Because of the composite key, CONFLICT_REPLACE overwrites an existing row, so
            // writing show 5, season 2 with 8 episodes and then with 10 leaves one row holding 10.
            // When called from the bulk overload, this transaction nests inside the caller's, so
            // the outer transaction decides the commit.
            database.beginTransaction();
            database.insertWithOnConflict(TVSHOW_SEASON_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    public static void insertOrUpdate(long tvshow_id,
                                   Integer[] seasonNumbers,
                                      HashMap<Integer, Integer> seasonEpisodes,
                                   SQLiteDatabase database) {
        // A null map leaves the show's stored seasons untouched, because the delete only runs
        // inside this check.
        if (database != null && database.isOpen()) {
            if (seasonEpisodes != null) {
                database.beginTransaction();
                try {
                    // Clearing every row for this show first means any season not listed in
                    // seasonNumbers is dropped. The stored set ends up matching the array, less the
                    // seasons the map has no episode count for.
                    database.delete(TVSHOW_SEASON_TABLE, TVSHOW_ID + " = " + tvshow_id, null);
                    for (int i = 0; i < seasonNumbers.length; i++) {
                        if (seasonEpisodes.get(seasonNumbers[i]) != null) {
                            insertOrUpdate(tvshow_id, seasonNumbers[i], seasonEpisodes.get(seasonNumbers[i]), database);
                        }
                    }
                    database.setTransactionSuccessful();
                } finally {
                    // Placing endTransaction in finally means an exception ends the transaction
                    // without it being marked successful, so the delete and inserts roll back
                    // together.
                    database.endTransaction();
                }
            }
        }
    }

    /**
     * Returns null when the database is null or closed, but an empty map when the show simply has
     * no rows. Callers must tell these two cases apart.
     */
    public static LinkedHashMap<Integer, Integer> getSeasonNumbers(long tvshow_id,
                                     SQLiteDatabase database) {
        LinkedHashMap<Integer, Integer> seasonNumbers = null;
        if (database != null && database.isOpen()) {
            Cursor cursor =
                    database.query(TVSHOW_SEASON_TABLE,
                            new String[]{SEASON_NUMBER, SEASON_EPISODES},
                            TVSHOW_ID + " = " + tvshow_id,
                            null,
                            null,
                            null,
                            SEASON_NUMBER + " ASC");

            seasonNumbers = new LinkedHashMap<>();
            // LinkedHashMap keeps the cursor's ascending season order, so iterating the result
            // yields seasons from lowest to highest.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    seasonNumbers.put(cursor.getInt(cursor.getColumnIndex(SEASON_NUMBER)),
                            cursor.getInt(cursor.getColumnIndex(SEASON_EPISODES)));
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return seasonNumbers;
    }


    public static LinkedHashMap<Integer, Integer> getSeasonNumbers(long tvshow_id,
                                                       int[] except,
                                                       SQLiteDatabase database) {
        LinkedHashMap<Integer, Integer> seasonNumbers = null;
        if (database != null && database.isOpen()) {
            String selection = TVSHOW_ID + " = " + tvshow_id;
            // Each excluded season adds another condition. For show 7 with except {0}, the filter
            // becomes "tvshow_id = 7 AND season_number<>0", so stored seasons 0, 1 and 2 return
            // only 1 and 2. An empty array leaves just the show filter.
            for (int i = 0; i < except.length; i++) {
                selection += " AND " + SEASON_NUMBER + "<>" + except[i];
            }

            Cursor cursor =
                    database.query(TVSHOW_SEASON_TABLE,
                            new String[]{SEASON_NUMBER, SEASON_EPISODES},
                            selection,
                            null,
                            SEASON_NUMBER,
                            null,
                            SEASON_NUMBER + " ASC");

            // Grouping by season number changes nothing in the results, because the primary key
            // already makes each season unique per show.
            seasonNumbers = new LinkedHashMap<>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    seasonNumbers.put(cursor.getInt(cursor.getColumnIndex(SEASON_NUMBER)),
                            cursor.getInt(cursor.getColumnIndex(SEASON_EPISODES)));
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return seasonNumbers;
    }
}
