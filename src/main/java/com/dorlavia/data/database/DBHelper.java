/*
 * Creates and migrates the app's local SQLite database through Android's SQLiteOpenHelper, which
 * calls onCreate when the database file does not exist yet and onUpgrade when the stored version
 * is lower than the one passed to its constructor. onCreate hands the same SQLiteDatabase to each
 * table class in turn, and each class runs its own schema statements. onUpgrade either drops
 * tables through dropAllTables and rebuilds them with onCreate, or applies version-gated steps in
 * ascending order inside one transaction. The table classes build their own statements, while
 * dropAllTables names tables by literal strings, so the two must be changed together.
 */
package com.dorlavia.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorlavia.data.database.tables.AlbumJoinUser;
import com.dorlavia.data.database.tables.AlbumTable;
import com.dorlavia.data.database.tables.ArtistTable;
import com.dorlavia.data.database.tables.AudioContentTable;
import com.dorlavia.data.database.tables.CastTable;
import com.dorlavia.data.database.tables.CategoryTable;
import com.dorlavia.data.database.tables.CollectionJoinMovie;
import com.dorlavia.data.database.tables.CollectionJoinShow;
import com.dorlavia.data.database.tables.CollectionJoinTrack;
import com.dorlavia.data.database.tables.CollectionTable;
import com.dorlavia.data.database.tables.ContentTable;
import com.dorlavia.data.database.tables.CrewTable;
import com.dorlavia.data.database.tables.DownloadAlbumTable;
import com.dorlavia.data.database.tables.DownloadContentTable;
import com.dorlavia.data.database.tables.EpisodeJoinContent;
import com.dorlavia.data.database.tables.EpisodeTable;
import com.dorlavia.data.database.tables.GenresJoinMovie;
import com.dorlavia.data.database.tables.GenresJoinShow;
import com.dorlavia.data.database.tables.GenresMusicTable;
import com.dorlavia.data.database.tables.GenresVideosTable;
import com.dorlavia.data.database.tables.HlsPlaylistTable;
import com.dorlavia.data.database.tables.MovieJoinContent;
import com.dorlavia.data.database.tables.MovieTable;
import com.dorlavia.data.database.tables.PhotosVideosTable;
import com.dorlavia.data.database.tables.TVShowJoinEpisode;
import com.dorlavia.data.database.tables.TVShowSeasonTable;
import com.dorlavia.data.database.tables.TVShowTable;
import com.dorlavia.data.database.tables.ThumbnailsAlbumTable;
import com.dorlavia.data.database.tables.ThumbnailsArtistTable;
import com.dorlavia.data.database.tables.ThumbnailsCollectionTable;
import com.dorlavia.data.database.tables.ThumbnailsContentCoverTable;
import com.dorlavia.data.database.tables.ThumbnailsContentTable;
import com.dorlavia.data.database.tables.ThumbnailsContentVideoTable;
import com.dorlavia.data.database.tables.ThumbnailsDownloadContentTable;
import com.dorlavia.data.database.tables.ThumbnailsEpisodeTable;
import com.dorlavia.data.database.tables.ThumbnailsMovieBackdropsTable;
import com.dorlavia.data.database.tables.ThumbnailsMovieCoversTable;
import com.dorlavia.data.database.tables.ThumbnailsTVShowCoversTable;
import com.dorlavia.data.database.tables.ThumbnailsTVShowFanartsTable;
import com.dorlavia.data.database.tables.TrackJoinAlbum;
import com.dorlavia.data.database.tables.TrackJoinPlaylist;
import com.dorlavia.data.database.tables.TrackTable;
import com.dorlavia.data.database.tables.UserFilterMovie;
import com.dorlavia.data.database.tables.UserFilterMusic;
import com.dorlavia.data.database.tables.UserFilterTVShow;
import com.dorlavia.data.database.tables.UserTable;
import com.dorlavia.data.database.tables.YoutubeTrailerMovieTable;
import com.dorlavia.data.database.tables.YoutubeTrailerShowTable;

