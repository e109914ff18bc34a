/*
 * Stores TV show episodes in one SQLite table and turns its rows back into TVShowEpisode and
 * TVShowSeason objects. Every method is static and uses the SQLiteDatabase the caller passes in,
 * and the row-level methods do nothing when it is null or closed. Episode writes also pass
 * thumbnails to ThumbnailsEpisodeTable, and some pass media contents to EpisodeJoinContent, so
 * reads rebuild an episode from this table plus those helpers. createTableRequest builds the
 * current schema for new databases, and the two update methods add the later columns to older
 * ones. Both paths end with the same fifteen columns in the same order, which the positional
 * inserts depend on.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorlavia.data.model.TVShow;
import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.data.model.TVShowSeason;

import java.util.ArrayList;
import java.util.Collections;

public class EpisodeTable
{
    /**
     * The column names below are used by the CREATE, ALTER, query and ContentValues code alike, so
     * renaming one changes all the SQL built from it.
     */
    public static final String EPISODE_TABLE = "episode_table";

    public static final String EPISODE_ID = "episode_id";
    public static final String LIKE_COUNT = "like_count";
    public static final String COMMENT_COUNT = "comment_count";
    public static final String IS_LIKED = "is_liked";
    public static final String SEASON_NUMBER = "season_number";
    public static final String EPISODES_NUMBER = "episodes_number";
    public static final String NAME = "name";
    public static final String LANGUAGE = "language";
    public static final String RATING = "rating";
    public static final String MERGED_AT = "merged_at";
    public static final String DESCRIPTION = "description";
    public static final String TVSHOW_ID = "tvshow_id";
    public static final String PAUSED_AT = "paused_at";
    public static final String DURATION = "duration";
    public static final String IS_WATCHED = "is_watched";

    public EpisodeTable()
    {

    }

    public static void createTableRequest(SQLiteDatabase db)
    {
        // This column order fixes the order of the fifteen ? placeholders in the INSERT statements
        // below: position 1 is episode_id and position 15 is paused_at.
        String episodeTableRequest = "CREATE TABLE " + EPISODE_TABLE + " ( " +
                EPISODE_ID + " INTEGER PRIMARY KEY," +
                LIKE_COUNT + " INTEGER," +
                COMMENT_COUNT + " INTEGER," +
                IS_LIKED + " BOOLEAN," +
                SEASON_NUMBER + " INTEGER," +
                EPISODES_NUMBER + " INTEGER," +
                NAME + " TEXT," +
                LANGUAGE + " TEXT," +
                RATING + " REAL," +
                DESCRIPTION + " TEXT," +
                MERGED_AT + " INTEGER," +
                TVSHOW_ID + " INTEGER FOREIGNKEY REFERENCES tvshow_table (tvshow_id)," +
                DURATION + " INTEGER," +
                IS_WATCHED + " BOOLEAN," +
                PAUSED_AT + " INTEGER)";

        db.execSQL(episodeTableRequest);
        // episode_id is already the primary key. The second index serves the tvshow_id filters
        // used by the show and season queries and deletes.
        db.execSQL("CREATE INDEX episode_index ON " + EPISODE_TABLE + "("+ EPISODE_ID + ");");
        db.execSQL("CREATE INDEX episode_tvshow_id_index ON " + EPISODE_TABLE + "("+ TVSHOW_ID + ");");
    }

    /**
     * Upgrade step for databases created before duration and is_watched existed. ADD COLUMN
     * appends them after the older columns, which matches their place in createTableRequest.
     * SQLite rejects adding a column that already exists, so this must run only on databases that
     * lack both columns.
     */
    public static void updateEpisodeTableDuration(SQLiteDatabase db)
    {
        db.beginTransaction();
        db.execSQL("ALTER TABLE " + EPISODE_TABLE + " ADD COLUMN " + DURATION + " INTEGER;");
        db.execSQL("ALTER TABLE " + EPISODE_TABLE + " ADD COLUMN " + IS_WATCHED + " BOOLEAN;");
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Appends paused_at after the columns added by updateEpisodeTableDuration. Running it before
     * that method would put paused_at ahead of duration and shift the positional inserts by one.
     */
    public static void updateEpisodeTablePausedAt(SQLiteDatabase db)
    {
        db.beginTransaction();
        db.execSQL("ALTER TABLE " + EPISODE_TABLE + " ADD COLUMN " + PAUSED_AT + " INTEGER;");
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public static void deleteAll(SQLiteDatabase database)
    {
        // A null where clause removes every episode row. Thumbnail and media-content rows are not
        // touched here.
        database.delete(EPISODE_TABLE, null, null);
    }

    /**
     * Keeps only the listed seasons of one show. For show 5 and seasons {1, 2}, the clause becomes
     * tvshow_id = 5 AND season_number <> 1 AND season_number <> 2. An empty array deletes all of
     * the show's episodes. seasons must not be null, because its length is read.
     */
    public static void deleteEpisodes(long tvshowId, Integer[] seasons,
            SQLiteDatabase database)
    {
        if (database != null && database.isOpen())
        {
            String request = TVSHOW_ID + " = " + tvshowId;
            for (int i = 0; i < seasons.length; i++)
            {
                request += " AND " + SEASON_NUMBER + " <> " + seasons[i];
            }
            database.beginTransaction();
            database.delete(EPISODE_TABLE, request, null);
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    public static void deleteEpisodes(long tvshowId, int seasonNumber, SQLiteDatabase database)
    {
        if (database != null && database.isOpen())
        {
            database.beginTransaction();
            database.delete(EPISODE_TABLE, TVSHOW_ID + " = " + tvshowId + " AND " +
                    SEASON_NUMBER + " = " + seasonNumber, null);
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    /**
     * The thumbnail delete runs inside the same transaction as the row delete.
     */
    public static void deleteEpisode(long episodeId, SQLiteDatabase db)
    {
        if (db != null && db.isOpen())
        {
            db.beginTransaction();
            db.delete(EPISODE_TABLE, EPISODE_ID + " = " + episodeId, null);
            ThumbnailsEpisodeTable.delete(episodeId, db);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Reads at most one row (limit "1"). Returns null when the database is null or closed, or when
     * no episode has this id.
     */
    public static TVShowEpisode getEpisode(long id, SQLiteDatabase db)
    {
        TVShowEpisode resultEpisode = null;

        if (db != null && db.isOpen())
        {
            String whereClause = EPISODE_ID + "=" + id;

            Cursor cursor = db.query(EPISODE_TABLE, null, whereClause, null,
                    null, null, null, "1");

            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    resultEpisode = new TVShowEpisode(cursor);
                    resultEpisode.setThumbnails(ThumbnailsEpisodeTable.getThumbnails(resultEpisode.getEpisodeId(), db));
                }
                cursor.close();
            }
        }

        return resultEpisode;
    }

    /**
     * Returns null when the database is unavailable and an empty list when the show has no
     * episodes. Rows come sorted by season and then by episode number, e.g. S1E1, S1E2, S2E1.
     * Unlike the season overload, episodes here get thumbnails but no media contents.
     */
    public static ArrayList<TVShowEpisode> getEpisodeForTVShow(long tvshowId, SQLiteDatabase db)
    {
        ArrayList<TVShowEpisode> episodes = null;

        if (db != null && db.isOpen())
        {
            episodes = new ArrayList<>();
            String selection = TVSHOW_ID + "=" + tvshowId;

            Cursor cursor = db.query(EPISODE_TABLE, null, selection, null,
                    null, null, SEASON_NUMBER + " ASC, " + EPISODES_NUMBER + " ASC");

            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        TVShowEpisode episode = new TVShowEpisode(cursor);
                        episode.setThumbnails(ThumbnailsEpisodeTable.getThumbnails(episode.getEpisodeId(), db));
                        episodes.add(episode);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        }

        return episodes;
    }

    /**
     * Has the same ordering and the same null and empty results as the show-wide overload, but is
     * limited to one season. Each episode here also gets its media contents from
     * EpisodeJoinContent.
     */
    public static ArrayList<TVShowEpisode> getEpisodeForTVShow(long tvshowId, long season,
            SQLiteDatabase db)
    {
        ArrayList<TVShowEpisode> episodes = null;

        if (db != null && db.isOpen())
        {
            episodes = new ArrayList<>();
            String selection = TVSHOW_ID + "=" + tvshowId + " AND " + SEASON_NUMBER + " = " +
                    season;

            Cursor cursor = db.query(EPISODE_TABLE, null, selection, null,
                    null, null, SEASON_NUMBER + " ASC, " + EPISODES_NUMBER + " ASC");

            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        TVShowEpisode episode = new TVShowEpisode(cursor);
                        ArrayList mediaContents = (ArrayList) EpisodeJoinContent.getContents(
                                episode.getEpisodeId(), db);
                        episode.setMediaContents(mediaContents);
                        episode.setThumbnails(ThumbnailsEpisodeTable.getThumbnails(episode.getEpisodeId(), db));
                        episodes.add(episode);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        }

        return episodes;
    }

    /**
     * Builds one TVShowSeason per distinct season among the show's stored episodes, and loads each
     * through the season overload of getEpisodeForTVShow. A show with three stored seasons
     * therefore costs one grouping query, three episode queries and their per-episode lookups.
     */
    public static ArrayList<TVShowSeason> getSeasonsForTVShow(long tvshowId, SQLiteDatabase db)
    {
        ArrayList<TVShowSeason> seasons = null;

        if (db != null && db.isOpen())
        {
            seasons = new ArrayList<>();
            String selection = TVSHOW_ID + "=" + tvshowId;

            // Only the season column is selected, and grouping by it yields one row per distinct
            // season number.
            String[] groupAndOrderBy = {SEASON_NUMBER};

            Cursor cursor = db.query(EPISODE_TABLE, groupAndOrderBy, selection, null,
                    SEASON_NUMBER, null, SEASON_NUMBER + " ASC");

            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        int number = cursor.getInt(cursor.getColumnIndex(SEASON_NUMBER));
                        TVShowSeason season = new TVShowSeason();
                        season.setSeasonNumber(number);
                        season.setEpisodes(getEpisodeForTVShow(tvshowId, number, db));
                        seasons.add(season);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }

            // The season numbers that already have episodes, e.g. {1, 3}, go to
            // TVShowSeasonTable.getSeasonNumbers along with the show id.
            // TVShow.getSeasonsFromHashMap converts its result into the extra entries added below.
            int[] episodesSeasons = new int[seasons.size()];

            for (int i = 0; i < episodesSeasons.length; i++)
            {
                episodesSeasons[i] = seasons.get(i).getSeasonNumber();
            }

            // Seasons known for the show but without stored episodes get an empty entry
            Integer[] ids = TVShow.getSeasonsFromHashMap(TVShowSeasonTable.getSeasonNumbers(
                    tvshowId, episodesSeasons, db));

            if (ids != null && ids.length > 0)
            {
                for (int i = 0; i < ids.length; i++)
                {
                    TVShowSeason season = new TVShowSeason();
                    season.setSeasonNumber(ids[i]);
                    season.setEpisodes(new ArrayList<TVShowEpisode>());
                    seasons.add(season);
                }
            }
            // The episode-less seasons were appended after the grouped ones, so this sort merges
            // the two groups. The final order comes from TVShowSeason's natural ordering.
            Collections.sort(seasons);
        }

        return seasons;
    }

    /**
     * Replaces one season of a show. Its existing rows are deleted first, then every episode is
     * inserted inside a single transaction through one compiled statement reused across the loop,
     * together with its media contents and thumbnails. Returns tvshowId when the database is open,
     * otherwise -1. INSERT OR IGNORE still skips an episode whose id is already stored under
     * another season or show, and that older row stays as it was.
     */
    public static long insertOrUpdate(ArrayList<TVShowEpisode> episodes, long tvshowId, int season,
            SQLiteDatabase db,
            long updateTimestamp)
    {
        long result = -1;

        if (db != null && db.isOpen())
        {
            // This delete opens and commits its own transaction before the insert transaction
            // begins.
            deleteEpisodes(tvshowId, season, db);

            String requestString = "INSERT OR IGNORE " +
                    "INTO " + EPISODE_TABLE +
                    " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

            db.beginTransaction();

            SQLiteStatement request = db.compileStatement(requestString);

            for (TVShowEpisode episode : episodes)
            {
                // Resets all fifteen placeholders before they are rebound for this episode.
                request.clearBindings();
                request.bindLong(1, episode.getEpisodeId());
                request.bindLong(2, episode.getLikeCount());
                request.bindLong(3, episode.getCommentCount());
                request.bindLong(4, episode.isLiked() ? 1 : 0);
                request.bindLong(5, episode.getSeasonNumber());
                request.bindLong(6, episode.getEpisodeNumber());
                // A null name, language or overview is stored as an empty string instead of NULL.
                if (episode.getName() != null)
                {
                    request.bindString(7, episode.getName());
                }
                else
                    request.bindString(7, "");
                if (episode.getLanguage() != null)
                {
                    request.bindString(8, episode.getLanguage());
                }
                else
                    request.bindString(8, "");

                // The rating is bound as its decimal text, e.g. 7.5 becomes "7.5". The REAL column
                // affinity turns such text back into a number when it is stored.
                request.bindString(9, String.valueOf(episode.getRating()));

                if (episode.getOverview() != null)
                {
                    request.bindString(10, episode.getOverview());
                }
                else
                {
                    request.bindString(10, "");
                }

                // merged_at records the caller's timestamp, and tvshow_id comes from the argument,
                // not from the episode object.
                request.bindLong(11, updateTimestamp);
                request.bindLong(12, tvshowId);

                request.bindDouble(13, episode.getDuration());
                request.bindLong(14, episode.isWatched() ? 1 : 0);
                request.bindDouble(15, episode.getPausedAt());

                request.execute();
                // Each episode's media contents and thumbnails are written inside the same
                // transaction as its row.
                EpisodeJoinContent.insertOrUpdate(episode.getMediaContents(),
                        episode.getEpisodeId(), db);
                ThumbnailsEpisodeTable.insertOrUpdate(episode.getThumbnails(), episode.getEpisodeId(), db);
            }

            if (request != null)
            {

                request.close();
            }

            result = tvshowId;

            db.setTransactionSuccessful();
            db.endTransaction();
        }

        return result;
    }

    /**
     * Writes one episode with CONFLICT_REPLACE, so an existing row with the same episode_id is
     * replaced whole, with every column taken from this episode. Returns the row id from
     * insertWithOnConflict, or -1 when the database is unavailable. Media contents are written
     * only when non-null, and thumbnails always. Both are written before the transaction that
     * writes the row, and outside it.
     */
    public static long insertOrUpdate(TVShowEpisode episode, long tvshowId, SQLiteDatabase db,
            long updateTimestamp)
    {
        long result = -1;

        if (db != null && db.isOpen())
        {
            ContentValues values = new ContentValues();

            values.put(EPISODE_ID, episode.getEpisodeId());
            values.put(TVSHOW_ID, tvshowId);
            values.put(LIKE_COUNT, episode.getLikeCount());
            values.put(COMMENT_COUNT, episode.getCommentCount());
            // ContentValues stores these booleans as 1 or 0, the same encoding the statement-based
            // inserts bind by hand.
            values.put(IS_LIKED, episode.isLiked());
            values.put(SEASON_NUMBER, episode.getSeasonNumber());
            values.put(EPISODES_NUMBER, episode.getEpisodeNumber());
            // Unlike the statement inserts, a null name, language or overview is stored as SQL
            // NULL here.
            values.put(NAME, episode.getName());

            values.put(LANGUAGE, episode.getLanguage());
            values.put(DESCRIPTION, episode.getOverview());
            values.put(RATING, episode.getRating());
            values.put(MERGED_AT, updateTimestamp);

            values.put(DURATION, episode.getDuration());
            values.put(IS_WATCHED, episode.isWatched());
            values.put(PAUSED_AT, episode.getPausedAt());


            if (episode.getMediaContents() != null)
            {
                EpisodeJoinContent.insertOrUpdate(episode.getMediaContents(),
                        episode.getEpisodeId(), db);
            }
            ThumbnailsEpisodeTable.insertOrUpdate(episode.getThumbnails(), episode.getEpisodeId(), db);

            db.beginTransaction();
            result = db.insertWithOnConflict(EPISODE_TABLE, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        return result;
    }

    /**
     * Inserts the episode only when no row has its episode_id. An existing row keeps all its
     * values, including like counts and watched state, but the thumbnails are still passed to
     * ThumbnailsEpisodeTable. This method does not write media contents.
     */
    public static void insertOrIgnore(TVShowEpisode episode, long tvshowId, SQLiteDatabase db,
            long updateTimestamp)
    {
        if (db != null && db.isOpen())
        {
            String requestString = "INSERT OR IGNORE INTO " + EPISODE_TABLE +
                    " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

            SQLiteStatement request = db.compileStatement(requestString);
            request.bindLong(1, episode.getEpisodeId());
            request.bindLong(2, episode.getLikeCount());
            request.bindLong(3, episode.getCommentCount());
            request.bindLong(4, episode.isLiked() ? 1 : 0);
            request.bindLong(5, episode.getSeasonNumber());
            request.bindLong(6, episode.getEpisodeNumber());
            if (episode.getName() != null)
            {
                request.bindString(7, episode.getName());
            }
            else
                request.bindString(7, "");
            if (episode.getLanguage() != null)
            {
                request.bindString(8, episode.getLanguage());
            }
            else
                request.bindString(8, "");

            request.bindString(9, String.valueOf(episode.getRating()));

            if (episode.getOverview() != null)
            {
                request.bindString(10, episode.getOverview());
            }
            else
            {
                request.bindString(10, "");
            }

            request.bindLong(11, updateTimestamp);
            request.bindLong(12, tvshowId);

            request.bindDouble(13, episode.getDuration());
            request.bindLong(14, episode.isWatched() ? 1 : 0);
            request.bindDouble(15, episode.getPausedAt());

            // The statement runs and is closed inside the transaction, before the thumbnail write
            // that shares the same transaction.
            db.beginTransaction();
            request.execute();
            if (request != null)
            {
                request.close();
            }
            ThumbnailsEpisodeTable.insertOrUpdate(episode.getThumbnails(), episode.getEpisodeId(), db);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Changes only is_watched for the given episode, writing 1 or 0. An unknown id updates no rows
     * and raises no error.
     */
    public static void watchedEpisode(long episodeId, boolean isWatched, SQLiteDatabase db)
    {
        if (db != null && db.isOpen())
        {
            db.beginTransaction();
            String query = "UPDATE " + EPISODE_TABLE + " SET " + IS_WATCHED + " = " +
                    (isWatched ? 1: 0) + " WHERE " + EPISODE_ID + " = " + episodeId;
            db.execSQL(query);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }
}
