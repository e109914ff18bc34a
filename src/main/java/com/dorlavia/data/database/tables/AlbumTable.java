/*
 * Stores albums in a SQLite table and rebuilds Album objects from it, pulling each album's sleeves
 * from ThumbnailsAlbumTable and, for full reads, its tracks from TrackTable. Writes go through
 * insertOrUpdate, which records owners both as a comma-separated text column and as link rows via
 * AlbumJoinUser, then writes the album row, sleeves, artist and tracks inside one transaction. The
 * list reads skip rows flagged as deleted, and the paged list switches from a plain table query to
 * a hand-built join when any filter, sort, owner list or download restriction is given. Artist
 * writes and album writes call each other, so an artist carrying albums stores them too.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.UserSession;
import com.dorlavia.data.model.Album;
import com.dorlavia.data.model.Albums;
import com.dorlavia.data.utils.FilterSort;

import java.util.ArrayList;

public class AlbumTable {

    /**
     * Table properties
     */
    public static final String ALBUM_TABLE = "album_table";
    public static final String ALBUM_TITLE = "album_name";
    public static final String ALBUM_RELEASE_DATE = "release_date";//long
    public static final String ALBUM_ID = "album_id";
    public static final String ALBUM_EXT_URL = "sleeve_external_url";
    public static final String ALBUM_IS_OWN = "is_own"; //boolean
    public static final String TRACK_COUNT = "track_count"; //int
    public static final String DEFAULT_ORDER = "default_order";
    public static final String ARTIST_ID = "artist_id";
    /**
     * Set from the timestamp passed to insertOrUpdate, which also stamps the same value onto the
     * Album object.
     */
    public static final String MERGED_AT = "merged_at";//Last synchro datetime
    /**
     * Both list reads keep only rows where this is 0; getAlbum and getAlbumShort return flagged
     * rows as well.
     */
    public static final String FLAG_AS_DELETED = "flag_as_deleted";//To let us know if this element must be deleted


    /**
     * Written without a trailing comma; queries wrap it in commas so that a LIKE '%,id,%' test
     * matches whole ids only, e.g. '3,45' becomes ',3,45,', which matches ',45,' but not ',4,'.
     */
    public static final String FRIEND_OWNER_IDS = "friend_owner_ids"; // comma separated userId

    /**
     * Request to create table
     *
     * @param db
     */

    public static void createTableRequest(SQLiteDatabase db) {
        String req;

        // The album id is a plain INTEGER PRIMARY KEY supplied by the caller, so a second insert
        // with the same id is either replaced or ignored depending on the conflict mode chosen in
        // insertOrUpdate.
        req = "CREATE TABLE " + ALBUM_TABLE + " ( "
                + ALBUM_ID + " INTEGER PRIMARY KEY" + ","
                + ALBUM_TITLE + " TEXT" + ","
                + ALBUM_EXT_URL + " TEXT" + ","
                + ALBUM_RELEASE_DATE + " INTEGER" + ","
                + TRACK_COUNT + " INTEGER" + ","
                + MERGED_AT + " INTEGER" + ","
                + FLAG_AS_DELETED + " BOOLEAN" + ","
                + ALBUM_IS_OWN + " BOOLEAN" + ","
                + FRIEND_OWNER_IDS + " TEXT" + ","
                + ARTIST_ID + " INTEGER FOREIGNKEY REFERENCES " + ArtistTable.ARTIST_TABLE + " (" + ArtistTable.ARTIST_ID + ")"
                + ")";
        db.execSQL(req);

        req = "CREATE INDEX " + ALBUM_ID + "_index ON " + ALBUM_TABLE + "(" + ALBUM_ID + ");";
        db.execSQL(req);

        // Index on artist_id, the column the per-artist read filters on.
        req = "CREATE INDEX album_" + ARTIST_ID + "_index ON " + ALBUM_TABLE + "(" + ARTIST_ID + ");";
        db.execSQL(req);
    }

    /**
     * Delete all records
     *
     * @param db
     */

    public static void deleteAll(SQLiteDatabase db) {
        db.delete(ALBUM_TABLE, null, null);
    }

    /**
     * Get album from DB
     *
     * @param db
     * @param id : id of album to get
     */

    public static Album getAlbum(long id, SQLiteDatabase db) {
        // Returns null when the db is null or closed or no row has this id; otherwise the album
        // comes back with its sleeves and tracks, each loaded by a further query.
        Album album = null;
        Cursor cursor;
        String argSelect = null;

        if (db == null || !db.isOpen()) {
            return album;
        }

        argSelect = ALBUM_ID + " = " + id;

        // Limit 1 because the id is the primary key; the deleted flag is not checked in this
        // lookup.
        cursor = db.query(ALBUM_TABLE, null, argSelect, null, null, null, null, "1");

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                album = new Album(cursor);
                album.setSleeves(ThumbnailsAlbumTable.getThumbnails(id, db));
                album.setTracks(TrackTable.getTracks(id, db));
            }
            cursor.close();
        }
        return album;
    }

    /**
     * Get album from DB without the tracks
     *
     * @param db
     * @param id : id of album to get
     */

    public static Album getAlbumShort(long id, SQLiteDatabase db) {
        // Same lookup as getAlbum except that the TrackTable query is skipped, so no tracks are
        // loaded here.
        Album album = null;
        Cursor cursor;
        String argSelect = null;

        if (db == null || !db.isOpen()) {
            return album;
        }
        argSelect = ALBUM_ID + " = " + id;

        cursor = db.query(ALBUM_TABLE, null, argSelect, null, null, null, null, "1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                album = new Album(cursor);
                album.setSleeves(ThumbnailsAlbumTable.getThumbnails(id, db));
            }
            cursor.close();
        }
        return album;
    }

    /**
     * Get albums list from DB for particular artist
     *
     * @param db                : Database pointer
     * @param idArtist          : artist id you want
     * @param mustBeDownloaded: not used here
     */
    public static ArrayList<Album> getAlbums(SQLiteDatabase db, long idArtist, boolean mustBeDownloaded) {

        // Returns null only when the db is null or closed; otherwise an empty or filled list.
        ArrayList<Album> list = null;
        Cursor cursor;
        String argSelect = null;

        if (db == null || !db.isOpen()) {
            return list;
        }
        list = new ArrayList<Album>();

        argSelect = FLAG_AS_DELETED + " = 0 AND " + ARTIST_ID + " = " + idArtist;

        // Groups by album id and orders newest release first; each album then gets its sleeves
        // through one more query per row.
        cursor = db.query(ALBUM_TABLE, null, argSelect, null, ALBUM_ID, null, ALBUM_RELEASE_DATE + " DESC");

        if (cursor != null) {
            if (cursor.moveToFirst()) {

                do {
                    Album album = new Album(cursor);
                    album.setSleeves(ThumbnailsAlbumTable.getThumbnails(album.getId(), db));
                    list.add(album);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return list;
    }

    /**
     * Get albums list from DB
     *
     * @param db                : Database pointer
     * @param page              : current page
     * @param pageSize          : number of element per page
     * @param mustBeDownloaded: only albums that have been downloaded
     */
    public static ArrayList<Album> getAlbums(SQLiteDatabase db, int page, int pageSize, FilterSort filterSort,
                                             int[] friendOwnerIds, String[] filters,
                                             boolean mustBeDownloaded) {
        ArrayList<Album> list = null;
        Cursor cursor;

        if (db == null || !db.isOpen()) {
            return list;
        }
        list = new ArrayList<Album>();

        // With no sort, owner list, filters or download restriction, a plain query on the album
        // table is enough. The offset is (page - 1) * pageSize, so pages start at 1, e.g. page 3
        // with pageSize 20 reads rows 40 to 59.
        if (filterSort == null && friendOwnerIds == null && filters == null && !mustBeDownloaded) {
            cursor = db.query(ALBUM_TABLE, null, FLAG_AS_DELETED + " = 0", null,
                    null, null, ALBUM_RELEASE_DATE + " DESC", ((page - 1) * pageSize) + ", " + pageSize);
        } else {
            String req;

            // The download variant adds download_album_table to the join, so only albums with a
            // row there are returned.
            if (mustBeDownloaded) {
                req = "SELECT " + ALBUM_TABLE + ".*,album_user_table.*," + ArtistTable.ARTIST_TABLE + ".*," +
                        "download_album_table.download_album_id" +
                        " FROM " + ALBUM_TABLE + "," + AlbumJoinUser.ALBUM_USER_TABLE + "," + ArtistTable.ARTIST_TABLE + ",download_album_table" +
                        " WHERE " + ALBUM_TABLE + "." + ALBUM_ID + "=" + AlbumJoinUser.ALBUM_USER_TABLE + "." + AlbumJoinUser.ALBUM_ID +
                        " AND " + ALBUM_TABLE + "." + ARTIST_ID + "=" + ArtistTable.ARTIST_TABLE + "." + ArtistTable.ARTIST_ID +
                        " AND " + ALBUM_TABLE + "." + FLAG_AS_DELETED + " = 0" +
                        " AND download_album_table.download_album_id=" + ALBUM_TABLE + "." + ALBUM_ID;
            } else {
                // The inner comma joins keep only albums that have at least one album_user_table
                // link and an existing artist row; each link yields its own row until GROUP BY
                // album_id collapses them.
                req = "SELECT " + ALBUM_TABLE + ".*,album_user_table.*," + ArtistTable.ARTIST_TABLE + ".* FROM " + ALBUM_TABLE + "," + AlbumJoinUser.ALBUM_USER_TABLE + "," + ArtistTable.ARTIST_TABLE +
                        " WHERE " + ALBUM_TABLE + "." + ALBUM_ID + "=" + AlbumJoinUser.ALBUM_USER_TABLE + "." + AlbumJoinUser.ALBUM_ID +
                        " AND " + ALBUM_TABLE + "." + ARTIST_ID + "=" + ArtistTable.ARTIST_TABLE + "." + ArtistTable.ARTIST_ID +
                        " AND " + ALBUM_TABLE + "." + FLAG_AS_DELETED + " = 0";
            }

            String where = "";
            // Each owner id adds an OR'd LIKE test on the comma-wrapped owner text, e.g. ids {3,
            // 8} give AND ((',' || friend_owner_ids || ',') LIKE '%,3,%' OR ... LIKE '%,8,%').
            if (friendOwnerIds != null && friendOwnerIds.length > 0) {
                for (int i = 0; i < friendOwnerIds.length; i++) {
                    where += (i == 0 ? " AND (" : " OR ") + "(',' || " + ALBUM_TABLE + "." + FRIEND_OWNER_IDS + " || ',') LIKE '%," + friendOwnerIds[i] + ",%'";
                }
                where += ")";
            }

            // Adds a second AND group requiring the joined link row's user_id to match one of the
            // same ids, so an album must pass both the text test and the link test.
            if (friendOwnerIds != null && friendOwnerIds.length > 0) {
                for (int i = 0; i < friendOwnerIds.length; i++) {
                    if (i == 0) {
                        where += " AND (";
                    } else {
                        where += " OR ";
                    }
                    where += AlbumJoinUser.ALBUM_USER_TABLE + "." + AlbumJoinUser.USER_ID + " = " + friendOwnerIds[i];
                }

                where += ")";
            }

            where += " GROUP BY " + ALBUM_TABLE + "." + ALBUM_ID;

            // LIMIT ends the string and any ORDER BY is prefixed to it below, so the final SQL
            // reads WHERE ... GROUP BY ... ORDER BY ... LIMIT.
            String postReq = " LIMIT " + ((page - 1) * pageSize) + ", " + pageSize;

            // release_date sorts by release date, title or relevancy sorts by album title, and any
            // other non-null key sorts by artist name; getOrder() is appended as given. Without a
            // sort key no ORDER BY is added.
            if (filterSort != null && filterSort.getSort() != null) {
                if (filterSort.getSort().equalsIgnoreCase(ALBUM_RELEASE_DATE)) {
                    postReq = " ORDER BY " + ALBUM_RELEASE_DATE + " " + filterSort.getOrder() + postReq;
                } else if (filterSort.getSort().equalsIgnoreCase("title") || filterSort.getSort().equalsIgnoreCase("relevancy")) {
                    postReq = " ORDER BY " + ALBUM_TITLE + " " + filterSort.getOrder() + postReq;
                } else {
                    postReq = " ORDER BY " + ArtistTable.ARTIST_TABLE + "." + ArtistTable.ARTIST_TITLE + " " + filterSort.getOrder() + postReq;
                }
            }

            req += where + postReq;

            cursor = db.rawQuery(req, null);
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Each row becomes an Album from the cursor, then gets its sleeves and artist
                    // through separate queries; ArtistTable.getArtist in turn loads all of that
                    // artist's albums with their sleeves, so each listed album costs several
                    // further queries.
                    Album album = new Album(cursor);
                    album.setSleeves(ThumbnailsAlbumTable.getThumbnails(album.getId(), db));
                    album.setArtist(ArtistTable.getArtist(album.getArtistId(), db, mustBeDownloaded));
                    list.add(album);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }
        return list;
    }

    /**
     * Insert or update album
     *
     * @param album
     * @param db
     * @param timestamp
     */
    public static long insertOrUpdate(Album album, SQLiteDatabase db, long timestamp, boolean
            flagAsDeleted, boolean replaceOnConflict) {
        // Returns -1 without writing when the db is null or closed or there is no session with
        // user info, since the owner fallback below needs the current user id.
        if (db == null || !db.isOpen() || UserSession.sharedInstance() == null || UserSession.sharedInstance().getUserInfos() == null) {
            return -1;
        }

        ContentValues cv;

        cv = new ContentValues();

        cv.put(ALBUM_ID, album.getId());
        cv.put(ALBUM_TITLE, album.getTitle());
        cv.put(TRACK_COUNT, album.getTrackCount());
        cv.put(ALBUM_RELEASE_DATE, album.getReleaseDate());
        cv.put(ALBUM_EXT_URL, album.getCover());
        cv.put(MERGED_AT, timestamp);
        cv.put(FLAG_AS_DELETED, flagAsDeleted);
        cv.put(ARTIST_ID, album.getArtistId());
        cv.put(ALBUM_IS_OWN, album.isOwner());

        String friendOwnerIds;
        long[] friends = album.getFriendOwnerIds();

        // Owner ids become text joined by commas with the trailing comma cut off, e.g. {3, 45}
        // gives '3,45'. With no owners, the current user's id is used both as the text and as the
        // single link.
        if (album.getFriendOwnerIds() != null && album.getFriendOwnerIds().length > 0) {

            friendOwnerIds = "";
            for (int i = 0; i < album.getFriendOwnerIds().length; i++) {
                friendOwnerIds = friendOwnerIds + album.getFriendOwnerIds()[i] + ",";
            }

            if (friendOwnerIds.length() > 0) {
                friendOwnerIds = friendOwnerIds.substring(0, friendOwnerIds.length() - 1);
            }
        } else {
            friendOwnerIds = "" + UserSession.sharedInstance().getUserInfos().getId();
            friends = new long[1];
            friends[0] = UserSession.sharedInstance().getUserInfos().getId();
        }

        // Link rows are replaced in joinAlbumUser's own transaction, which commits before the
        // album's transaction below begins.
        AlbumJoinUser.joinAlbumUser(album.getId(), friends, db);

        cv.put(FRIEND_OWNER_IDS, friendOwnerIds);

        album.setMergedAtTimestamp(timestamp);

        // The album row, sleeves, artist and tracks are written inside this one transaction;
        // ArtistTable.insertOrUpdate opens its own transaction nested within it.
        db.beginTransaction();

        // CONFLICT_REPLACE overwrites an existing row with this id; CONFLICT_IGNORE keeps the
        // existing row and drops this one, though the sleeves, artist and tracks below are still
        // written either way.
        if (replaceOnConflict) {
            db.insertWithOnConflict(ALBUM_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            db.insertWithOnConflict(ALBUM_TABLE, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
        }

        if (album.getSleeves() != null && album.getSleeves().size() > 0) {
            ThumbnailsAlbumTable.insertOrUpdate(album.getSleeves(), album.getId(), db);
        }

        if (album.getArtist() != null) {
            // The artist is written with ignore-on-conflict, so an existing artist row is kept; if
            // the Artist carries albums, ArtistTable writes them back through the list
            // insertOrUpdate here.
            ArtistTable.insertOrUpdate(album.getArtist(), db, timestamp, false);
        }

        if (album.getTracks() != null) {
            TrackTable.insertTracks(album, db);
        }

        db.setTransactionSuccessful();


        db.endTransaction();
        // Returns the album's own id rather than the insert's row id, so an ignored conflict still
        // yields the id.
        return album.getId();
    }

    /**
     * Insert or update album list
     *
     * @param albums
     * @param db
     * @param timestamp
     */
    public static long insertOrUpdate(ArrayList<Album> albums, SQLiteDatabase db, long timestamp) {
        // Writes each album with ignore-on-conflict and not flagged as deleted; returns the last
        // album's id, or -1 for a null or empty list.
        long id = -1;
        if (albums == null || albums.size() == 0) {
            return id;
        }

        for (int i = 0; i < albums.size(); i++) {
            id = insertOrUpdate(albums.get(i), db, timestamp, false, false);
        }

        return id;

    }

    /**
     * Unwraps the Albums container; a null container returns -1, and a null or empty inner list
     * gets -1 from the list overload.
     */
    public static long insertOrUpdate(Albums albums, SQLiteDatabase db, long timestamp) {
        if (albums == null) {
            return -1;
        }

        return insertOrUpdate(albums.getAlbums(), db, timestamp);
    }
}
