/*
 * Stores collection metadata in collection_table and serves it back, handing cover thumbnails to
 * ThumbnailsCollectionTable and item lists to the three join-table classes. insertOrUpdate
 * replaces a row by collection id and stamps it with the current time; the list overload wraps
 * many such writes in one transaction. Reads rebuild Collection objects from cursors, then attach
 * their covers through a second query. getCollectionItem picks the join table from the collection
 * type. The type is stored as its enum ordinal, and getCollections filters on that same ordinal.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.model.Collection;
import com.dorlavia.data.model.Collections;

import java.util.ArrayList;

public class CollectionTable {
    public static final String COLLECTION_TABLE = "collection_table";

    public static final String MERGED_AT = "merged_at";
    public static final String COLLECTION_ID = "collection_id";
    public static final String COLLECTION_TITLE = "collection_title";
    public static final String COLLECTION_TYPE = "collection_type";
    public static final String COLLECTION_IS_OWN = "collection_is_own";
    public static final String COLLECTION_IS_LIKED = "collection_is_liked";
    public static final String COLLECTION_OWNER_ID = "collection_owner_id";
    public static final String COLLECTION_ITEM_COUNT = "collection_item_count";
    public static final String COLLECTION_DURATION = "collection_duration";

    public static void createTableRequest(SQLiteDatabase database) {
        // collection_id is the INTEGER PRIMARY KEY, so it is the row id, the key CONFLICT_REPLACE
        // matches on, and the column the join tables refer to.
        database.execSQL("CREATE TABLE "
                + COLLECTION_TABLE + " ( "
                + COLLECTION_ID + " INTEGER PRIMARY KEY" + ","
                + COLLECTION_TYPE + " INTEGER" + ","
                + COLLECTION_TITLE + " TEXT" + ","
                + COLLECTION_OWNER_ID + " INTEGER" + ","
                + COLLECTION_IS_OWN + " BOOLEAN" + ","
                + COLLECTION_IS_LIKED + " BOOLEAN" + ","
                + COLLECTION_ITEM_COUNT + " INTEGER" + ","
                + COLLECTION_DURATION + " INTEGER" + ","
                + MERGED_AT + " INTEGER"
                + ");");

        database.execSQL("CREATE INDEX collection_id_index ON " + COLLECTION_TABLE + "(" + COLLECTION_ID + ");");
        database.execSQL("CREATE INDEX collection_type_index ON " + COLLECTION_TABLE + "(" + COLLECTION_TYPE + ");");
        database.execSQL("CREATE INDEX collection_owner_id_index ON " + COLLECTION_TABLE + "(" + COLLECTION_OWNER_ID + ");");

    }

    public static void insertOrUpdate(Collection collection, SQLiteDatabase writableDatabase) {
        if (writableDatabase != null && writableDatabase.isOpen() && collection != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLLECTION_ID, collection.getId());
            // The ordinal is stored, and getCollections also queries by ordinal, so reordering or
            // inserting CollectionType constants changes what existing rows mean. A null type
            // throws a NullPointerException here.
            contentValues.put(COLLECTION_TYPE, collection.getCollectionType().ordinal());
            contentValues.put(COLLECTION_TITLE, collection.getName());
            // ContentValues holds these as Booleans, which SQLite stores as 1 or 0.
            contentValues.put(COLLECTION_IS_OWN, collection.isOwned());
            contentValues.put(COLLECTION_OWNER_ID, collection.getOwnerId());
            contentValues.put(COLLECTION_IS_LIKED, collection.isLiked());
            contentValues.put(COLLECTION_ITEM_COUNT, collection.getItemCount());
            contentValues.put(COLLECTION_DURATION, collection.getDuration());
            // Wall-clock milliseconds of this write, refreshed on every replace.
            contentValues.put(MERGED_AT, System.currentTimeMillis());
            // Covers are written before the collection row, and only when the cover list is
            // non-null; a null list skips the cover write.
            if (collection.getCovers() != null) {
                ThumbnailsCollectionTable.insertCovers(collection, writableDatabase);
            }
            // If a row with this collection_id already exists, REPLACE deletes it and inserts this
            // one, so a repeated call updates the row instead of failing.
            writableDatabase.insertWithOnConflict(COLLECTION_TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public static void insertOrUpdate(Collections collections, SQLiteDatabase writableDatabase) {
        if (writableDatabase != null && writableDatabase.isOpen() && collections != null) {
            // One outer transaction for the whole list: each collection's writes on this database,
            // covers included, run inside it and are committed together.
            writableDatabase.beginTransaction();
            // getCollections() must return a list; a null list makes this loop throw.
            for (Collection collection : collections.getCollections()) {
                insertOrUpdate(collection, writableDatabase);
            }
            writableDatabase.setTransactionSuccessful();
            writableDatabase.endTransaction();
        }
    }

    /**
     * Returns one page of a collection's items as movies, shows or tracks, chosen by
     * collectionType, so the caller must know the element type. Null comes back for a null type, a
     * closed database or a type other than these three.
     */
    public static ArrayList<?> getCollectionItem(long collectionId, Collection.CollectionType collectionType, SQLiteDatabase readableDatabase, int page, int pageSize) {
        if (readableDatabase != null && readableDatabase.isOpen() && collectionType != null) {
            if (collectionType == Collection.CollectionType.Movie) {
                return CollectionJoinMovie.getMoviesForCollection(collectionId, page, pageSize, readableDatabase);
            } else if (collectionType == Collection.CollectionType.Show) {
                return CollectionJoinShow.getShowForCollection(collectionId, page, pageSize, readableDatabase);
            } else if (collectionType == Collection.CollectionType.Track) {
                return CollectionJoinTrack.getTracksForCollection(collectionId, page, pageSize, readableDatabase);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public static Collection getCollection(long collectionId, SQLiteDatabase readableDatabase) {
        if (readableDatabase != null && readableDatabase.isOpen()) {
            Collection collection = null;
            // The limit "1" stops at the first match; since collection_id is the primary key, at
            // most one row can match anyway.
            Cursor cursor = readableDatabase.query(COLLECTION_TABLE, null, COLLECTION_ID + "=" + collectionId, null, null, null, null, "1");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    collection = new Collection(cursor);
                    // Covers are kept in another table and fetched per collection; if no row
                    // matches, collection stays null and is returned as null.
                    collection.setCovers(ThumbnailsCollectionTable.getCovers(collectionId, readableDatabase));
                }
                cursor.close();
            }
            return collection;
        } else {
            return null;
        }
    }

    public static ArrayList<Collection> getCollections(Collection.CollectionType collectionType, boolean syncedPlaylists, SQLiteDatabase readableDatabase) {
        if (readableDatabase != null && readableDatabase.isOpen()) {
            ArrayList<Collection> collections = new ArrayList<>();
            // collectionType must be non-null, because its ordinal is read without a check.
            Cursor cursor = readableDatabase.query(CollectionTable.COLLECTION_TABLE, null, CollectionTable.COLLECTION_TYPE + "=" + collectionType.ordinal(), null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Collection collection = new Collection(cursor);
                        // With syncedPlaylists only fully downloaded playlists are listed.
                        if (syncedPlaylists && DownloadPlaylistTable.getPlaylistState(readableDatabase, collection.getId()) != 8) {
                            // In a do-while, continue jumps to the while condition, so moveToNext
                            // still runs and the loop goes on to the next row instead of repeating
                            // this one.
                            continue;
                        }
                        collection.setCovers(ThumbnailsCollectionTable.getCovers(collection.getId(), readableDatabase));
                        collections.add(collection);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            // Empty when no collection of this type exists or when every one was filtered out.
            return collections;
        } else {
            return null;
        }
    }
}
