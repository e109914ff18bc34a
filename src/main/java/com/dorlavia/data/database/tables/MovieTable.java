/*
 * Stores movie records in an SQLite table and assembles full Movie objects by joining in cast,
 * crew, thumbnails, trailers, genres and linked content through sibling table helpers. The two
 * write paths, insertOrUpdate and the batch insert, write the movie row first and then write the
 * child records inside a transaction on the caller's database, so the child rows commit with the
 * movie row. Read paths either return a bare one-row cursor or build a Movie from the row plus
 * child lookups keyed by movie_id. getMovies builds a paged, optionally filtered query and fills
 * in each row through getFullMovie(Cursor, ...). Every method works on a database handle passed
 * in, and many of them return null or do nothing when that handle is null or closed.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorlavia.data.model.Movie;
import com.dorlavia.data.model.Movies;
import com.dorlavia.data.model.VideoContent;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.data.utils.FilterSort;

import java.util.ArrayList;

public class MovieTable {

    public static final String MOVIE_TABLE = "movie_table";

    public static final String MOVIE_ID = "movie_id";

    public static final String RELEASE_DATE = "release_date";

    public static final String LIKE_COUNT = "like_count";

    public static final String COMMENT_COUNT = "comment_count";

    public static final String IS_LIKED = "is_liked";

    public static final String NAME = "name";

    public static final String OVERVIEW = "overview";

    public static final String GENRE = "genre";

    public static final String RATING = "rating";

    public static final String MERGED_AT = "merged_at";

    public static final String FLAG_AS_DELETED = "flag_as_deleted";

    public static final String PAUSED_AT = "paused_at";

    public static final String DURATION = "duration";

    public static final String WATCHED = "watched";

    public static final String COVER_GALLERY = "cover";

    public static final String BACKDROP_GALLERY = "backdrop";

    public static final String MPAA_RATING = "mpaa_rating";

    /**
     * Defines 17 columns in the same order that the batch insert's positional VALUES list binds
     * them, with movie_id first and mpaa_rating last. Adding or reordering a column here must be
     * matched by the bind indexes in insert.
     */
    public static void createTableRequest(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + MOVIE_TABLE + " ( "

                + MOVIE_ID + " INTEGER PRIMARY KEY,"
                + RELEASE_DATE + " TEXT,"
                + LIKE_COUNT + " INTEGER,"
                + COMMENT_COUNT + " INTEGER,"
                + IS_LIKED + " BOOLEAN,"
                + NAME + " TEXT,"
                + OVERVIEW + " TEXT,"
                + GENRE + " TEXT,"
                + MERGED_AT + " INTEGER,"
                + FLAG_AS_DELETED + " BOOLEAN,"
                + PAUSED_AT + " INTEGER,"
                + DURATION + " INTEGER,"
                + WATCHED + " BOOLEAN,"
                + RATING + " REAL,"
                + COVER_GALLERY + " TEXT,"
                + BACKDROP_GALLERY + " TEXT,"
                + MPAA_RATING + " TEXT"
                + ");");

        db.execSQL("CREATE INDEX movie_id_index ON " + MovieTable.MOVIE_TABLE + "(" + MOVIE_ID + ");");
        db.execSQL("CREATE INDEX movie_genres_index ON " + MovieTable.MOVIE_TABLE + "(" + GENRE + ");");
    }


    /**
     * Returns the ALTER statement instead of running it, so the caller executes it when upgrading
     * a table that lacks the cover column. SQLite rejects it with a duplicate-column error if the
     * column already exists.
     */
    public static String updateMovieTableCoverGallery() {
        return "ALTER TABLE " + MovieTable.MOVIE_TABLE + " ADD " + COVER_GALLERY + " TEXT;";
    }

    /**
     * Same as the cover upgrade, but for the backdrop column; the caller executes the returned
     * text.
     */
    public static String updateMovieTableBackdropGallery() {
        return "ALTER TABLE " + MovieTable.MOVIE_TABLE + " ADD " + BACKDROP_GALLERY + " TEXT;";
    }


    /**
     * Unlike the two gallery upgrades, this runs its ALTER directly on db inside its own
     * transaction, which nests into any transaction the caller already holds.
     */
    public static void updateMovieTableMpaa(SQLiteDatabase db) {
        db.beginTransaction();
        db.execSQL("ALTER TABLE " + MOVIE_TABLE +" ADD " + MPAA_RATING + " TEXT;");
        db.setTransactionSuccessful();
        db.endTransaction();
    }


    /**
     * Removes every movie row; the child tables keyed by movie_id are not touched here.
     */
    public static void deleteAll(SQLiteDatabase db) {
        db.delete(MOVIE_TABLE, null, null);
    }

    /**
     * Resolves the movie id from a content id through the join table, then loads the row and
     * attaches cast, crew, thumbnails, content ids and trailers. It returns null only for a
     * missing or closed db. When no movie row matches, it returns the empty new Movie() created
     * below, not null.
     */
    public static Movie getFullMovieForContentId(long contentId, SQLiteDatabase db) {
        if (db == null || !db.isOpen()) {
            return null;
        }

        // find the movie id
        long mid = MovieJoinContent.getMovieId(contentId, db);

        // Grab the content ids of the movie
        ArrayList<Long> gridPhotos = MovieJoinContent.getContentIds(mid, db);

        // Copies the boxed list into a primitive array because setContentIds is given a long[].
        long[] gp = new long[gridPhotos.size()];

        for (int i = 0; i < gridPhotos.size(); i++) {
            gp[i] = gridPhotos.get(i);
        }

        // The limit "1" means the do/while below runs at most once, so m is built from a single
        // row.
        Cursor cursor = db.query(MOVIE_TABLE, null, MOVIE_ID + " = " + mid, null, null, null, null, "1");

        Movie m = new Movie();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    m = new Movie(cursor);
                    m.setCastPeople(CastTable.getCastMovie(mid, db));
                    m.setCrewPeople(CrewTable.getCrew(mid, db));
                    m.setBackdrops(ThumbnailsMovieBackdropsTable.getThumbnails(mid, db));
                    m.setCovers(ThumbnailsMovieCoversTable.getThumbnails(mid, db));
                    m.setContentIds(gp);
                    m.setTrailers(YoutubeTrailerMovieTable.getTrailerForMovie(db, mid));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return m;
    }

    /**
     * Builds a Movie from the cursor's current row without moving the cursor, so the caller must
     * have positioned it and must also close it; getMovies does both. The db is not checked here.
     * Each call makes seven helper lookups keyed by movie_id: content ids, cast, crew, backdrops,
     * covers, genres and trailers.
     */
    public static Movie getFullMovie(Cursor cursor, SQLiteDatabase db) {
        if (cursor == null || cursor.isClosed()) {
            return null;
        }

        // The cursor must contain a movie_id column. Rows from getMovies' filtered join carry it
        // from both movie_table and the join table, and the values are equal because the WHERE
        // clause joins on them.
        long mid = cursor.getLong(cursor.getColumnIndex(MOVIE_ID));

        // Grab the content ids of the movie
        ArrayList<Long> gridPhotos = MovieJoinContent.getContentIds(mid, db);

        long[] gp = new long[gridPhotos.size()];

        for (int i = 0; i < gridPhotos.size(); i++) {
            gp[i] = gridPhotos.get(i);
        }

        Movie m = new Movie(cursor);
        m.setCastPeople(CastTable.getCastMovie(mid, db));
        m.setCrewPeople(CrewTable.getCrew(mid, db));
        m.setBackdrops(ThumbnailsMovieBackdropsTable.getThumbnails(mid, db));
        m.setCovers(ThumbnailsMovieCoversTable.getThumbnails(mid, db));
        m.setContentIds(gp);
        m.setGenres(GenresJoinMovie.getGenresForMovie(mid, db));
        m.setTrailers(YoutubeTrailerMovieTable.getTrailerForMovie(db, mid));
        return m;
    }

    /**
     * The caller owns the returned cursor and must close it; it holds at most one row and starts
     * before that row.
     */
    public static Cursor getShortCursorForContentId(long contentId, SQLiteDatabase db) {
        if (db == null || !db.isOpen()) {
            return null;
        }

        // find the movie id
        long mid = MovieJoinContent.getMovieId(contentId, db);

        return db.query(MOVIE_TABLE, null, MOVIE_ID + " = " + mid, null, null, null, null, "1");

    }

    /**
     * Returns the same one-row cursor as the content-id variant, keyed directly by movie id; the
     * caller closes it.
     */
    public static Cursor getShortCursorForMovieId(long movieId, SQLiteDatabase db) {
        if (db == null || !db.isOpen()) {
            return null;
        }

        long mid = movieId;

        return db.query(MOVIE_TABLE, null, MOVIE_ID + " = " + mid, null, null, null, null, "1");
    }

    /**
     * Changes like_count relative to its stored value inside SQL instead of writing a count held
     * in memory, and sets is_liked to 1 or 0. Example: a stored count of 5 with isLiked true
     * becomes 6, and a later call with false brings it back to 5. The count moves by one on every
     * call, whatever is_liked held before.
     */
    public static void likeMovie(long mid, boolean isLiked, SQLiteDatabase db) {

        if (db == null || !db.isOpen()) {
            return;
        }

        String likeChange = " +1 ";
        if (!isLiked){
            likeChange = " -1 ";
        }

        db.beginTransaction();
        db.execSQL("UPDATE " + MOVIE_TABLE +
                " SET " + LIKE_COUNT + " = " + LIKE_COUNT + likeChange + "," +
                IS_LIKED + " = " + (isLiked ? 1 : 0) +
                " WHERE " + MOVIE_ID + " = " + mid);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Sets watched to 1 or 0 for the given id; an id with no row updates nothing.
     */
    public static void watchedMovie(long id, boolean isWatched, SQLiteDatabase Db) {
        if (Db == null ||  !Db.isOpen()) {
            return;
        }

        Db.beginTransaction();
        Db.execSQL("UPDATE " +MOVIE_TABLE + " SET " + WATCHED + " = " + (isWatched ? 1 : 0) +
                " WHERE " + MOVIE_ID + " = " + id );
        Db.setTransactionSuccessful();
        Db.endTransaction();
    }


    /**
     * Clears the resume point by writing 0 to paused_at, so later reads of that movie's paused_at
     * return 0.
     */
    public static void dontResumeMovie(long id, SQLiteDatabase db) {
        if (db == null || !db.isOpen()) {
            return;
        }

        db.beginTransaction();
        db.execSQL("UPDATE " + MOVIE_TABLE +
                " SET " + PAUSED_AT + " = " + 0 +
                " WHERE " + MOVIE_ID + " = " + id);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Unlike getFullMovieForContentId, returns null when no row matches. It also loads the short
     * ContentTable records for every linked content id and stores them as mediaContents. Genres
     * are not attached on this path.
     */
    public static Movie getFullMovie(long movieId, SQLiteDatabase Db) {

        if (Db == null || !Db.isOpen()) {
            return null;
        }

        Cursor cursor = Db.query(MOVIE_TABLE, null, MOVIE_ID + " = " + movieId, null, null, null, null, "1");
        Movie m = null;
        if (cursor != null && cursor.moveToFirst()) {
            m = new Movie(cursor);

            ArrayList<Long> contentIds = MovieJoinContent.getContentIds(movieId, Db);
            long[] c = new long[contentIds.size()];

            for (int i = 0; i < contentIds.size(); i++) {
                c[i] = contentIds.get(i);
            }

            ArrayList mediaContents = ContentTable.getShortContents(Db, c);

            m.setCastPeople(CastTable.getCastMovie(movieId, Db));
            m.setCrewPeople(CrewTable.getCrew(movieId, Db));
            m.setBackdrops(ThumbnailsMovieBackdropsTable.getThumbnails(movieId, Db));
            m.setCovers(ThumbnailsMovieCoversTable.getThumbnails(movieId, Db));
            m.setContentIds(c);
            m.setMediaContents(mediaContents);
            m.setTrailers(YoutubeTrailerMovieTable.getTrailerForMovie(Db, movieId));

        }
        if (cursor != null) {
            cursor.close();
        }
        return m;
    }


    /**
     * Writes one movie with REPLACE semantics: SQLite deletes any row with the same movie_id and
     * inserts the new values. The child records are then written in the same transaction.
     * flag_as_deleted is always reset to false, and mergedAt is stamped both on the row and on the
     * passed Movie. Returns -1 only for a missing or closed db; otherwise it returns the movie's
     * id, not the row id from insertWithOnConflict.
     */
    public static long insertOrUpdate(Movie movie, SQLiteDatabase db, long mergedAt) {
        long rowInserted = -1;

        if (db == null || !db.isOpen()) {
            return rowInserted;
        }

        ContentValues cv = new ContentValues();

        cv.put(MOVIE_ID, movie.getMovieId());
        cv.put(RELEASE_DATE, movie.getReleaseDate());
        cv.put(LIKE_COUNT, movie.getLikeCount());
        cv.put(COMMENT_COUNT, movie.getCommentCount());
        cv.put(IS_LIKED, movie.isLiked());
        cv.put(NAME, movie.getName());
        cv.put(OVERVIEW, movie.getOverview());
        cv.put(GENRE, TVShowTable.getGenres(movie.getGenres()));
        cv.put(RATING, movie.getRating());
        cv.put(MERGED_AT, mergedAt);
        cv.put(FLAG_AS_DELETED, false);
        cv.put(PAUSED_AT, movie.getPausedAt());
        cv.put(DURATION, movie.getDuration());
        cv.put(WATCHED, movie.isWatched());

        // Uses the movie's explicit cover URI when it has one. Only when that is null and a
        // non-empty covers list exists does it fall back to the thumbnail that
        // ContentUtils.getThumb picks from the list for getProfileGallery().
        String gallery = movie.getCover();
        if (movie.getCovers() != null && movie.getCovers().size() > 0 && movie.getCover() == null) {
            gallery = ContentUtils.getThumb(movie.getCovers(), ContentUtils.getProfileGallery()).getUri();
        }
        cv.put(COVER_GALLERY, gallery);

        // Applies the same fallback rule to the backdrop, reusing the gallery variable.
        gallery = movie.getBackdrop();
        if (movie.getBackdrops() != null && movie.getBackdrops().size() > 0 && movie.getBackdrop() == null) {
            gallery = ContentUtils.getThumb(movie.getBackdrops(), ContentUtils.getProfileGallery()).getUri();
        }

        cv.put(BACKDROP_GALLERY, gallery);
        movie.setMergedAtTimestamp(mergedAt);

        // Groups the movie row and every child write below so they all commit at
        // setTransactionSuccessful/endTransaction. The helpers receive the same db, so their own
        // transactions nest inside this one.
        db.beginTransaction();
        rowInserted = db.insertWithOnConflict(MOVIE_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        if (movie.getMediaContents() != null) {

            // Tags each linked content item as VideoContent before storing it, so the ContentTable
            // records carry that type; this changes the caller's objects.
            for (int i = 0; i < movie.getMediaContents().size(); i++) {
                movie.getMediaContents().get(i).setType("VideoContent");
            }

            ContentTable.insertOnly(movie.getMediaContents(), db, false, mergedAt);
        }
        if (movie.getBackdrops() != null && movie.getBackdrops().size() > 0) {
            ThumbnailsMovieBackdropsTable.insertOrUpdate(movie.getBackdrops(), movie.getMovieId(), db);
        }
        if (movie.getCovers() != null && movie.getCovers().size() > 0) {
            ThumbnailsMovieCoversTable.insertOrUpdate(movie.getCovers(), movie.getMovieId(), db);
            if (movie.getCover() == null) {
            }
        }
        if (movie.getCrewPeople() != null && movie.getCrewPeople().size() > 0) {
            CrewTable.insertOrUpdate(movie.getCrewPeople(), movie.getMovieId(), db);
        }
        if (movie.getCastPeople() != null && movie.getCastPeople().size() > 0) {
            CastTable.insertOrUpdateForMovie(movie.getCastPeople(), movie.getMovieId(), db);
        }

        if (movie.getTrailers() != null && movie.getTrailers().size() > 0) {
            YoutubeTrailerMovieTable.insert(movie, db);
        }

        if (movie.getGenres() != null && movie.getGenres().size() > 0) {
            // Adds the genres to GenresVideosTable first, then links them to this movie through
            // GenresJoinMovie.
            GenresVideosTable.addGenres((ArrayList) movie.getGenres(), db);
            GenresJoinMovie.insertOrUpdate((ArrayList) movie.getGenres(), movie.getMovieId(), db);
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        return movie.getMovieId();
    }

    /**
     * Compiles one positional INSERT and rebinds it for each movie. When replaceOnConflict is
     * false the statement becomes INSERT OR IGNORE, so a movie whose id already exists keeps its
     * stored row; otherwise the plain INSERT form is used. Child records are written for every
     * movie either way. Does nothing for a null or empty list.
     */
    public static void insert(Movies movies, SQLiteDatabase db, long mergedAt, boolean replaceOnConflict) {
        if (movies == null
                || movies.getMovies() == null
                || movies.getMovies().size() == 0) {
            return;
        }
        String sql = "INSERT ";
        if (!replaceOnConflict) {
            sql += "OR IGNORE ";
        }
        // Seventeen placeholders in createTableRequest's column order; the bind indexes below
        // follow that order.
        sql += "INTO " + MOVIE_TABLE + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

        // One transaction covers the whole batch. If anything throws before
        // setTransactionSuccessful, the finally block still closes the statement and ends the
        // transaction, so every movie in the batch is rolled back.
        db.beginTransaction();
        SQLiteStatement statement = null;
        try {
        statement = db.compileStatement(sql);

        for (Movie movie : movies.getMovies()) {
            // Resets the previous movie's values before all 17 slots are bound again.
            statement.clearBindings();

            statement.bindLong(1, movie.getMovieId());
            if (movie.getReleaseDate() == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, movie.getReleaseDate());
            }
            statement.bindLong(3, movie.getLikeCount());
            statement.bindLong(4, movie.getCommentCount());
            statement.bindLong(5, movie.isLiked() ? 1 : 0);
            // A null name or overview is stored as an empty string, while a null release date,
            // cover, backdrop or MPAA rating is stored as NULL.
            if (movie.getName() != null) {
                statement.bindString(6, movie.getName());
            } else {
                statement.bindString(6, "");
            }
            if (movie.getOverview() == null) {
                statement.bindString(7, "");
            } else {
                statement.bindString(7, movie.getOverview());
            }
            statement.bindString(8, TVShowTable.getGenres(movie.getGenres()));
            statement.bindLong(9, mergedAt);
            statement.bindLong(10, 0);
            // paused_at and duration are bound as doubles into INTEGER columns. SQLite's integer
            // affinity stores a whole value such as 120.0 as the integer 120.
            statement.bindDouble(11, movie.getPausedAt());
            statement.bindDouble(12, movie.getDuration());
            statement.bindLong(13, movie.isWatched() ? 1 : 0);
            // Rating is bound as text, so 7.5 becomes "7.5"; the REAL column affinity converts
            // numeric-looking text back to a number when it is stored.
            statement.bindString(14, String.valueOf(movie.getRating()));
            if (movie.getCover() == null) {
                statement.bindNull(15);
            } else {
                statement.bindString(15, movie.getCover());
            }
            if (movie.getBackdrop() == null) {
                statement.bindNull(16);
            } else {
                statement.bindString(16, movie.getBackdrop());
            }
            if (movie.getMpaaRating() == null) {
                statement.bindNull(17);
            }
            else {
                statement.bindString(17, movie.getMpaaRating());
            }

            // Runs this movie's row insert, then writes its child records the same way
            // insertOrUpdate does.
            statement.execute();
            if (movie.getMediaContents() != null) {


                for (int i = 0; i < movie.getMediaContents().size(); i++) {
                    movie.getMediaContents().get(i).setType("VideoContent");
                }

                ContentTable.insertOnly(movie.getMediaContents(), db, false, mergedAt);
            }
            if (movie.getBackdrops() != null && movie.getBackdrops().size() > 0) {
                ThumbnailsMovieBackdropsTable.insertOrUpdate(movie.getBackdrops(), movie.getMovieId(), db);
            }
            if (movie.getCovers() != null && movie.getCovers().size() > 0) {
                ThumbnailsMovieCoversTable.insertOrUpdate(movie.getCovers(), movie.getMovieId(), db);
            }
            if (movie.getCrewPeople() != null && movie.getCrewPeople().size() > 0) {
                CrewTable.insertOrUpdate(movie.getCrewPeople(), movie.getMovieId(), db);
            }
            if (movie.getCastPeople() != null && movie.getCastPeople().size() > 0) {
                CastTable.insertOrUpdateForMovie(movie.getCastPeople(), movie.getMovieId(), db);
            }

            if (movie.getTrailers() != null && movie.getTrailers().size() > 0) {
                YoutubeTrailerMovieTable.insert(movie, db);
            }

            if (movie.getGenres() != null && movie.getGenres().size() > 0) {
                GenresVideosTable.addGenres((ArrayList) movie.getGenres(), db);
                GenresJoinMovie.insertOrUpdate((ArrayList) movie.getGenres(), movie.getMovieId(), db);
            }
        }
        db.setTransactionSuccessful();
        } finally {
        if (statement != null) {
            statement.close();
        }
        db.endTransaction();
        }
    }

    /**
     * Returns one page of non-deleted movies, each fully loaded, or null for a missing or closed
     * db. page is 1-based: page 3 with size 20 gives LIMIT 40, 20, which is rows 41 to 60. With no
     * sort, users, tags or download flag it reads movie_table alone, newest release date first.
     * Otherwise it joins each movie to its content rows, and optionally to its downloads.
     */
    public static ArrayList<Movie> getMovies(SQLiteDatabase db, int page, int size, FilterSort filterSort, int[] users, String[] tags, boolean filter_results_by_download) {
        if (db == null || !db.isOpen()) {
            return null;
        }

        ArrayList<Movie> movies = new ArrayList<>();

        Cursor cursor = null;

        if (filterSort == null && users == null && tags == null && !filter_results_by_download) { // get all movies
            cursor = db.query(MOVIE_TABLE, null, FLAG_AS_DELETED + " = 0", null, null, null, RELEASE_DATE + " DESC", ((page - 1) * size) + ", " + size);
        } else { // get filtered movies
            String sql = "SELECT " + MOVIE_TABLE + ".*,movie_join_content_table.*,content_table.user_id,content_table.created_at";
            if (filter_results_by_download) {
                sql += ",download_content_table.content_id";
            }
            // These are implicit inner joins, so a movie with no linked content row never appears
            // in the filtered results.
            sql += " FROM " + MOVIE_TABLE + ",movie_join_content_table,content_table";
            if (filter_results_by_download) {
                sql += ",download_content_table";
            }
            sql += " WHERE " + MOVIE_TABLE + "." + MOVIE_ID + "=movie_join_content_table.movie_id"
                    + " AND movie_join_content_table.content_id = content_table.content_id";
            if (filter_results_by_download) {
                sql += " AND download_content_table.content_id = content_table.content_id";
            }
            sql += " AND " + MOVIE_TABLE + "." + FLAG_AS_DELETED + " = 0";
            if (filter_results_by_download) {
                // only top-level downloads in state 8 (successfully downloaded)
                sql += " AND download_content_table.download_parent_download_id=0"
                        + " AND download_content_table.download_state=8";
            }

            // User ids are concatenated into one parenthesised OR group. For example, users {4, 9}
            // adds AND (content_table.user_id=4 OR content_table.user_id=9), and the parentheses
            // keep the OR from mixing with the other AND conditions.
            if (users != null && users.length > 0) {
                for (int i = 0; i < users.length; i++) {
                    sql += (i == 0 ? " AND (" : " OR ") + "content_table.user_id=" + users[i];
                }
                sql += ")";
            }

            // Tags are bound as parameters rather than concatenated. Each tag becomes a substring
            // match on the genre text: the tag drama binds %drama%. SQLite's LIKE ignores ASCII
            // case in this match.
            ArrayList<String> args = new ArrayList<>();
            if (tags != null && tags.length > 0) {
                for (int i = 0; i < tags.length; i++) {
                    if (i == 0) {
                        sql += " AND (";
                    } else {
                        sql += " OR ";
                    }
                    sql += GENRE + " LIKE ?";
                    args.add("%" + tags[i] + "%");
                }
                sql += ")";
            }

            // Collapses the rows for a movie's matching contents into one row per movie. The
            // content columns, including the created_at used by the new_content sort, then come
            // from one row of each group that SQLite chooses.
            sql += " GROUP BY " + MOVIE_TABLE + "." + MOVIE_ID;

            // new_content sorts by content creation time, and title or relevancy both sort by
            // name. Any other sort key is appended verbatim as the ORDER BY expression, followed
            // by getOrder().
            if (filterSort != null && filterSort.getSort() != null) {
                if (filterSort.getSort().equalsIgnoreCase("new_content")) {
                    sql += " ORDER BY content_table.created_at";
                } else if (filterSort.getSort().equalsIgnoreCase("title") || filterSort.getSort().equalsIgnoreCase("relevancy")) {
                    sql += " ORDER BY " + NAME;
                } else {
                    sql += " ORDER BY " + filterSort.getSort();
                }
                sql += " " + filterSort.getOrder();
            }

            // Uses the same 1-based offset arithmetic as the unfiltered query.
            sql += " LIMIT " + ((page - 1) * size) + ", " + size;

            cursor = db.rawQuery(sql, args.toArray(new String[0]));
        }

        // Each row is loaded at its current position through getFullMovie(Cursor, ...), and the
        // cursor is closed here after the last row.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Movie m = getFullMovie(cursor, db);
                    movies.add(m);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return movies;
    }
}