/**
 * Helper for managing DB tables
 */

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Schema version stored in the database file. Raising it makes SQLiteOpenHelper call onUpgrade
     * on existing installs with this value as newVersion. A stored version above it goes to the
     * framework's onDowngrade, which this class does not override.
     */
    private static final int DB_VERSION = 14;
    /**
     * Name of the database file that SQLiteOpenHelper opens, or creates on first use, in the app's
     * databases directory.
     */
    private static final String DB_NAME = "streamnation_db";


    /**
     * Standard entry point: opens the fixed database at DB_VERSION with the default cursor
     * factory.
     */
    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Only the factory argument reaches SQLiteOpenHelper; the name and version stay fixed at
     * DB_NAME and DB_VERSION, so every instance opens the same file at version 14.
     */
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DB_NAME, factory, DB_VERSION);
    }

    /**
     * Runs only for a fresh database. A new install is created straight at DB_VERSION and never
     * passes through onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Groups all the creates so they commit together when endTransaction is reached after
        // setTransactionSuccessful. SQLiteOpenHelper already holds a transaction around this
        // callback, so this one is nested inside it.
        db.beginTransaction();

        // Every table class gets the same open database and issues its own DDL. Any table added to
        // this list also needs a creation step in onUpgrade, as CategoryTable and the collection
        // tables have, or existing installs will not get it.
        UserTable.createTableRequest(db);
        ContentTable.createTableRequest(db);
        ArtistTable.createTableRequest(db);
        AlbumTable.createTableRequest(db);
        ThumbnailsAlbumTable.createTableRequest(db);
        ThumbnailsArtistTable.createTableRequest(db);
        ThumbnailsContentTable.createTableRequest(db);
        ThumbnailsContentCoverTable.createTableRequest(db);
        ThumbnailsMovieBackdropsTable.createTableRequest(db);
        ThumbnailsMovieCoversTable.createTableRequest(db);
        ThumbnailsTVShowCoversTable.createTableRequest(db);
        ThumbnailsTVShowFanartsTable.createTableRequest(db);
        ThumbnailsDownloadContentTable.createTableRequest(db);
        ThumbnailsContentVideoTable.createTableRequest(db);
        CastTable.createTableRequest(db);
        CrewTable.createTableRequest(db);
        TVShowTable.createTableRequest(db);
        TrackTable.createTableRequest(db);
        AudioContentTable.createTableRequest(db);
        MovieTable.createTableRequest(db);
        PhotosVideosTable.createTableRequest(db);
        EpisodeTable.createTableRequest(db);
        EpisodeJoinContent.createTableRequest(db);
        HlsPlaylistTable.createTableRequest(db);
        MovieJoinContent.createTableRequest(db);
        TVShowJoinEpisode.createTableRequest(db);
        TVShowSeasonTable.createTableRequest(db);
        GenresVideosTable.createTableRequest(db);
        GenresMusicTable.createTableRequest(db);
        UserFilterMusic.createTableRequest(db);
        UserFilterMovie.createTableRequest(db);
        UserFilterTVShow.createTableRequest(db);
        TrackJoinPlaylist.createTableRequest(db);
        TrackJoinAlbum.createTableRequest(db);
        AlbumJoinUser.createTableRequest(db);
        DownloadContentTable.createTableRequest(db);
        DownloadAlbumTable.createTableRequest(db);
        CategoryTable.createTableRequest(db);
        ThumbnailsEpisodeTable.createTableRequest(db);
        GenresJoinShow.createTableRequest(db);
        GenresJoinMovie.createTableRequest(db);
        YoutubeTrailerMovieTable.createTableRequest(db);
        YoutubeTrailerShowTable.createTableRequest(db);
        CollectionTable.createTableRequest(db);
        CollectionJoinTrack.createTableRequest(db);
        CollectionJoinMovie.createTableRequest(db);
        CollectionJoinShow.createTableRequest(db);
        ThumbnailsCollectionTable.createTableRequest(db);

        // Marking success before endTransaction is what makes the nested transaction commit.
        // Without it, endTransaction rolls back every create above.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * oldVersion is the version stored in the file, and newVersion is DB_VERSION as passed by the
     * constructors.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For a target version of 5 or lower no data is migrated. Tables are dropped first so that
        // onCreate rebuilds them from an empty state.
        if (newVersion <= 5) {
            dropAllTables(db);
            onCreate(db);
        } else {
            // All migration steps below run in one nested transaction, so an upgrade is either
            // applied in full or not at all.
            db.beginTransaction();

            // Any database at version 5 or below gets the cover gallery change, applied as raw
            // SQL built by the table classes.
            if (oldVersion <= 5) {
                db.execSQL(MovieTable.updateMovieTableCoverGallery());
                db.execSQL(TVShowTable.updateTVShowTableCoverGallery());
            }
            // The checks are separate ifs rather than else-ifs, so an old database passes through
            // every later step in order. For example, oldVersion 9 runs the steps for below 10,
            // 11, 12 and 13 and then the version-14 step, while oldVersion 13 runs only the
            // version-14 step.
            if (oldVersion < 7) {
                // Version 7 introduced the category table, so it is created here for databases
                // that were made before it existed.
                CategoryTable.createTableRequest(db);
                TVShowTable.updateTVShowTableResume(db);
                EpisodeTable.updateEpisodeTableDuration(db);
            }
            // Version 8 steps: season episode data, the MPAA rating changes for shows and movies,
            // the episode thumbnail table, and the cast episode change.
            if (oldVersion < 8) {
                TVShowSeasonTable.updateSeasonEpisodes(db);
                TVShowTable.updateTVShowTableMPaaRating(db);
                ThumbnailsEpisodeTable.createTableRequest(db);
                MovieTable.updateMovieTableMpaa(db);
                CastTable.updateCastEpisode(db);
            }
            if (oldVersion < 9) {
                EpisodeTable.updateEpisodeTablePausedAt(db);
            }
            // Version 10 adds the genre join tables and the trailer tables, after the genres table
            // update.
            if (oldVersion < 10) {
                GenresVideosTable.updateGenresMovie(db);
                GenresJoinShow.createTableRequest(db);
                GenresJoinMovie.createTableRequest(db);
                YoutubeTrailerMovieTable.createTableRequest(db);
                YoutubeTrailerShowTable.createTableRequest(db);
            }
            if (oldVersion < 11) {
                CategoryTable.updateCategoryTag(db);
            }
            if (oldVersion < 12) {
                CategoryTable.updateTVEndpoint(db);
            }
            // Version 13 adds the collection table, its three join tables and its thumbnail table,
            // and applies the artist cover change.
            if (oldVersion < 13) {
                CollectionTable.createTableRequest(db);
                CollectionJoinTrack.createTableRequest(db);
                CollectionJoinMovie.createTableRequest(db);
                CollectionJoinShow.createTableRequest(db);
                ThumbnailsCollectionTable.createTableRequest(db);
                ArtistTable.updateArtistCover(db);
            }
            // This step checks newVersion rather than oldVersion, so it runs on every upgrade
            // whose target is 14, whatever the stored version was. As at the top of this block,
            // the table classes return raw SQL that is run here.
            if (newVersion == 14) {
                db.execSQL(MovieTable.updateMovieTableBackdropGallery());
                db.execSQL(TVShowTable.updateTVShowTableBackdropGallery());
            }

            // Commits every step that ran above. Without this call, endTransaction rolls the whole
            // migration back.
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }



    /**
     * Removes tables by literal name inside its own nested transaction. IF EXISTS lets a DROP pass
     * silently for a table that this database never had, such as one added in a later version.
     * Renaming a table in its table class needs the matching name changed here.
     */
    private static void dropAllTables(SQLiteDatabase db) {
        db.beginTransaction();

        db.execSQL("DROP TABLE IF EXISTS user_table");
        db.execSQL("DROP TABLE IF EXISTS content_table");
        db.execSQL("DROP TABLE IF EXISTS artist_table");
        db.execSQL("DROP TABLE IF EXISTS album_table");
        db.execSQL("DROP TABLE IF EXISTS thumbnails_album_table");
        db.execSQL("DROP TABLE IF EXISTS thumbnails_artist_table");
        db.execSQL("DROP TABLE IF EXISTS thumbnails_content_table");
        db.execSQL("DROP TABLE IF EXISTS thumbnails_content_cover_table");
        db.execSQL("DROP TABLE IF EXISTS thumbnails_movie_backdrops_table");
        db.execSQL("DROP TABLE IF EXISTS thumbnails_movie_covers_table");
        db.execSQL("DROP TABLE IF EXISTS thumbnails_tv_covers_table");
        db.execSQL("DROP TABLE IF EXISTS thumbnails_tv_fanarts_table");
        db.execSQL("DROP TABLE IF EXISTS thumbnails_download_content_table");
        db.execSQL("DROP TABLE IF EXISTS thumbnails_content_video_table");
        db.execSQL("DROP TABLE IF EXISTS cast_table");
        db.execSQL("DROP TABLE IF EXISTS crew_table");
        db.execSQL("DROP TABLE IF EXISTS tvshow_table");
        db.execSQL("DROP TABLE IF EXISTS track_table");
        db.execSQL("DROP TABLE IF EXISTS movie_table");
        db.execSQL("DROP TABLE IF EXISTS photosvideos_table");
        db.execSQL("DROP TABLE IF EXISTS episode_table");
        db.execSQL("DROP TABLE IF EXISTS episode_join_content_table");
        db.execSQL("DROP TABLE IF EXISTS hls_playlist_table");
        db.execSQL("DROP TABLE IF EXISTS movie_join_content_table");
        db.execSQL("DROP TABLE IF EXISTS tvshow_join_episode_table");
        db.execSQL("DROP TABLE IF EXISTS tvshow_season_table");
        db.execSQL("DROP TABLE IF EXISTS genres_movie_table");
        db.execSQL("DROP TABLE IF EXISTS genres_music_table");
        db.execSQL("DROP TABLE IF EXISTS user_music_table");
        db.execSQL("DROP TABLE IF EXISTS user_movie_table");
        db.execSQL("DROP TABLE IF EXISTS user_tvshow_table");
        db.execSQL("DROP TABLE IF EXISTS track_album_table");
        db.execSQL("DROP TABLE IF EXISTS track_playlist_table");
        db.execSQL("DROP TABLE IF EXISTS audio_table");
        db.execSQL("DROP TABLE IF EXISTS album_user_table");
        db.execSQL("DROP TABLE IF EXISTS download_content_table");
        db.execSQL("DROP TABLE IF EXISTS download_album_table");
        db.execSQL("DROP TABLE IF EXISTS thumbnails_tv_episode_table");
        db.execSQL("DROP TABLE IF EXISTS category_table");
        db.execSQL("DROP TABLE IF EXISTS collection_table");
        db.execSQL("DROP TABLE IF EXISTS collection_track_table");
        db.execSQL("DROP TABLE IF EXISTS collection_movie_table");
        db.execSQL("DROP TABLE IF EXISTS collection_show_table");
        db.execSQL("DROP TABLE IF EXISTS thumbnails_collection_table");

        // Marks the drops as successful so that endTransaction commits them and onCreate can then
        // build the tables again.
        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
