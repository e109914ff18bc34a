/*
 * Keeps the ordered cover URLs of each collection in a SQLite table. insertCovers writes a
 * Collection's covers and records each one's list index as its position. getCovers rebuilds the
 * list sorted by that position. createTableRequest must have run on the database first.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.model.Collection;

import java.util.ArrayList;

/**
 * Cover image URLs of collections, any number per collection id, kept in the order the server
 * gave them.
 */
public class ThumbnailsCollectionTable {

    public static final String THUMBNAILS_COLLECTION_TABLE = "thumbnails_collection_table";
    private static final String COVER_POSITION = "position";
    private static final String COVER_URI = "uri";
    private static final String COLLECTION_ID = "collection_id";

    /**
     * Runs once per database, because CREATE TABLE without IF NOT EXISTS throws when the table is
     * there. The collection_table reference is enforced only while SQLite foreign keys are on.
     */
    public static void createTableRequest(SQLiteDatabase db){
        String sql = "CREATE TABLE " + THUMBNAILS_COLLECTION_TABLE + " ( "
                + "thumbnail_collection_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COVER_POSITION + " INTEGER,"
                + COVER_URI + " TEXT,"
                + COLLECTION_ID + " INTEGER"
                + " REFERENCES collection_table (collection_id))";

        db.execSQL(sql);
        db.execSQL("CREATE INDEX thumbcollection_owner_id_index" + " ON "+THUMBNAILS_COLLECTION_TABLE+"("+COLLECTION_ID+");");
    }

    /**
     * Replaces the collection's covers in one transaction. An empty list clears them; null covers
     * leave them unchanged.
     */
    public static void insertCovers(Collection collection, SQLiteDatabase db){
        if(db ==null ||!db.isOpen() || collection == null || collection.getCovers() == null) return;
        ArrayList<String> covers = collection.getCovers();
        String[] args = new String[]{String.valueOf(collection.getId())};
        db.beginTransaction();
        try {
            // The old rows are removed inside the same transaction as the inserts, so a thrown
            // exception restores the previous covers.
            db.delete(THUMBNAILS_COLLECTION_TABLE, COLLECTION_ID+" = ?", args);
            for (int i = 0; i < covers.size(); i++) {
                if (covers.get(i) == null) continue;
                ContentValues values = new ContentValues();
                values.put(COLLECTION_ID, collection.getId());
                // The position is the list index, so skipped nulls leave gaps. For covers [a,
                // null, c], a is stored at 0 and c at 2, and getCovers returns [a, c].
                values.put(COVER_POSITION, i);
                values.put(COVER_URI, covers.get(i));
                db.insert(THUMBNAILS_COLLECTION_TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns null when the database is unavailable, and an empty list when the collection has no
     * covers.
     */
    public static ArrayList<String> getCovers(long collectionId, SQLiteDatabase db){
        if(db ==null ||!db.isOpen()) return null;
        ArrayList<String> covers = new ArrayList<>();
        // Only the uri column is fetched, which is why getString(0) reads it. ORDER BY position
        // restores the order insertCovers recorded.
        Cursor cursor = db.query(THUMBNAILS_COLLECTION_TABLE, new String[]{COVER_URI}, COLLECTION_ID+" = ?",
                new String[]{String.valueOf(collectionId)}, null, null, COVER_POSITION + " ASC");
        if(cursor!=null){
            if(cursor.moveToFirst()){
                do{
                    covers.add(cursor.getString(0));
                }while (cursor.moveToNext());
            }
            cursor.close();
        }
        return covers;
    }
}
