/*
 * Keeps the local SQLite table of TV shows: it creates and migrates the table, writes shows one at
 * a time or in batches, reads them back, and updates the like and resume columns. Each write
 * stores the show row and then hands the show's covers, fanarts, season numbers, cast and genres
 * to the related tables keyed by the show id. Each read builds a TVShow from the row and fills
 * those lists back from the same tables. Both read methods skip rows with flag_as_deleted set. The
 * positional inserts depend on the column order laid out by createTableRequest.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorlavia.data.model.Genre;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.data.model.TVShows;
import com.dorlavia.data.model.Thumbs;
import com.dorlavia.data.utils.FilterSort;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class TVShowTable {

     public static final String TVSHOW_TABLE = "tvshow_table";
     public static final String TVSHOW_ID = "tvshow_id";
     public static final String ACTORS = "actors";
     public static final String GENRES = "genres";
     public static final String RATING = "rating";
     public static final String IMDBRATING = "imdb_rating";
     public static final String IS_LIKED = "is_liked";
     public static final String LIKE_COUNT = "like_count";
     public static final String COMMENTS_COUNT = "comments_count";
     public static final String EPISODES_COUNT = "episodes_count";
     public static final String TITLE = "title";
     public static final String BANNER = "banner";
     public static final String MERGED_AT = "merged_at";
     /**
      * Soft-delete marker: reads filter on flag_as_deleted = 0, so a flagged row stays stored but
      * is not returned by getTVShow or getTVShows.
      */
     public static final String FLAG_AS_DELETED = "flag_as_deleted";
     /**
      * Sort key, ascending, for the unfiltered listing in getTVShows and for getTVShow.
      */
     public static final String NEW_CONTENT_ORDER = "new_content_order";
     public static final String DESCRIPTION = "description";
     public static final String COVER = "cover";
     public static final String BACKDROP = "backdrop";
     public static final String PAUSED_AT = "paused_at";
     public static final String DURATION = "duration";
     public static final String SEASON_NUMBER = "season_number";
     public static final String EPISODE_NUMBER = "episode_number";
     public static final String FIRST_AIRED = "first_aired";
     public static final String MPAA_RATING = "mpaa_rating";

    public static void createTableRequest(SQLiteDatabase db){

        // The column order here fixes the positions 1 to 23 that the VALUES (?,...) statements in
        // bulkInsertOrUpdate and insertOrIgnore bind to, so adding or moving a column shifts every
        // one of those indexes.
        db.execSQL("CREATE TABLE " + TVSHOW_TABLE + " ( "
                + TVSHOW_ID + " INTEGER PRIMARY KEY,"
                + ACTORS + " TEXT," //comma separated list of actors
                + GENRES + " TEXT," //comma separated list of genres;
                + RATING + " REAL,"
                + IMDBRATING + " REAL,"
                + LIKE_COUNT + " INTEGER,"
                + IS_LIKED + " BOOLEAN,"
                + COMMENTS_COUNT + " INTEGER,"
                + EPISODES_COUNT + " INTEGER,"
                + TITLE + " TEXT,"
                + BANNER + " TEXT,"
                + MERGED_AT + " INTEGER,"
                + FLAG_AS_DELETED + " BOOLEAN,"
                + NEW_CONTENT_ORDER + " INTEGER,"
                + DESCRIPTION + " TEXT,"
                + COVER + " TEXT,"
                + PAUSED_AT + " INTEGER,"
                + DURATION + " INTEGER,"
                + SEASON_NUMBER + " INTEGER,"
                + EPISODE_NUMBER + " INTEGER,"
                + FIRST_AIRED + " TEXT,"
                + MPAA_RATING + " TEXT,"
                + BACKDROP + " TEXT);" );

        // Adds indexes on the primary key column and on the comma-joined genres text.
        db.execSQL("CREATE INDEX "+TVSHOW_ID+"_index" +
                " ON "+TVSHOW_TABLE+"("+TVSHOW_ID+");");

        db.execSQL("CREATE INDEX tvshow_"+GENRES+"_index" +
                " ON "+TVSHOW_TABLE+"("+GENRES+");");
    }
    /**
     * Returns the statement instead of running it, so the caller executes it in its own upgrade
     * step; SQLite accepts ADD without the COLUMN keyword.
     */
    public static String updateTVShowTableCoverGallery(){
        return "ALTER TABLE " + TVSHOW_TABLE + " ADD " + COVER + " TEXT;";
    }

    public static String updateTVShowTableBackdropGallery(){
        return "ALTER TABLE " + TVSHOW_TABLE + " ADD " + BACKDROP + " TEXT;";
    }

    /**
     * Adds the four resume columns inside one transaction; running it on a table that already has
     * them fails with a duplicate column error.
     */
    public static void updateTVShowTableResume(SQLiteDatabase database){
        database.beginTransaction();
        database.execSQL("ALTER TABLE " + TVSHOW_TABLE + " ADD COLUMN " + PAUSED_AT + " INTEGER;");
        database.execSQL("ALTER TABLE " + TVSHOW_TABLE + " ADD COLUMN " + DURATION + " INTEGER;");
        database.execSQL("ALTER TABLE " + TVSHOW_TABLE + " ADD COLUMN " + SEASON_NUMBER + " INTEGER;");
        database.execSQL("ALTER TABLE " + TVSHOW_TABLE + " ADD COLUMN " + EPISODE_NUMBER + " INTEGER;");
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public static void updateTVShowTableMPaaRating(SQLiteDatabase database){
        database.beginTransaction();
        database.execSQL("ALTER TABLE " + TVSHOW_TABLE + " ADD COLUMN " + FIRST_AIRED + " TEXT;");
        database.execSQL("ALTER TABLE " + TVSHOW_TABLE + " ADD COLUMN " + MPAA_RATING + " TEXT;");
        database.setTransactionSuccessful();
        database.endTransaction();
    }



    /**
     * Removes show rows only; the cast, thumbnail, season and genre rows written alongside them
     * are not touched by this call.
     */
    public static void deleteAll(SQLiteDatabase db){
        db.delete(TVSHOW_TABLE, null, null);
    }

    /**
     * Joins the genre names with commas, for example ["Drama", "Comedy"] gives "Drama,Comedy". A
     * null or empty list gives "".
     */
    static String getGenres(List<Genre> genresList) {
        String genres = "";
        if (genresList != null && genresList.size() > 0) {
            for (int i = 0; i < genresList.size(); i++) {
                genres += genresList.get(i).getName() + ",";
            }
            if (genres.length() > 0) {
                genres = genres.substring(0, genres.length() - 1);
            }
        }

        return genres;
    }

    /**
     * Writes one show through ContentValues: it tries an insert that ignores a key conflict, and
     * if that returns -1 or 0 it updates the existing row by tvshow_id with the same values. The
     * result is the new row id after an insert, the count of changed rows (normally 1) after an
     * update, or -1 when db is null or closed. Columns not put here, such as banner, paused_at,
     * duration, season_number and episode_number, keep their stored values on update and are NULL
     * on insert.
     */
    public static long insertOrUpdate(TVShow tvShow, SQLiteDatabase db, long activityLastUpdated, boolean isFlaggedAsDeleted){
        long insertedId = -1;

        if (db!=null && db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put(TVSHOW_ID, tvShow.getShowId());
            // Actors are written as an empty string here. The show's genres also go to
            // GenresJoinShow further down.
            values.put(ACTORS, "");
            values.put(GENRES, getGenres(tvShow.getGenres()));
            values.put(RATING, tvShow.getRating());
            values.put(LIKE_COUNT, tvShow.getLikeCount());
            values.put(IS_LIKED, tvShow.isLiked());
            values.put(COMMENTS_COUNT, tvShow.getCommentsCount());
            values.put(EPISODES_COUNT, tvShow.getEpisodesCount());
            values.put(TITLE, tvShow.getName());
            values.put(DESCRIPTION, tvShow.getOverview());
            values.put(IMDBRATING,tvShow.getImdbRating());
            values.put(MERGED_AT, activityLastUpdated);
            values.put(FLAG_AS_DELETED, isFlaggedAsDeleted);
            values.put(NEW_CONTENT_ORDER, tvShow.getNewContentOrder());
            values.put(COVER, tvShow.getCover());
            values.put(FIRST_AIRED, tvShow.getFirstAired());
            values.put(MPAA_RATING, tvShow.getMpaaRating());
            values.put(BACKDROP, tvShow.getBackdrop());
            // Also stamps the in-memory model with the same merge time that is written to
            // merged_at.
            tvShow.setMergedAtTimestamp(activityLastUpdated);

            // Inserting Row
            insertedId = db.insertWithOnConflict(TVSHOW_TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            if(insertedId <= 0){
                //try to update data since insert failed.
                insertedId = db.update(TVSHOW_TABLE, values, TVSHOW_ID+"="+tvShow.getShowId(),null);
            }

            // Child tables are written only when the show carries a non-empty list, so a show sent
            // without cast, covers or fanarts leaves those tables as they were.
            if(tvShow.getCast()!=null && tvShow.getCast().size() > 0){
                CastTable.insertOrUpdateForShow(tvShow.getCast(),tvShow.getShowId(),db);
            }

            if(tvShow.getCovers()!=null && tvShow.getCovers().size()>0){
                ThumbnailsTVShowCoversTable.insertOrUpdate(tvShow.getCovers(), tvShow.getShowId(),db);
            }

            if(tvShow.getFanarts() != null && tvShow.getFanarts().size()>0){
                ThumbnailsTVShowFanartsTable.insertOrUpdate(tvShow.getFanarts(), tvShow.getShowId(), db);
            }

            // The listed seasons' episodes are deleted and the season rows rewritten in one
            // transaction, so the season list and its episode counts change together; inside a
            // caller's transaction this one nests and commits only with the outer one.
            if(tvShow.getSeasonNumbers() !=null && tvShow.getSeasonNumbers().length > 0){
                Integer[] seasonNumbers = tvShow.getSeasonNumbers();
                db.beginTransaction();
                EpisodeTable.deleteEpisodes(tvShow.getShowId(),seasonNumbers, db);
                TVShowSeasonTable.insertOrUpdate(tvShow.getShowId(),seasonNumbers,tvShow.getEpisodesCounts(),db);
                db.setTransactionSuccessful();
                db.endTransaction();
            }
            // Genre names are first registered in the shared genre table and then linked to this
            // show; the raw ArrayList casts require getGenres to return an ArrayList, and any
            // other List type throws ClassCastException.
            if (tvShow.getGenres() !=null && tvShow.getGenres().size() > 0) {
                GenresVideosTable.addGenres((ArrayList)tvShow.getGenres(),db);
                GenresJoinShow.insertOrUpdate((ArrayList)tvShow.getGenres(),tvShow.getShowId(),db);
            }
        }
        return insertedId;
    }

    /**
     * Writes a batch of shows in one outer transaction, reusing one compiled 23-value insert for
     * every show. With replaceAll the insert is OR REPLACE, so an existing row is removed and
     * written again in full. Without it the insert is OR IGNORE: the stored row keeps its columns
     * and the follow-up UPDATE refreshes only the four resume columns. Returns the result of the
     * last executeInsert, which is -1 if that show was ignored, or -1 at once for an empty batch
     * or a null or closed database.
     */
    public static long bulkInsertOrUpdate(TVShows tvShows, SQLiteDatabase db, long activityLastUpdated, boolean isFlaggedAsDeleted, boolean isFromFavorites, boolean replaceAll){
        long insertedId = -1;
        if(tvShows==null || tvShows.getTVShows()==null || tvShows.getTVShows().size()==0 || db ==null || !db.isOpen()) return insertedId;

        db.beginTransaction();

        String i = "";
        if(replaceAll){
            i = "INSERT OR REPLACE INTO ";
        }else{
            i = "INSERT OR IGNORE INTO ";
        }

        // Binds by position, so index n below must be the nth column of the table.
        SQLiteStatement statement = db.compileStatement(i + TVSHOW_TABLE + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");

        SQLiteStatement updateStatement = db.compileStatement("UPDATE "+TVSHOW_TABLE+" SET "+PAUSED_AT+"=?,"+DURATION+"=?,"+SEASON_NUMBER+"=?,"+EPISODE_NUMBER+"=? WHERE "+TVSHOW_ID+"=?");

        for(int j = 0; j < tvShows.getTVShows().size(); j++){
            // Resets the reused statement before the next show's values are bound.
            statement.clearBindings();
            TVShow tvShow = tvShows.getTVShows().get(j);
            statement.bindLong(1,Long.valueOf(tvShow.getShowId()));
            // Actors and banner are stored as NULL on this path.
            statement.bindNull(2);
            statement.bindString(3, getGenres(tvShow.getGenres()));
            statement.bindDouble(4, tvShow.getRating());
            statement.bindDouble(5, tvShow.getImdbRating());
            statement.bindLong(6, tvShow.getLikeCount());
            // Booleans are stored as 1 or 0 in the BOOLEAN columns.
            statement.bindLong(7, tvShow.isLiked() ? 1 : 0);
            statement.bindLong(8, tvShow.getCommentsCount());
            statement.bindLong(9, tvShow.getEpisodesCount());
            if(tvShow.getName()!=null){
                statement.bindString(10, tvShow.getName());
            }else{
                statement.bindNull(10);
            }
            statement.bindNull(11);
            statement.bindLong(12, activityLastUpdated);
            statement.bindLong(13, isFlaggedAsDeleted ? 1:0);
            statement.bindLong(14, tvShow.getNewContentOrder());
            if(tvShow.getOverview()!=null){
                statement.bindString(15, tvShow.getOverview());
            }else{
                statement.bindNull(15);
            }
            if(tvShow.getCover()!=null){
                statement.bindString(16, tvShow.getCover());
            }else{
                statement.bindNull(16);
            }
            // The resume values are bound as doubles into INTEGER columns; SQLite's integer
            // affinity stores a whole value such as 120.0 as the integer 120.
            statement.bindDouble(17, tvShow.getPausedAt());
            statement.bindDouble(18, tvShow.getDuration());
            statement.bindDouble(19, tvShow.getSeasonNumber());
            statement.bindDouble(20, tvShow.getEpisodeNumber());
            if(tvShow.getFirstAired()!=null){
                statement.bindString(21, tvShow.getFirstAired());
            }else{
                statement.bindNull(21);
            }
            if(tvShow.getMpaaRating()!=null){
                statement.bindString(22, tvShow.getMpaaRating());
            }else{
                statement.bindNull(22);
            }
            if(tvShow.getBackdrop()!=null){
                statement.bindString(23, tvShow.getBackdrop());
            }else{
                statement.bindNull(23);
            }
            insertedId = statement.executeInsert();

            // Needed only on the ignore path: after OR IGNORE skips an existing row, this writes
            // the show's current pause position, duration, season and episode into it. On the
            // replace path the insert has already written them.
            if(!replaceAll){
                updateStatement.clearBindings();
                updateStatement.bindDouble(1, tvShow.getPausedAt());
                updateStatement.bindDouble(2, tvShow.getDuration());
                updateStatement.bindDouble(3, tvShow.getSeasonNumber());
                updateStatement.bindDouble(4, tvShow.getEpisodeNumber());
                updateStatement.bindLong(5, tvShow.getShowId());
                updateStatement.executeUpdateDelete();
            }

            // The child writes mirror the single-show insertOrUpdate and run inside the outer
            // batch transaction, so none of the batch is committed until the loop ends.
            if(tvShow.getCovers()!=null && tvShow.getCovers().size()>0){
                ThumbnailsTVShowCoversTable.insertOrUpdate(tvShow.getCovers(), tvShow.getShowId(),db);
            }

            if(tvShow.getFanarts() != null && tvShow.getFanarts().size()>0){
                ThumbnailsTVShowFanartsTable.insertOrUpdate(tvShow.getFanarts(), tvShow.getShowId(), db);
            }

            if(tvShow.getSeasonNumbers() !=null && tvShow.getSeasonNumbers().length > 0){
                Integer[] seasonNumbers = tvShow.getSeasonNumbers();
                db.beginTransaction();
                EpisodeTable.deleteEpisodes(tvShow.getShowId(),seasonNumbers, db);
                TVShowSeasonTable.insertOrUpdate(tvShow.getShowId(),seasonNumbers,tvShow.getEpisodesCounts(),db);
                db.setTransactionSuccessful();
                db.endTransaction();
            }
            if (tvShow.getGenres() !=null && tvShow.getGenres().size() > 0) {
                GenresVideosTable.addGenres((ArrayList)tvShow.getGenres(),db);
                GenresJoinShow.insertOrUpdate((ArrayList)tvShow.getGenres(),tvShow.getShowId(),db);
            }
        }
        // The statements are closed, and the outer transaction marked successful, only after every
        // show in the batch has been written.
        statement.close();
        updateStatement.close();
        db.setTransactionSuccessful();
        db.endTransaction();
        return insertedId;
    }

    /**
     * Forwards to bulkInsertOrUpdate after the same empty-batch check and returns -1 in every
     * case, without passing on the id from the bulk write.
     */
    public static long insertOrUpdate(TVShows tvShows, SQLiteDatabase db, long activityLastUpdated, boolean isFlaggedAsDeleted, boolean isFromFavorites, boolean replaceAll){
        long insertedId = -1;
        if(tvShows==null || tvShows.getTVShows()==null || tvShows.getTVShows().size()==0) return insertedId;
        bulkInsertOrUpdate(tvShows, db, activityLastUpdated, isFlaggedAsDeleted, isFromFavorites, replaceAll);
        return insertedId;
    }

    //Inserts the show only if it is not stored yet; an existing row is left untouched.
    public static void insertOrIgnore(TVShow tvShow, SQLiteDatabase db, long activityLastUpdated) {
        if (db != null && db.isOpen()) {
            String isert_or_replace = "INSERT OR IGNORE ";
            // Uses the same 23-column positional layout as bulkInsertOrUpdate.
            SQLiteStatement statement = db.compileStatement(isert_or_replace + "INTO " + TVSHOW_TABLE + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
            statement.bindLong(1, Long.valueOf(tvShow.getShowId()));
            statement.bindNull(2);
            statement.bindString(3, getGenres(tvShow.getGenres()));
            // Rating and imdb_rating are bound as text here; the REAL affinity of those columns
            // turns text such as "7.5" back into the number 7.5.
            statement.bindString(4, String.valueOf(tvShow.getRating()));
            statement.bindString(5, String.valueOf(tvShow.getImdbRating()));
            statement.bindLong(6, tvShow.getLikeCount());
            statement.bindLong(7, tvShow.isLiked() ? 1 : 0);
            statement.bindLong(8, tvShow.getCommentsCount());
            statement.bindLong(9, tvShow.getEpisodesCount());
            if(tvShow.getName()!=null){
                statement.bindString(10, tvShow.getName());
            }else{
                statement.bindNull(10);
            }
            statement.bindNull(11);
            statement.bindLong(12, activityLastUpdated);
            // flag_as_deleted is written as 0, so a newly inserted row is visible to the read
            // methods.
            statement.bindLong(13, 0);
            statement.bindLong(14, tvShow.getNewContentOrder());
            if(tvShow.getOverview()==null){
                statement.bindNull(15);
            }else{
                statement.bindString(15, tvShow.getOverview());
            }
            if(tvShow.getCover()!=null){
                statement.bindString(16, tvShow.getCover());
            }else{
                statement.bindNull(16);
            }
            statement.bindDouble(17,tvShow.getPausedAt());
            statement.bindDouble(18, tvShow.getDuration());
            statement.bindDouble(19, tvShow.getSeasonNumber());
            statement.bindDouble(20, tvShow.getEpisodeNumber());
            if(tvShow.getFirstAired()!=null){
                statement.bindString(21, tvShow.getFirstAired());
            }else{
                statement.bindNull(21);
            }
            if(tvShow.getMpaaRating()!=null){
                statement.bindString(22, tvShow.getMpaaRating());
            }else{
                statement.bindNull(22);
            }
            if(tvShow.getBackdrop()!=null){
                statement.bindString(23, tvShow.getBackdrop());
            }else{
                statement.bindNull(23);
            }
            // The transaction begins after the bindings and covers the insert and every child
            // write, so a show and its thumbnails, seasons and genres commit together; the child
            // tables are written even when the show row already existed and was ignored.
            db.beginTransaction();
            statement.execute();
            if(tvShow.getCovers()!=null && tvShow.getCovers().size()>0){
                ThumbnailsTVShowCoversTable.insertOrUpdate(tvShow.getCovers(), tvShow.getShowId(),db);
            }

            if(tvShow.getFanarts() != null && tvShow.getFanarts().size()>0){
                ThumbnailsTVShowFanartsTable.insertOrUpdate(tvShow.getFanarts(), tvShow.getShowId(), db);
            }

            if(tvShow.getSeasonNumbers() !=null && tvShow.getSeasonNumbers().length > 0){
                Integer[] seasonNumbers = tvShow.getSeasonNumbers();
                db.beginTransaction();
                EpisodeTable.deleteEpisodes(tvShow.getShowId(),seasonNumbers, db);
                TVShowSeasonTable.insertOrUpdate(tvShow.getShowId(),seasonNumbers,tvShow.getEpisodesCounts(),db);
                db.setTransactionSuccessful();
                db.endTransaction();
            }
            if (tvShow.getGenres() !=null && tvShow.getGenres().size() > 0) {
                GenresVideosTable.addGenres((ArrayList) tvShow.getGenres(), db);
                GenresJoinShow.insertOrUpdate((ArrayList) tvShow.getGenres(), tvShow.getShowId(), db);
            }
            if(statement!=null){
                statement.close();
                statement = null;
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Returns the non-deleted show with this id, with covers, fanarts, seasons, cast, season
     * numbers with episode counts, and genres loaded from their tables. Returns null when the id
     * is missing, the row is flagged as deleted, or db is null or closed.
     */
    public static TVShow getTVShow(SQLiteDatabase db, long tvshowId) {

        TVShow showToReturn = null;

        if (db != null && db.isOpen()) {

            Cursor c = db.query(TVSHOW_TABLE, null, TVSHOW_ID + " = " + tvshowId + " AND " + FLAG_AS_DELETED + " = " + 0, null, null, null, NEW_CONTENT_ORDER + " ASC", "1");

            if (c != null){

                if(c.moveToFirst()){
                    showToReturn = new TVShow(c);
                    //1- we get list of covers
                    showToReturn.setCovers(Thumbs.getThumbsFromCursor(ThumbnailsTVShowCoversTable.getCursor(showToReturn.getShowId(), db), "thumbnails_tv_covers_table"));
                    //2- we get list of fanart
                    showToReturn.setFanarts(Thumbs.getThumbsFromCursor(ThumbnailsTVShowFanartsTable.getCursor(showToReturn.getShowId(), db), "thumbnails_tv_fanarts_table"));

                    //3- we get list of Seasons
                    showToReturn.setTVShowSeason(EpisodeTable.getSeasonsForTVShow(showToReturn.getShowId(), db));

                    //4- we get the list of Cast associated with the Show
                    showToReturn.setCast(CastTable.getCastShow(tvshowId, db));

                    //5- we get season numbers with episode count
                    LinkedHashMap<Integer,Integer>seasonsMap = TVShowSeasonTable.getSeasonNumbers(tvshowId,db);
                    // Season numbers and counts are set only when the season table returns a map;
                    // otherwise the show keeps what the cursor constructor gave it.
                    if(seasonsMap!=null){
                        showToReturn.setSeasonNumbers(TVShow.getSeasonsFromHashMap(seasonsMap));
                        showToReturn.setEpisodesCounts(seasonsMap);
                    }

                    showToReturn.setGenres(GenresJoinShow.getGenresForShow(tvshowId,db));
                }
                c.close();
                c = null;
            }
        }
        return showToReturn;
    }

    /**
     * Returns one page of non-deleted shows with their related lists filled in, an empty list when
     * no row matches, or null when db is null or closed. page is 1-based: page 3 with perPage 20
     * gives the limit "40, 20", which skips 40 rows and returns up to 20.
     */
    public static ArrayList<TVShow> getTVShows(SQLiteDatabase db, int page, int perPage, FilterSort filterSort, int[] contributors, String[] genres, boolean isDownloadType) {
        ArrayList<TVShow> tvShowsToReturn = null;
        if (db != null && db.isOpen()) {
            Cursor c = null;
            tvShowsToReturn = new ArrayList<>();
            // With no sort, contributors, genres or download restriction, the show table is read
            // on its own, ordered by new_content_order.
            if (filterSort == null && contributors == null && genres == null && !isDownloadType) {

                c = db.query(TVSHOW_TABLE, null, FLAG_AS_DELETED + " = " + 0, null, null, null, NEW_CONTENT_ORDER + " ASC", ((page - 1) * perPage) + ", " + perPage);
            } else {
                // Otherwise the shows are joined with their episodes and content rows, so
                // conditions can test the content's user id and creation time; sRawQuery collects
                // the clauses appended after the fixed WHERE in select.
                String sRawQuery = "";
                ArrayList<String> selectionArgs = new ArrayList<>();
                // The contributor ids form one content_table.user_id IN (...) condition.
                if(contributors!=null && contributors.length>0){
                    // Ids are written into the SQL as numbers; for example {4, 9} adds AND
                    // content_table.user_id IN (4,9).
                    for (int i = 0 ; i < contributors.length; i++){
                        sRawQuery += (i == 0 ? " AND content_table.user_id IN (" : ",") + contributors[i];
                    }
                    sRawQuery += ")";
                }

                if(genres!=null && genres.length>0){

                    // Each genre becomes a substring LIKE on the comma-joined genres column, and
                    // the genres are OR-ed inside one parenthesis. For example ["Drama", "War"]
                    // adds AND (genres LIKE ? OR genres LIKE ?), bound to %Drama% and %War%. A
                    // pattern also matches any stored genre name that merely contains the given
                    // text.
                    for (int i =0; i < genres.length; i++) {

                        if(i==0){
                            sRawQuery += " AND (";
                            sRawQuery += GENRES + " LIKE ?";
                        }else{
                            sRawQuery += " OR ";
                            sRawQuery += GENRES + " LIKE ?";
                        }
                        selectionArgs.add("%" + genres[i] + "%");
                    }

                    sRawQuery += ")";
                }
                // The join gives one row per episode content item; grouping by the show id
                // collapses these to one row per show before the limit is applied.
                sRawQuery+=" GROUP BY episode_table."+ TVSHOW_ID;

                // new_content and relevancy both sort by content creation time; any other sort
                // value is appended as the ORDER BY expression as given, followed by getOrder().
                // Without a sort value no ORDER BY is added.
                if(filterSort !=null && filterSort.getSort()!=null){
                    if(filterSort.getSort().equalsIgnoreCase("new_content") || filterSort.getSort().equalsIgnoreCase("relevancy")){
                        sRawQuery+= " ORDER BY content_table.created_at";
                    }else {
                        sRawQuery += " ORDER BY " + filterSort.getSort();
                    }
                    sRawQuery+= " "+filterSort.getOrder();
                }

                sRawQuery+= " LIMIT "+ ((page-1)*perPage)+", "+perPage;

                // The download variant also joins download_content_table and keeps only content
                // whose download_state is 8 and whose download_parent_download_id is 0.
                String select = isDownloadType ?
                        "SELECT tvshow_table.*,episode_table.tvshow_id,episode_join_content_table.*, content_table.user_id,content_table.created_at,download_content_table.content_id FROM tvshow_table,episode_join_content_table,content_table,episode_table,download_content_table WHERE tvshow_table.tvshow_id=episode_table.tvshow_id AND episode_join_content_table.content_id = content_table.content_id AND episode_join_content_table.episode_id = episode_table.episode_id AND download_content_table.content_id = content_table.content_id AND tvshow_table.flag_as_deleted = 0 AND download_content_table.download_parent_download_id=0 AND download_content_table.download_state=8" :
                        "SELECT tvshow_table.*,episode_table.tvshow_id,episode_join_content_table.*, content_table.user_id,content_table.created_at FROM tvshow_table,episode_join_content_table,content_table,episode_table WHERE tvshow_table.tvshow_id=episode_table.tvshow_id AND episode_join_content_table.content_id = content_table.content_id AND episode_join_content_table.episode_id = episode_table.episode_id AND tvshow_table.flag_as_deleted = 0";

                // The genre patterns are the only bound arguments, and they line up with the ?
                // marks because both are appended in the same loop.
                c = db.rawQuery(select+sRawQuery, selectionArgs.toArray(new String[0]));

            }
            if (c != null) {

                if (c.moveToFirst()) {
                    do {
                        // Each row is read through TVShow's cursor constructor; each show then
                        // costs further queries, one per related table, to fill its lists.
                        TVShow show = new TVShow(c);

                        //1- we get list of covers
                        show.setCovers(Thumbs.getThumbsFromCursor(ThumbnailsTVShowCoversTable.getCursor(show.getShowId(), db), "thumbnails_tv_covers_table"));
                        //2- we get list of fanart
                        show.setFanarts(Thumbs.getThumbsFromCursor(ThumbnailsTVShowFanartsTable.getCursor(show.getShowId(), db), "thumbnails_tv_fanarts_table"));
                        //3- we get season numbers with episode count
                        show.setEpisodesCounts(TVShowSeasonTable.getSeasonNumbers(show.getShowId(), db));
                        //4- update the episodes Seasons object
                        show.setTVShowSeason(EpisodeTable.getSeasonsForTVShow(show.getShowId(), db));
                        //5- update the information with the list of cast for this Show
                        show.setCast(CastTable.getCastShow(show.getShowId(), db));
                        //6- we get the genres of the Show
                        show.setGenres(GenresJoinShow.getGenresForShow(show.getShowId(),db));

                        tvShowsToReturn.add(show);
                    } while (c.moveToNext());
                }
                c.close();
                c = null;
            }
        }
        return tvShowsToReturn;
    }

    /**
     * Adds or subtracts one from like_count in SQL and sets is_liked to match; for a stored count
     * of 4, liking gives 5 and unliking gives 3. The count moves on every call, so two calls with
     * the same flag move it twice, and nothing here keeps it from going below zero.
     */
    public static void likeTVShow(long tvShowId, boolean isLiked, SQLiteDatabase db) {

        String sign = (isLiked) ? " +1 " : " -1 ";

        if (db != null && db.isOpen()) {
            db.beginTransaction();
            db.execSQL("UPDATE " + TVSHOW_TABLE + " SET " + LIKE_COUNT + " = " + LIKE_COUNT + sign
                    + "," + IS_LIKED + " = " + (isLiked ? 1 : 0)
                    + " WHERE " + TVSHOW_ID + " = " + tvShowId);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Clears the resume point by setting paused_at, season_number and episode_number to 0 through
     * bound arguments; duration and the other columns stay as they are.
     */
    public static void dontResumeTVShow(long tvShowId, SQLiteDatabase db) {
        if (db != null && db.isOpen()) {
            db.execSQL("UPDATE " + TVSHOW_TABLE + " SET " + PAUSED_AT + " = ?, " + SEASON_NUMBER + " = ?, " + EPISODE_NUMBER
                    + " = ? WHERE " + TVSHOW_ID + " = ?", new Object[] {0, 0, 0, tvShowId});
        }
    }
}
