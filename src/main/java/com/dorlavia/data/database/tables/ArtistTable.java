/*
 * Stores artists in a SQLite table and rebuilds Artist objects, pulling images from
 * ThumbnailsArtistTable and albums from AlbumTable. getArtist loads one artist with its albums and
 * fills in the album count from them when the stored count is 0. insertOrUpdate writes the artist
 * row plus its images and albums inside one transaction. getArtists pages through artists either
 * with a plain query or, when a filter, sort or download restriction is given, with a join across
 * albums, owner links, tracks, audio and content rows grouped back to one row per artist.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.model.Artist;
import com.dorlavia.data.model.Artists;
import com.dorlavia.data.utils.FilterSort;

import java.util.ArrayList;

public class ArtistTable {

    /**
     * Table properties
     */
    public static final String ARTIST_TABLE = "artist_table";
    public static final String ARTIST_TITLE = "artist_name";
    public static final String ARTIST_ALBUM_COUNT = "album_count"; //int
    public static final String ARTIST_ID = "artist_id";
    public static final String ARTIST_IMG_URL = "image_external_url";
    public static final String ARTIST_IS_OWN = "is_own"; //boolean
    public static final String ARTIST_DESCRIPTION = "description";
    public static final String ARTIST_TRACK_COUNT = "track_count"; //int
    /**
     * updateArtistCover adds this column to existing tables; createTableRequest includes it for
     * new ones.
     */
    public static final String ARTIST_COVER = "cover";


    public static final String MERGED_AT = "merged_at";//Last synchro datetime

    /**
     * Request to create table
     *
     * @param db
     */
    public static void createTableRequest(SQLiteDatabase db) {
        String req;

        // The artist id is a plain INTEGER PRIMARY KEY supplied by the caller, so repeated inserts
        // of one id are resolved by the conflict mode passed to insertOrUpdate.
        req = "CREATE TABLE " + ARTIST_TABLE + " ( "
                + ARTIST_ID + " INTEGER PRIMARY KEY" + ","
                + ARTIST_TITLE + " TEXT" + ","
                + ARTIST_ALBUM_COUNT + " INTEGER" + ","
                + ARTIST_IMG_URL + " TEXT" + ","
                + ARTIST_IS_OWN + " BOOLEAN" + ","
                + ARTIST_DESCRIPTION + " TEXT" + ","
                + MERGED_AT + " INTEGER" + ","
                + ARTIST_TRACK_COUNT + " INTEGER" + ","
                + ARTIST_COVER + " TEXT" +
                ");";
        db.execSQL(req);

        req = "CREATE INDEX " + ARTIST_ID + "_index ON " + ARTIST_TABLE + "(" + ARTIST_ID + ");";
        db.execSQL(req);
    }

    /**
     * Must run only on a table lacking the cover column, since SQLite rejects adding a column that
     * already exists.
     */
    public static void updateArtistCover(SQLiteDatabase db) {
        db.beginTransaction();
        String req = "ALTER TABLE artist_table ADD COLUMN cover TEXT";
        db.execSQL(req);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Delete all records
     *
     * @param db
     */

    public static void deleteAll(SQLiteDatabase db) {
        db.delete(ARTIST_TABLE, null, null);
    }

    /**
     * Get artist from DB
     *
     * @param db
     * @param idArtist: id of artist we want
     */

    public static Artist getArtist(long idArtist, SQLiteDatabase db, boolean mustBeDownloaded) {
        // Returns null for a null or closed db or an unknown id. Otherwise the artist comes back
        // with its images and with its non-deleted albums from AlbumTable.getAlbums, each of which
        // carries its sleeves.
        Artist artist = null;
        Cursor cursor;
        String argSelect = null;

        if (db == null || !db.isOpen()) {
            return artist;
        }

        argSelect = ARTIST_ID + " = " + idArtist;

        cursor = db.query(ARTIST_TABLE, null, argSelect, null, null, null, null, "1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                artist = new Artist(cursor);
                artist.setImages(ThumbnailsArtistTable.getThumbnails(idArtist, db));
                artist.setAlbums(AlbumTable.getAlbums(db, idArtist, mustBeDownloaded));

                // A stored count of 0 is replaced by the number of loaded albums, e.g. 0 stored
                // and 4 non-deleted albums gives 4; a nonzero stored count is kept even if it
                // differs from the list size.
                if (artist.getAlbumCount() == 0 && artist.getAlbums() != null) {
                    artist.setAlbumCount(artist.getAlbums().size());
                }
            }
            cursor.close();
        }
        return artist;
    }

    /**
     * Insert or update artist
     *
     * @param artist
     * @param db
     * @param timestamp
     */
    public static long insertOrUpdate(Artist artist, SQLiteDatabase db, long timestamp, boolean
            replaceOnConflict) {
        // Returns -1 without writing for a null or closed db or a null artist; otherwise it
        // returns the artist's own id whether the row was inserted, replaced or ignored.
        if (db == null || !db.isOpen()) {
            return -1;
        }

        if (artist == null) {
            return -1;
        }

        ContentValues cv;

        cv = new ContentValues();
        cv.put(ARTIST_ID, artist.getId());
        cv.put(ARTIST_TITLE, artist.getName());
        cv.put(ARTIST_ALBUM_COUNT, artist.getAlbumCount());
        cv.put(ARTIST_TRACK_COUNT, artist.getTrackCount());
        cv.put(ARTIST_IS_OWN, artist.isOwner());
        cv.put(ARTIST_DESCRIPTION, artist.getDescription());
        cv.put(MERGED_AT, timestamp);
        cv.put(ARTIST_COVER, artist.getCover());

        // The object gets the same merge timestamp that is stored in merged_at.
        artist.setMergedAtTimestamp(timestamp);

        // The artist row, its images and its albums are written inside this one transaction.
        db.beginTransaction();

        if (replaceOnConflict) {
            db.insertWithOnConflict(ARTIST_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            db.insertWithOnConflict(ARTIST_TABLE, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
        }

        if (artist.getImages() != null && artist.getImages().size() > 0) {
            ThumbnailsArtistTable.insertOrUpdate(artist.getImages(), artist.getId(), db);
        }

        // Albums go through AlbumTable's list overload, which writes each album's own artist back
        // with ignore-on-conflict; AlbumTable.insertOrUpdate also needs a user session with user
        // info, or each album is skipped with -1.
        if (artist.getAlbums() != null && artist.getAlbums().size() > 0) {
            AlbumTable.insertOrUpdate(artist.getAlbums(), db, timestamp);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return artist.getId();
    }

    /**
     * Writes each artist with ignore-on-conflict; returns the last id, or -1 for a null or empty
     * container.
     */
    public static long insertOrUpdate(Artists artists, SQLiteDatabase db, long timestamp) {
        if (artists == null || artists.getArtists() == null || artists.getArtists().size() == 0) {
            return -1;
        }
        long id = -1;

        for (int i = 0; i < artists.getArtists().size(); i++) {
            id = insertOrUpdate(artists.getArtists().get(i), db, timestamp, false);
        }

        return id;

    }

    public static ArrayList<Artist> getArtists(SQLiteDatabase db, int page, int pageSize, FilterSort
            filterSort, int[] contributors, String[] genres, boolean mustBeDownloaded) {
        ArrayList<Artist> list = null;
        Cursor cursor;

        if (db == null || !db.isOpen()) {
            return list;
        }
        list = new ArrayList<Artist>();

        // With no sort, contributors, genres or download restriction, artists are read straight
        // from the table by name A to Z with offset (page - 1) * pageSize, e.g. page 2 of size 10
        // reads rows 10 to 19. Artists without albums appear here but not in the joined branch.
        if (filterSort == null && contributors == null && genres == null && !mustBeDownloaded) {

            cursor = db.query(ARTIST_TABLE, null, null, null, null, null, ARTIST_TITLE + " ASC",
                    ((page - 1) * pageSize) + ", " + pageSize);
        } else {
            String req;

            // The download variant adds download_album_table, so only artists with a downloaded
            // album qualify.
            if (mustBeDownloaded) {
                req = "SELECT " + ArtistTable.ARTIST_TABLE + ".*,album_user_table.*," +
                        AlbumTable.ALBUM_TABLE + ".album_id,download_album_table.download_album_id," + AlbumTable.ALBUM_TABLE + "." + AlbumTable.FRIEND_OWNER_IDS + "," +
                        "content_table.content_id,audio_table.*,track_table.track_id," +
                        "track_table.artist_id,content_table.created_at" +
                        " FROM " + ArtistTable.ARTIST_TABLE + "," + AlbumJoinUser.ALBUM_USER_TABLE + "," + AlbumTable.ALBUM_TABLE + "," +
                        "download_album_table,content_table,audio_table,"
                        + "track_table" +
                        " WHERE " + AlbumTable.ALBUM_TABLE + "." + AlbumTable.ALBUM_ID + "=" + AlbumJoinUser.ALBUM_USER_TABLE + "." + AlbumJoinUser.ALBUM_ID +
                        " AND " + AlbumTable.ALBUM_TABLE + "." + AlbumTable.ARTIST_ID + "=" + ArtistTable.ARTIST_TABLE + "." + ArtistTable.ARTIST_ID +
                        " AND download_album_table.download_album_id=" + AlbumTable.ALBUM_TABLE + "." + AlbumTable.ALBUM_ID +
                        " AND audio_table.track_id=track_table.track_id" +
                        " AND track_table.artist_id=" + ArtistTable.ARTIST_TABLE + "." + ArtistTable.ARTIST_ID +
                        " AND content_table.content_id=audio_table.content_id" +
                        " AND " + AlbumTable.ALBUM_TABLE + "." + AlbumTable.FLAG_AS_DELETED + " = 0";
            } else {
                // The inner comma joins keep only artists that have a non-deleted album with an
                // owner link and at least one track whose audio row points at a content row; each
                // such combination is a row until GROUP BY artist_id collapses them.
                req = "SELECT " + ArtistTable.ARTIST_TABLE + ".*,album_user_table.*," +
                        AlbumTable.ALBUM_TABLE + ".album_id," + AlbumTable.ALBUM_TABLE + "." + AlbumTable.FRIEND_OWNER_IDS + "," +
                        "content_table.content_id,content_table.created_at,audio_table.*,track_table.track_id," +
                        "track_table.artist_id" +
                        " FROM " + ArtistTable.ARTIST_TABLE + "," + AlbumJoinUser.ALBUM_USER_TABLE + "," + AlbumTable.ALBUM_TABLE + "," +
                        "content_table,audio_table,"
                        + "track_table" +
                        " WHERE " + AlbumTable.ALBUM_TABLE + "." + AlbumTable.ALBUM_ID + "=" + AlbumJoinUser.ALBUM_USER_TABLE + "." + AlbumJoinUser.ALBUM_ID +
                        " AND " + AlbumTable.ALBUM_TABLE + "." + AlbumTable.ARTIST_ID + "=" + ArtistTable.ARTIST_TABLE + "." + ArtistTable.ARTIST_ID +
                        " AND audio_table.track_id=track_table.track_id" +
                        " AND track_table.artist_id=" + ArtistTable.ARTIST_TABLE + "." + ArtistTable.ARTIST_ID +
                        " AND content_table.content_id=audio_table.content_id" +
                        " AND " + AlbumTable.ALBUM_TABLE + "." + AlbumTable.FLAG_AS_DELETED + " = 0";
            }

            String where = "";
            // Each contributor id adds an OR'd LIKE test on the comma-wrapped friend_owner_ids of
            // the joined album, matching whole ids only.
            if (contributors != null && contributors.length > 0) {
                for (int i = 0; i < contributors.length; i++) {
                    where += (i == 0 ? " AND (" : " OR ") + "(',' || " + AlbumTable.ALBUM_TABLE + "." + AlbumTable.FRIEND_OWNER_IDS + " || ',') LIKE '%," + contributors[i] + ",%'";
                }
                where += ")";
            }

            // Adds a second AND group requiring the joined link row's user_id to match one of the
            // same ids, so rows must pass both the text test and the link test.
            if (contributors != null && contributors.length > 0) {
                for (int i = 0; i < contributors.length; i++) {
                    if (i == 0) {
                        where += " AND (";
                    } else {
                        where += " OR ";
                    }
                    where += AlbumJoinUser.ALBUM_USER_TABLE + "." + AlbumJoinUser.USER_ID + " = " + contributors[i];
                }

                where += ")";
            }

            where += " GROUP BY " + ArtistTable.ARTIST_TABLE + "." + ArtistTable.ARTIST_ID;

            // LIMIT ends the string and any ORDER BY is prefixed to it, giving GROUP BY ... ORDER
            // BY ... LIMIT.
            String postReq = " LIMIT " + ((page - 1) * pageSize) + ", " + pageSize;
            if (filterSort != null && filterSort.getSort() != null) {
                // created_at sorts by the joined content row's created_at, taken from one of the
                // rows grouped into each artist; any other non-null key sorts by artist name.
                // getOrder() is appended as given.
                if (filterSort.getSort().equalsIgnoreCase("created_at")) {
                    postReq = " ORDER BY content_table.created_at " + filterSort.getOrder() + postReq;
                } else {
                    postReq = " ORDER BY " + ARTIST_TABLE + "." + ARTIST_TITLE + " " + filterSort.getOrder() + postReq;
                }
            }

            req += where + postReq;

            cursor = db.rawQuery(req, null);
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Each row becomes an Artist from the cursor alone; unlike getArtist, no
                    // images or albums are queried here.
                    Artist artist = new Artist(cursor);
                    list.add(artist);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return list;
    }

}
