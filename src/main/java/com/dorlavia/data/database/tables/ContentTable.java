/*
 * Stores content items (folders, photos, audio, videos, TV episodes, movies, playlists) as rows of
 * one SQLite table and rebuilds typed model objects from those rows. Writes go either through the
 * single-row insertOrUpdate, which fills ContentValues and runs in its own transaction, or through
 * the bulk path, which binds a compiled positional INSERT whose 36 parameters must follow the
 * column order declared in createTableRequest. Reads funnel every row through getContent, which
 * picks the model class from content_type and media_type and pulls related rows from episode,
 * show, movie and audio tables. getCollection pages folders before other items by sharing one
 * offset across two queries. Every method takes the open database from its caller; the read
 * methods return null when it is null or closed.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorlavia.data.UserSession;
import com.dorlavia.data.model.AudioContent;
import com.dorlavia.data.model.CollectionContent;
import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.ImageContent;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.MovieContent;
import com.dorlavia.data.model.TVShowContent;
import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.data.model.VideoContent;
import com.dorlavia.data.utils.FilterSort;

import java.util.ArrayList;
import java.util.List;

public class ContentTable {

    /**
     * Table and column names used both in the schema and in every query, so a rename here changes
     * the SQL everywhere at once.
     */
    public static final String CONTENT_TABLE = "content_table";
    public static final String CONTENT_ID = "content_id";
    public static final String CONTENT_TITLE = "title";
    public static final String PERMISSION_TYPE = "permission_type";
    public static final String CUSTOM_PERMISSION_FRIEND_IDS = "custom_permissions_friend_ids";
    public static final String INHERITED_PERMISSION_TYPE = "inherited_permission_type";
    public static final String CAN_CHANGE_PERMISSION = "can_change_permission";
    public static final String ALLOW_DOWNLOAD_SETTING = "allow_download_setting";
    public static final String CREATED_AT = "created_at";
    public static final String UPDATED_AT = "updated_at";
    public static final String PARENT_ID = "parent_id";
    public static final String USER_ID = "user_id";
    public static final String MEDIA_TYPE = "media_type";
    public static final String CONTENT_TYPE = "content_type";
    public static final String LIKE_COUNT = "like_count";
    public static final String IS_LIKED = "is_liked";
    public static final String DURATION = "duration";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String IS_WATCHED = "is_watched";
    public static final String LAST_WATCHED_TIME = "last_watched_time";
    public static final String PAUSED_AT = "paused_at";

    /**
     * Folder counters (container type and image/video counts) and download-object fields; rows
     * that lack them are written with 0, false or NULL.
     */
    public static final String CONTAINER_TYPE = "container_type";
    public static final String COUNT_IMAGES = "count_images";
    public static final String COUNT_VIDEOS = "count_videos";
    public static final String BYTES_SIZE = "bytes_size";
    public static final String EXTENSION = "extension";
    public static final String STATE = "state";
    public static final String FILENAME = "filename";
    public static final String ALLOW_DOWNLOAD = "allow_download";
    public static final String EXPIRES = "expires";
    public static final String DOWNLOAD_URI = "download_uri";

    /**
     * Rows with flag_as_deleted set are excluded from every listing query below; merged_at holds
     * the timestamp passed to each write.
     */
    public static final String FLAG_AS_DELETED = "flag_as_deleted";
    public static final String SUBTITLE_HASH = "subtitle_hash";
    public static final String VIDEO_BYTES_SIZE = "video_bytes_size";
    public static final String MERGED_AT = "merged_at";
    public static final String COUNT = "count";

    public static void createTableRequest(SQLiteDatabase db){
        // The declared column order matters: the bulk statement uses positional VALUES, so column
        // N here is bind index N there (content_id 1, media_type 10, content_type 11, duration 15,
        // bytes_size 24, flag_as_deleted 31, merged_at 32, count 35, user_id 36). Because
        // content_id is INTEGER PRIMARY KEY it is SQLite's rowid alias, so an insert returns the
        // content id as its row id.
        db.execSQL("CREATE TABLE "+CONTENT_TABLE+" ( "+CONTENT_ID+" INTEGER PRIMARY KEY," +
                CONTENT_TITLE+" TEXT," +
                PERMISSION_TYPE+" TEXT," +
                CUSTOM_PERMISSION_FRIEND_IDS+" TEXT," +
                INHERITED_PERMISSION_TYPE+" TEXT," +
                CAN_CHANGE_PERMISSION+" BOOLEAN," +
                ALLOW_DOWNLOAD_SETTING+" BOOLEAN," +
                CREATED_AT+" INTEGER," +
                UPDATED_AT+" INTEGER," +
                MEDIA_TYPE+" TEXT," +
                CONTENT_TYPE+" TEXT," +
                PARENT_ID+" INTEGER," +
                LIKE_COUNT+" INTEGER," +
                IS_LIKED+" BOOLEAN," +
                DURATION+" INTEGER," +
                WIDTH+" INTEGER," +
                HEIGHT+" INTEGER," +
                IS_WATCHED+" BOOLEAN," +
                LAST_WATCHED_TIME+" INTEGER," +
                PAUSED_AT+" INTEGER," +
                CONTAINER_TYPE+" INTEGER," +
                COUNT_IMAGES+" INTEGER," +
                COUNT_VIDEOS+" INTEGER," +
                BYTES_SIZE+" INTEGER," +
                EXTENSION+" TEXT," +
                STATE+" TEXT," +
                FILENAME+" TEXT," +
                ALLOW_DOWNLOAD+" BOOLEAN," +
                EXPIRES+" INTEGER," +
                DOWNLOAD_URI+" TEXT," +
                FLAG_AS_DELETED+" BOOLEAN," +
                MERGED_AT+" INTEGER," +
                SUBTITLE_HASH+" TEXT," +
                VIDEO_BYTES_SIZE+" INTEGER," +
                COUNT+" INTEGER," +
                USER_ID+" INTEGER FOREIGNKEY REFERENCES user_table (user_id))");

        // These indexes back the user_id, content_type and parent_id filters that getCollection
        // and getShortContents apply.
        db.execSQL("CREATE INDEX user_id_index ON "+CONTENT_TABLE+"("+USER_ID+");");
        db.execSQL("CREATE INDEX content_type_index ON "+CONTENT_TABLE+"("+CONTENT_TYPE+");");
        db.execSQL("CREATE INDEX content_parentid_index ON "+CONTENT_TABLE+"("+PARENT_ID+");");
    }

    /**
     * Removes every row of this table only; the related playlist, thumbnail, episode and movie
     * tables are not touched here.
     */
    public static void deleteAll(SQLiteDatabase database){
        database.delete(CONTENT_TABLE, null, null);
    }

    /**
     * Returns null when the database is null or closed or when no row has this id; the query limit
     * of 1 means the loop body runs at most once.
     */
    public static Content getShortContent(long contentId, SQLiteDatabase database){
        Content content = null;
        if(database != null && database.isOpen()) {
            // The id is a long concatenated into the SQL text, so it needs no quoting or bound
            // arguments.
            Cursor cursor = database.query(CONTENT_TABLE, null, CONTENT_ID + " = " + contentId, null, null, null, null, "1");
            if (cursor != null) {
                if ( cursor.moveToFirst()) {
                    do {
                        content = getContent(cursor, database);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return content;
    }

    /**
     * Maps the row under the cursor, which the caller must have positioned, to a model object. The
     * item type comes from content_type when present; otherwise a media_type of episode or movie
     * forces Video, and anything else falls back to File. Example: content_type NULL and
     * media_type "Episode" gives Video, then the episode branch below builds a TVShowContent.
     */
    private static Content getContent(Cursor cursor, SQLiteDatabase database){
        String contentType = cursor.getString(cursor.getColumnIndex(CONTENT_TYPE));
        String mediaType = cursor.getString(cursor.getColumnIndex(MEDIA_TYPE));
        Content.ItemType itemType = Content.ItemType.File;
        if(contentType!=null){
            itemType = Content.getItemTypeFor(contentType);
        }else if(mediaType!=null && (mediaType.equalsIgnoreCase("episode") || mediaType.equalsIgnoreCase("movie"))){
            itemType = Content.ItemType.Video;
        }
        Content content = null;
        if (itemType == Content.ItemType.Folder) {
            content = new CollectionContent(cursor);
        } else if (itemType == Content.ItemType.Music) {
            // Music rows are not built from this cursor; the whole object is reloaded from
            // AudioContentTable by the row's content id, so the result may be null if that table
            // has no match.
            content = AudioContentTable.getAudioContentWithContentId(cursor.getInt(cursor.getColumnIndex(ContentTable.CONTENT_ID)), database);
        } else if (itemType == Content.ItemType.Photo) {
            content = new ImageContent(cursor, database);
        }else if(itemType == Content.ItemType.Video){
            // Video rows split on media_type: NULL or an unrecognised value gives a plain
            // VideoContent, "episode" a TVShowContent and "movie" a MovieContent, compared without
            // regard to case.
            if(mediaType == null) {
                content = new VideoContent(cursor, database);
            } else if(mediaType.equalsIgnoreCase("episode")){
                content = new TVShowContent(cursor, database);
                // When episode metadata exists but has no show, the episode is found through the
                // content-to-episode join and the show through the episode-to-show join; these are
                // the join rows the bulk writer creates. The episode is set even when the lookup
                // returns null.
                if(((TVShowContent)content).getMediaMetadata()!=null && ((TVShowContent)content).getMediaMetadata().getTvShow() == null) {
                    TVShowEpisode episode = EpisodeJoinContent.getEpisode(((TVShowContent)content).getId(), database);
                    if(episode!=null) {
                        ((TVShowContent)content).getMediaMetadata().setTVShow(TVShowJoinEpisode.getTVShow(episode.getEpisodeId(), database));
                    }
                    ((TVShowContent)content).getMediaMetadata().setTvShowEpisode(episode);
                }
            } else if(mediaType.equalsIgnoreCase("movie")){
                // The movie part of the metadata is always replaced by the full movie that
                // MovieTable holds for this content id.
                content = new MovieContent(cursor, database);
                ((MovieContent)content).getMediaMetadata().setMovie(MovieTable.getFullMovieForContentId(content.getId(), database));
            } else {
                content = new VideoContent(cursor, database);
            }
        } else if(itemType == Content.ItemType.Playlist){
            // Playlists become a generic MediaContent; File and any other item type become a base
            // Content.
            content = new MediaContent(cursor, database);
        } else {
            content = new Content(cursor);
        }
        return content;
    }

    /**
     * Starts from getShortContent and then enriches by type: a Photo or a Video with no media type
     * is replaced by a new MediaContent carrying thumbnails, and a Music item parses the audio
     * table's cursor into the AudioContent already returned. Episodes, movies, folders and other
     * types are returned as getShortContent built them.
     */
    public static Content getFullContent(long contentId, SQLiteDatabase database){
        Content content = null;
        if(database != null && database.isOpen()) {
            content = getShortContent(contentId, database);
            Cursor cursor = null;
            if (content != null && content.getItemType()!=null) {
                if(content.getItemType()== Content.ItemType.Photo ||
                        (content.getItemType() == Content.ItemType.Video && content.getMediaType()==null)){
                    // The returned object's runtime class is MediaContent, not the ImageContent or
                    // VideoContent that getContent produced.
                    MediaContent mediaContent = new MediaContent(content);
                    mediaContent.setThumbnails(ThumbnailsContentTable.getThumbnails(mediaContent.getId(), database));
                    content = mediaContent;
                } else if(content.getItemType()== Content.ItemType.Music){
                    // The cast relies on getContent having loaded Music rows through
                    // AudioContentTable; this cursor is the only one opened here and is closed
                    // below.
                    cursor = AudioContentTable.getCursor(contentId, database);
                    ((AudioContent)content).parseCursor(cursor, database);
                } else if(content.getItemType() == Content.ItemType.Video && content.getMediaType()!=null){
                }
            }
            if(cursor != null) cursor.close();
        }
        return content;
    }

    /**
     * Defaults to replace-on-conflict, so an existing row with the same content_id is overwritten.
     */
    public static long insertOrUpdate(Content content, SQLiteDatabase db, boolean flagAsDelete, long mergedAt){
        return insertOrUpdate(content, db, flagAsDelete, mergedAt, true);
    }

    /**
     * Writes one row and returns its row id, which equals the content id, or -1 on failure. Friend
     * ids are joined with commas, e.g. [4, 9, 12] becomes "4,9,12"; a null or empty array is
     * stored as an empty string, whereas the bulk path binds NULL. Besides this table it may write
     * HLS playlist rows and the content's user row.
     */
    public static long insertOrUpdate(Content content, SQLiteDatabase db, boolean flagAsDelete, long mergedAt, boolean withOnConflict){
        String customPermission = "";
        if (content.getCustomPermissionsFriendIds() != null && content.getCustomPermissionsFriendIds().length > 0) {
            for (int i = 0; i < content.getCustomPermissionsFriendIds().length; i++) {
                customPermission += content.getCustomPermissionsFriendIds()[i]+",";
            }
            // Drops the trailing comma left by the loop; the check always passes, since the array
            // has at least one entry here.
            if(customPermission.length()>0){
                customPermission = customPermission.substring(0, customPermission.length()-1);
            }
        }
        // The caller's object is updated too, so it carries the same merged timestamp as the
        // stored row.
        content.setMergedAtTimestamp(mergedAt);
        ContentValues values = new ContentValues();
        values.put(CONTENT_ID, content.getId());
        values.put(CONTENT_TITLE, content.getTitle());
        values.put(PERMISSION_TYPE, content.getPermissionType());
        values.put(CUSTOM_PERMISSION_FRIEND_IDS, customPermission);
        values.put(INHERITED_PERMISSION_TYPE, content.getInheritedPermissionType());
        values.put(CAN_CHANGE_PERMISSION, content.isCanChangePermission());
        values.put(ALLOW_DOWNLOAD_SETTING, content.isAllowDownloadSetting());
        values.put(CREATED_AT, content.getCreatedAt());
        values.put(UPDATED_AT, content.getUpdatedAt());
        values.put(PARENT_ID, content.getParentId());
        values.put(USER_ID, content.getUserId());
        values.put(MEDIA_TYPE, content.getMType());
        values.put(CONTENT_TYPE, content.getType());
        values.put(LIKE_COUNT, content.getLikeCount());
        values.put(IS_LIKED, content.isLiked());

        boolean containsFileCharacteristics = false;
        // The media branch covers Video, Music and Photo item types plus any MediaContent instance
        // such as a playlist; the cast assumes every Video, Music or Photo item is a MediaContent.
        if(content.getItemType() == Content.ItemType.Video || content.getItemType() == Content.ItemType.Music || content.getItemType() == Content.ItemType.Photo || content instanceof MediaContent ){
            MediaContent mediaContent = (MediaContent)content;
            values.put(DURATION, mediaContent.getDuration());
            values.put(WIDTH, mediaContent.getWidth());
            values.put(HEIGHT, mediaContent.getHeight());
            values.put(IS_WATCHED, mediaContent.isWatched());
            values.put(LAST_WATCHED_TIME, mediaContent.getLastWatchedTimestamp());
            values.put(PAUSED_AT, mediaContent.getPausedAt());

            // Download columns are filled only from a download object; without one they get the
            // defaults further down.
            if(mediaContent.getDownloadObject()!=null){
                containsFileCharacteristics = true;
                values.put(BYTES_SIZE, mediaContent.getDownloadObject().getBytesSize());
                values.put(EXTENSION, mediaContent.getDownloadObject().getExtension());
                values.put(STATE, mediaContent.getDownloadObject().getState());
                values.put(FILENAME, mediaContent.getDownloadObject().getFilename());
                values.put(ALLOW_DOWNLOAD, mediaContent.getDownloadObject().isAllowDownload());
                values.put(EXPIRES, mediaContent.getDownloadObject().getExpiresTimestamp());
                values.put(DOWNLOAD_URI, mediaContent.getDownloadObject().getUri());
            }

            // HLS playlist rows are written to their own table right away, before this method
            // opens its own transaction, and only when the list is non-empty.
            if(mediaContent.getItemType() == Content.ItemType.Video && mediaContent instanceof VideoContent){
                if(((VideoContent)mediaContent).getHlsPlaylist() != null && ((VideoContent)mediaContent).getHlsPlaylist().size() > 0) {
                    HlsPlaylistTable.insertOrUpdate(((VideoContent) mediaContent).getHlsPlaylist(), ((VideoContent) mediaContent).getId(), db);
                }
                values.put(SUBTITLE_HASH, ((VideoContent) mediaContent).getSubtitleHash());
                values.put(VIDEO_BYTES_SIZE, ((VideoContent) mediaContent).getVideoBytesSize());
            }
            // Media rows never carry folder data, so the container type and the image and video
            // counts are zeroed.
            values.put(CONTAINER_TYPE, 0);
            values.put(COUNT_IMAGES, 0);
            values.put(COUNT_VIDEOS, 0);
            values.put(COUNT, mediaContent.getCount());
        } else {
            values.put(COUNT, 0);
            values.put(DURATION, 0);
            values.put(WIDTH, 0);
            values.put(HEIGHT, 0);
            values.put(IS_WATCHED, false);
            values.put(LAST_WATCHED_TIME, 0);
            values.put(PAUSED_AT, 0);

            if(content.getItemType()== Content.ItemType.Folder) {
                CollectionContent collectionContent = (CollectionContent) content;
                values.put(CONTAINER_TYPE, collectionContent.getContainerType());
                values.put(COUNT_IMAGES, collectionContent.getCountImages());
                values.put(COUNT_VIDEOS, collectionContent.getCountVideos());
            } else {
                values.put(CONTAINER_TYPE, 0);
                values.put(COUNT_IMAGES, 0);
                values.put(COUNT_VIDEOS, 0);
            }
        }
        // Rows without a download object store bytes 0, allow_download false, expires 0 and NULL
        // for extension, state, filename and URI.
        if(!containsFileCharacteristics){
            values.put(BYTES_SIZE, 0);
            values.putNull(EXTENSION);
            values.putNull(STATE);
            values.putNull(FILENAME);
            values.put(ALLOW_DOWNLOAD, false);
            values.put(EXPIRES, 0);
            values.putNull(DOWNLOAD_URI);
        }
        values.put(MERGED_AT, mergedAt);

        values.put(FLAG_AS_DELETED, flagAsDelete);
        // Stays -1 if neither insert path produces a row.
        long rowID = -1;
        db.beginTransaction();
        // With replace, a duplicate content_id deletes and re-inserts the row and the transaction
        // is always marked successful. Without it, insertOrThrow raises on the duplicate key; the
        // exception is printed, the transaction is not marked successful, so endTransaction rolls
        // it back, and -1 is returned.
        if(withOnConflict) {
            rowID = db.insertWithOnConflict(CONTENT_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } else {
            try {
                rowID = db.insertOrThrow(CONTENT_TABLE, null, values);
                db.setTransactionSuccessful();
            }catch (SQLException e){
                e.printStackTrace();
            }
        }
        db.endTransaction();
        // The user row is written after this row's transaction has ended, in a separate call.
        if(content.getUser() != null){
            UserTable.insertOrUpdate(content.getUser(), null, db);
        }
        return rowID;
    }
    /**
     * Convenience overload: not flagged as deleted and replacing any existing row.
     */
    public static long insertOrUpdate(Content content, SQLiteDatabase db, long mergedAt){
        return insertOrUpdate(content, db, false, mergedAt);
    }

    /**
     * Writes many rows through one compiled statement that is reused for each item; OR REPLACE
     * overwrites existing ids and OR IGNORE leaves them unchanged. The two callers open the
     * surrounding transaction. Bind indexes follow the column order in createTableRequest, so a
     * schema change needs the placeholder count and every index updated together.
     */
    private static void bulkInsertOrUpdate(ArrayList<Content> contents, SQLiteDatabase db, boolean flagAsDelete, long mergedAt, boolean withOnConflict){
        SQLiteStatement statement = db.compileStatement((withOnConflict?"INSERT OR REPLACE ":"INSERT OR IGNORE ")+"INTO "+CONTENT_TABLE+" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
        for (int i = 0; i < contents.size(); i++) {
            Content content = contents.get(i);
            // The timestamp is set before the download check, so skipped items still have it on
            // the object.
            content.setMergedAtTimestamp(mergedAt);

            // Needed because non-media rows never bind indexes 33 to 35; clearing leaves those
            // NULL instead of reusing the previous item's values.
            statement.clearBindings();

            // contents linked to a download are left untouched
            if(isRelatedToADownload(db, content.getId())){
                continue;
            }

            statement.bindLong(1, content.getId());
            if (content.getTitle() == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, content.getTitle());
            }
            if (content.getPermissionType() == null) {
                statement.bindNull(3);
            } else {
                statement.bindString(3, content.getPermissionType());
            }
            // Null or empty friend-id arrays are stored as NULL here, unlike the empty string
            // written by the single-row path.
            if (content.getCustomPermissionsFriendIds() == null || content.getCustomPermissionsFriendIds().length == 0) {
                statement.bindNull(4);
            } else {
                String customPermission = "";
                for (int j = 0; j < content.getCustomPermissionsFriendIds().length; j++) {
                    customPermission += content.getCustomPermissionsFriendIds()[j] + ",";
                }
                if (customPermission.length() > 0)
                    customPermission = customPermission.substring(0, customPermission.length() - 1);

                statement.bindString(4, customPermission);
            }
            if (content.getInheritedPermissionType() == null) {
                statement.bindNull(5);
            } else {
                statement.bindString(5, content.getInheritedPermissionType());
            }
            statement.bindLong(6, content.isCanChangePermission() ? 1 : 0);
            statement.bindLong(7, content.isAllowDownloadSetting() ? 1 : 0);
            statement.bindLong(8, content.getCreatedAtTimestamp());
            statement.bindLong(9, content.getUpdatedAtTimestamp());
            if (content.getMType() == null) {
                statement.bindNull(10);
            } else {
                statement.bindString(10, content.getMType());
            }
            if (content.getType() == null) {
                statement.bindNull(11);
            } else {
                statement.bindString(11, content.getType());
            }
            statement.bindLong(12, content.getParentId());
            statement.bindLong(13, content.getLikeCount());
            statement.bindLong(14, content.isLiked() ? 1 : 0);
            boolean containsFileCharacteristics = false;
            // Media is chosen by item type only, with Playlist listed explicitly, whereas the
            // single-row path also accepts any MediaContent instance. Duration is bound as a
            // double; folder columns 21 to 23 are NULL rather than the 0 the single-row path
            // writes.
            if (content.getItemType() == Content.ItemType.Video || content.getItemType() == Content.ItemType.Music || content.getItemType() == Content.ItemType.Photo || content.getItemType() == Content.ItemType.Playlist) {
                MediaContent mediaContent = (MediaContent) content;
                statement.bindDouble(15, mediaContent.getDuration());
                statement.bindLong(16, mediaContent.getWidth());
                statement.bindLong(17, mediaContent.getHeight());
                statement.bindLong(18, mediaContent.isWatched() ? 1 : 0);
                statement.bindLong(19, mediaContent.getLastWatchedTimestamp());
                statement.bindLong(20, mediaContent.getPausedAt());
                statement.bindNull(21);
                statement.bindNull(22);
                statement.bindNull(23);

                // Defaults for subtitle hash, video byte size and count; the video branch below
                // rebinds these three indexes.
                statement.bindNull(33);
                statement.bindNull(34);
                statement.bindLong(35, mediaContent.getCount());

                // Binds the download columns 24 to 30; text values fall back to NULL when absent.
                if (mediaContent.getDownloadObject() != null) {
                    containsFileCharacteristics = true;
                    statement.bindLong(24, mediaContent.getDownloadObject().getBytesSize());
                    if (mediaContent.getDownloadObject().getExtension() != null)
                        statement.bindString(25, mediaContent.getDownloadObject().getExtension());
                    else
                        statement.bindNull(25);
                    if (mediaContent.getDownloadObject().getState() != null)
                        statement.bindString(26, mediaContent.getDownloadObject().getState());
                    else
                        statement.bindNull(26);
                    if (mediaContent.getDownloadObject().getFilename() != null)
                        statement.bindString(27, mediaContent.getDownloadObject().getFilename());
                    else
                        statement.bindNull(27);
                    statement.bindLong(28, mediaContent.getDownloadObject().isAllowDownload() ? 1 : 0);
                    statement.bindLong(29, mediaContent.getDownloadObject().getExpiresTimestamp());
                    if (mediaContent.getDownloadObject().getUri() != null)
                        statement.bindString(30, mediaContent.getDownloadObject().getUri());
                    else
                        statement.bindNull(30);
                }

                // Videos additionally write their non-empty HLS playlist and bind the subtitle
                // hash, video byte size and count.
                if (mediaContent.getItemType() == Content.ItemType.Video && mediaContent instanceof VideoContent) {
                    if (((VideoContent) mediaContent).getHlsPlaylist() != null && ((VideoContent) mediaContent).getHlsPlaylist().size() > 0) {
                        HlsPlaylistTable.insertOrUpdate(((VideoContent) mediaContent).getHlsPlaylist(), ((VideoContent) mediaContent).getId(), db);
                    }
                    if (((VideoContent) mediaContent).getSubtitleHash() != null)
                        statement.bindString(33, ((VideoContent) mediaContent).getSubtitleHash());
                    else
                        statement.bindNull(33);
                    statement.bindLong(34, ((VideoContent) mediaContent).getVideoBytesSize());
                    statement.bindLong(35, ((VideoContent) mediaContent).getCount());

                    // For an episode whose metadata names a show, the show and episode rows are
                    // inserted only if missing, then the content-to-episode and episode-to-show
                    // join rows are written, which is what getContent follows to rebuild the
                    // episode. The episode is dereferenced here whenever a show is present.
                    if (((VideoContent) mediaContent).getMediaType() == Content.MediaType.Episode && mediaContent instanceof TVShowContent) {
                        TVShowContent tvShowContent = (TVShowContent) mediaContent;
                        if (tvShowContent.getMediaMetadata() != null) {
                            if (tvShowContent.getMediaMetadata().getTvShow() != null) {
                                TVShowTable.insertOrIgnore(tvShowContent.getMediaMetadata().getTvShow(), db, mergedAt);
                                EpisodeTable.insertOrIgnore(tvShowContent.getMediaMetadata().getTvShowEpisode(), tvShowContent.getMediaMetadata().getTvShow().getShowId(), db, mergedAt);
                                EpisodeJoinContent.insertOrUpdate(content.getId(), tvShowContent.getMediaMetadata().getTvShowEpisode().getEpisodeId(), db);
                                TVShowJoinEpisode.insertOrUpdate(tvShowContent.getMediaMetadata().getTvShowEpisode().getEpisodeId(), tvShowContent.getMediaMetadata().getTvShow().getShowId(), db);
                            }
                        }
                    }
                }

                // Thumbnails are stored only for media without a media type, matching
                // getFullContent, which reads them back only for Photos and untyped Videos.
                if (mediaContent.getMediaType() == null) {
                    ThumbnailsContentTable.insertOrUpdate(mediaContent.getThumbnails(), mediaContent.getId(), db);
                }
            } else {
                // Non-media rows get NULL playback columns; Folder items store their container
                // type and counts, other items NULL.
                statement.bindNull(15);
                statement.bindNull(16);
                statement.bindNull(17);
                statement.bindNull(18);
                statement.bindNull(19);
                statement.bindNull(20);

                if (content.getItemType() == Content.ItemType.Folder) {
                    CollectionContent collectionContent = (CollectionContent) content;
                    statement.bindLong(21, collectionContent.getContainerType());
                    statement.bindLong(22, collectionContent.getCountImages());
                    statement.bindLong(23, collectionContent.getCountVideos());
                } else {
                    statement.bindNull(21);
                    statement.bindNull(22);
                    statement.bindNull(23);
                }
            }
            // Without a download object every download column is NULL, whereas the single-row path
            // writes 0, false and NULL.
            if(!containsFileCharacteristics){
                statement.bindNull(24);
                statement.bindNull(25);
                statement.bindNull(26);
                statement.bindNull(27);
                statement.bindNull(28);
                statement.bindNull(29);
                statement.bindNull(30);
            }

            statement.bindLong(31, flagAsDelete ? 1 : 0);
            statement.bindLong(32, mergedAt);

            // user_id is the last declared column, so it takes index 36.
            statement.bindLong(36, content.getUserId());
            // Under OR IGNORE an existing content_id leaves its row unchanged, but the user row
            // below is still written.
            statement.executeInsert();

            if(content.getUser() != null){
                UserTable.insertOrUpdate(content.getUser(), null, db);
            }
        }
        if(statement != null)statement.close();
    }

    /**
     * Replace-mode bulk write inside one transaction, so the whole batch commits together.
     */
    private static void bulkInsertOrUpdate(ArrayList<Content> contents, SQLiteDatabase db, boolean flagAsDelete, long mergedAt){
        db.beginTransaction();
            bulkInsertOrUpdate(contents, db, flagAsDelete, mergedAt, true);
            db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Inserts only new ids: OR IGNORE keeps every existing row as it is. The wildcard list is cast
     * to ArrayList<Content> without copying.
     */
    public static void insertOnly(ArrayList<? extends Content> contents, SQLiteDatabase db, boolean flagAsDelete, long mergedAt){
        db.beginTransaction();
        bulkInsertOrUpdate((ArrayList<Content>)contents, db, flagAsDelete, mergedAt, false);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Copies the wildcard list into an ArrayList<Content> for the bulk writer; a null list writes
     * nothing.
     */
    public static void insertOrUpdate(ArrayList<? extends Content> contents, SQLiteDatabase db, boolean flagAsDelete, long mergedAt){
        if(contents!=null) {
            ArrayList<Content> list = new ArrayList<>(contents);
            bulkInsertOrUpdate(list, db, flagAsDelete, mergedAt);
        }
    }

    /**
     * Movie write: the returned row id equals the content id because content_id is the rowid
     * alias, so it serves as the key for thumbnails. With withOnConflict false and an existing id,
     * the insert returns -1 and both the thumbnails and the movie row are skipped.
     */
    public static long insertOrUpdate(MovieContent movieContent, SQLiteDatabase db, long mergedAt, boolean withOnConflict){
        long rowId = insertOrUpdate(movieContent, db, false, mergedAt, withOnConflict);
        if(rowId > -1){
            if(movieContent.getThumbnails() != null)
            {
                if( movieContent.getThumbnails() != null)
                {
                    ThumbnailsContentTable.insertOrUpdate(movieContent.getThumbnails(), rowId, db);
                }
            }
        }
        if(rowId > -1 ){
            if(movieContent.getMediaMetadata() != null &&  movieContent.getMediaMetadata().getMovie() != null) {
                MovieTable.insertOrUpdate( movieContent.getMediaMetadata().getMovie(), db, mergedAt);
            }
        }
        return rowId;
    }

    /**
     * Returns one page of the current user's non-deleted children of parentId, with folders listed
     * before other items across the whole listing. Example: limit 20 and 25 folders; page 2
     * (offset 20) gets folders 21 to 25 plus the first 15 other items at offset max(0, 20 - 25) =
     * 0; page 3 (offset 40) gets no folders and other items from offset 40 - 25 = 15. When ofTypes
     * is given, folders are skipped entirely and folderCount stays 0.
     */
    public static ArrayList<Content> getCollection(SQLiteDatabase database, long parentId, int page, int limit, FilterSort fs, List<String> ofTypes){
        ArrayList<Content> contents = null;
        if(database != null && database.isOpen()) {
            // Pages are 1-based: page 1 gives offset 0.
            int offset = (page-1)*limit;
            String orderBy = "";
            // "new_content" sorts on the table-qualified created_at, "title" on title,
            // "creation_date" on created_at, and any other value is placed into ORDER BY as given;
            // the order string is appended after it. Without a sort, the newest rows come first.
            if(fs != null && fs.getSort() != null) {
                if(fs.getSort().equalsIgnoreCase("new_content")){
                    orderBy += CONTENT_TABLE+".created_at";
                }else if(fs.getSort().equalsIgnoreCase("title")){
                    orderBy += "title";
                }else if(fs.getSort().equalsIgnoreCase("creation_date")){
                    orderBy += "created_at";
                } else {
                    orderBy += fs.getSort();
                }
                orderBy += " "+fs.getOrder();
            } else {
                orderBy = CREATED_AT + " DESC";
            }
            contents = new ArrayList<>();
            int alreadyAdded = 0;
            long folderCount = 0;
            if(ofTypes == null || ofTypes.size() == 0) {
                // First query: folders only, paged with the full offset and limit and restricted
                // to the current session user.
                Cursor cursor = database.query(CONTENT_TABLE, null, PARENT_ID+" = "+parentId+" AND "+FLAG_AS_DELETED+" = 0 AND content_type='CollectionContent' AND user_id = "+ UserSession.sharedInstance().getUserInfos().getId(), null, null, null, orderBy, offset+", "+limit);
                // Counts all matching folders, not just this page's, so the second query can
                // subtract them from the offset.
                folderCount = DatabaseUtils.queryNumEntries(database, CONTENT_TABLE, PARENT_ID+" = "+parentId+" AND "+FLAG_AS_DELETED+" = 0 AND content_type='CollectionContent' AND user_id = "+ UserSession.sharedInstance().getUserInfos().getId());
                if (cursor != null) {
                    alreadyAdded = 0;
                    if (cursor.moveToFirst()) {
                        do {
                            Content content = getContent(cursor, database);
                            if (content != null) {
                                contents.add(content);
                                alreadyAdded++;
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }
            // Fills the slots the folders left, e.g. 5 folders with limit 20 leaves room for 15
            // other items.
            if(alreadyAdded < limit) {
                String where = PARENT_ID + " = " + parentId + " AND " + FLAG_AS_DELETED + " = 0 AND content_type!='CollectionContent' AND user_id = "+ UserSession.sharedInstance().getUserInfos().getId();
                String[] whereArgs = null;
                // Each requested type adds one bound OR term, e.g. two entries give "AND
                // (content_type=? OR content_type=?)" with the two values as arguments.
                if (ofTypes != null && ofTypes.size() > 0) {
                    whereArgs = new String[ofTypes.size()];
                    where += " AND (" + CONTENT_TYPE + "=?";
                    whereArgs[0] = String.valueOf(ofTypes.get(0));
                    for (int i = 1; i < ofTypes.size(); i++) {
                        where += " OR "+ CONTENT_TYPE + "=?";
                        whereArgs[i] = String.valueOf(ofTypes.get(i));
                    }
                    where += ")";
                }
                // The offset skips the folders already counted into earlier pages, clamped at 0,
                // and the limit is whatever space remains on this page.
                Cursor cursor = database.query(CONTENT_TABLE, null, where, whereArgs, null, null, orderBy, Math.max(0, offset - folderCount) + ", " + (limit - alreadyAdded));
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            Content content = getContent(cursor, database);
                            if (content != null) {
                                contents.add(content);
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }
            // folders first, then the other contents
            if(contents != null){
                // Stable split: each group keeps the order its query returned.
                ArrayList<Content> tmpContents = new ArrayList<>(contents.size());
                for(int i=0;i<contents.size();i++){
                    if(contents.get(i).getItemType()== Content.ItemType.Folder){
                        tmpContents.add(contents.get(i));
                    }
                }
                for(int i=0;i<contents.size();i++){
                    if(contents.get(i).getItemType()!= Content.ItemType.Folder){
                        tmpContents.add(contents.get(i));
                    }
                }
                contents = tmpContents;
            }
        }
        return contents;
    }

    /**
     * Simpler page of a parent's non-deleted children: newest first, with no user filter, no type
     * filter and no folders-first split, and every built object is added to the list.
     */
    public static ArrayList<Content> getShortContents(SQLiteDatabase database, long parentId, int page, int limit){
        ArrayList<Content> contents = null;
        if(database != null && database.isOpen()) {
            int offset = (page-1)*limit;
            String orderBy = CREATED_AT + " DESC";
            contents = new ArrayList<>();
            Cursor cursor = database.query(CONTENT_TABLE, null, PARENT_ID+" = "+parentId+" AND "+FLAG_AS_DELETED+" = 0", null, null, null, orderBy, offset+", "+limit);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Content content = getContent(cursor, database);
                        contents.add(content);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return contents;
    }


    /**
     * Returns null for a null or empty id array. Ids become an OR chain, e.g. [5, 8] gives
     * "content_id = 5 OR content_id = 8"; results come newest first rather than in input order,
     * and ids that are missing or flagged as deleted are simply absent.
     */
    public static ArrayList<? extends Content> getShortContents(SQLiteDatabase database, long[] contentIds){
        ArrayList<Content> contents = null;
        if(database != null && database.isOpen() && contentIds != null && contentIds.length > 0) {
            String where = CONTENT_ID+" = "+contentIds[0];
            for(int i=1;i<contentIds.length;i++){
                where+=" OR "+CONTENT_ID+" = "+contentIds[i];
            }
            contents = new ArrayList<>();
            Cursor cursor = database.query(CONTENT_TABLE, null, "("+where+") AND "+FLAG_AS_DELETED+" = 0", null, null, null, CREATED_AT + " DESC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Content content = getContent(cursor, database);
                        contents.add(content);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return contents;
    }

    /**
     * True only if a row with this id exists and is flagged as deleted; false also when the
     * database is null or closed.
     */
    private static boolean isFlagAsDelete(SQLiteDatabase database, long contentId){
        boolean isFlagAsDeleted = false;
        if(database != null && database.isOpen()) {
            Cursor cursor = database.query(CONTENT_TABLE, null, CONTENT_ID+" = "+contentId+" AND "+FLAG_AS_DELETED+" = 1", null, null, null, null, "1");
            if (cursor != null) {
                isFlagAsDeleted = cursor.moveToFirst();
                cursor.close();
            }
        }
        return isFlagAsDeleted;
    }

    /**
     * True when DownloadContentTable has an entry for this content id; the bulk writer uses it to
     * leave such rows untouched. Returns false when the database is null or closed.
     */
    private static boolean isRelatedToADownload(SQLiteDatabase database, long contentId){
        if(database != null && database.isOpen()) {
            if(DownloadContentTable.getDownloadWithContentId(database, contentId)!=null){
                return true;
            }
        }
        return false;
    }
}
