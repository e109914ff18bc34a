/*
 * Records which tracks a playlist holds and at which position, one row per track, playlist and
 * position.
 */
package com.dorlavia.data.database.tables;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorlavia.data.model.Track;

public class TrackJoinPlaylist {

	public static final String TRACK_PLAYLIST_TABLE  = "track_playlist_table";
	public static final String TRACK_PLAYLIST_ID  = "track_playlist_id";
	public static final String TRACK_ID  = "track_id";
	public static final String PLAYLIST_ID  = "playlist_id";
	public static final String TRACK_DISC = "track_disc";
	public static final String TRACK_POSITION = "track_position";
	
	
	
	public static void createTableRequest (SQLiteDatabase dbRef){
		dbRef.execSQL("CREATE TABLE "+ TRACK_PLAYLIST_TABLE
				+ " ( "
				+ TRACK_PLAYLIST_ID + " TEXT PRIMARY KEY, "
				+ TRACK_ID + " INTEGER FOREIGNKEY REFERENCES track_table (track_id)"+","
				+ PLAYLIST_ID + " INTEGER "+","
				+ TRACK_DISC + " INTEGER,"
				+ TRACK_POSITION + " INTEGER"+");");
	}
	
	public static void deleteAll (SQLiteDatabase dbRef){
		dbRef.delete(TRACK_PLAYLIST_TABLE, null, null);
	}
	
	/**
	 * Removes only the given playlist's rows; the other overload empties the whole table.
	 */
	public static void deleteAll (SQLiteDatabase dbRef , long playlistId){
		dbRef.delete(TRACK_PLAYLIST_TABLE, PLAYLIST_ID +"=" + playlistId, null);
	}
	

	public static void joinTrackPlaylist(Track t ,long playlistId , int position , SQLiteDatabase dbRef){
		if(dbRef != null && dbRef.isOpen() && t!=null){
			// Values bind by position in column order. The finally block closes the statement even
			// when binding or execution throws.
			SQLiteStatement sqLiteStatement = dbRef.compileStatement("INSERT OR REPLACE INTO "+TRACK_PLAYLIST_TABLE 
																	+" VALUES (?,?,?,?,?);");
			try {
			// The key joins track id, playlist id and position, for example 12_3_0. One track at
			// two positions keeps two rows, and re-joining the same slot replaces it.
			sqLiteStatement.bindString(1,
					t.getId()+"_"+playlistId+"_"+position);
			sqLiteStatement.bindLong(2, t.getId());
			sqLiteStatement.bindLong(3,  playlistId);
			// Disc is always stored as 0 here.
			sqLiteStatement.bindLong(4,0);
			sqLiteStatement.bindLong(5, position);
			sqLiteStatement.execute();
			} finally {
				sqLiteStatement.close();
			}
		}
	}
}
