/*
 * Links YouTube trailer ids to TV show ids in a two-column table and rebuilds Trailer objects for
 * a show. insert writes one row per call with replace-on-conflict. getTrailerForShow is an
 * instance method, unlike the other members, so reading needs an instance of this class.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.model.Trailer;

import java.util.ArrayList;

/**
 * Youtube trailer
 *
 */
public class YoutubeTrailerShowTable {

	/** video youtube table */
	public static final String YOUTUBE_SHOW_TRAILER_TABLE = "youtube_show_trailer_table";

	/** video id **/
	public static final String YOUTUBE_SHOW_TRAILER_ID = "youtube_show_trailer_id";
	public static final String YOUTUBE_SHOW_ID = "show_id";

	public static void createTableRequest(SQLiteDatabase db) {
		// The text primary key on the trailer id lets each video belong to only one show row.
		db.execSQL("CREATE TABLE " + YOUTUBE_SHOW_TRAILER_TABLE + " ( "+ YOUTUBE_SHOW_TRAILER_ID + " TEXT PRIMARY KEY,"+ YOUTUBE_SHOW_ID + " INTEGER FOREIGNKEY"
                                                                           + " REFERENCES tvshow_table (tvshow_id)"+")");
	}

	public static void deleteAll(SQLiteDatabase db) {
		db.delete(YOUTUBE_SHOW_TRAILER_TABLE, null, null);
	}

	/**
	 * Insert youtube trailer
	 * 
	 * @param videoId
	 * @param showId
	 * @param db
	 */
	public static void insert(String videoId,long showId, SQLiteDatabase db) {
		if (db != null && db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(YOUTUBE_SHOW_TRAILER_ID, videoId);
			values.put(YOUTUBE_SHOW_ID, showId);
			// Replace on conflict means a repeated video id takes the latest show id.
			db.insertWithOnConflict(YOUTUBE_SHOW_TRAILER_TABLE, null, values,SQLiteDatabase.CONFLICT_REPLACE);
		}
	}
	
	/**
	 * Get trailers for the show ID
	 * 
	 * @param db
	 * @param showId
	 * @return
	 */
	public ArrayList<Trailer>getTrailerForShow(SQLiteDatabase db,long showId){
		ArrayList<Trailer>trailers = null;
		if (db != null && db.isOpen()) {
			// The show id is concatenated as a long; the result is null only when the database is
			// unavailable.
			Cursor cursor = db.query(YOUTUBE_SHOW_TRAILER_TABLE,null,YoutubeTrailerShowTable.YOUTUBE_SHOW_ID +"="+showId,null,null,null,null);
			trailers = new ArrayList<Trailer>();
			if(cursor != null){
				if(cursor.moveToFirst()){
					do{
						// Each Trailer is built from the trailer id column alone.
						Trailer trailer = new Trailer(cursor.getString(cursor.getColumnIndex(YoutubeTrailerShowTable.YOUTUBE_SHOW_TRAILER_ID)));
						trailers.add(trailer);
					}while(cursor.moveToNext());
				}
			}
			if(cursor != null){
				cursor.close();
			}
		}
		return trailers;
	}
}
