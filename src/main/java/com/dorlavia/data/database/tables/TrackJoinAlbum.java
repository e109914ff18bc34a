/*
 * Links tracks to albums in one SQLite table, one row per track and album pair, storing the
 * track's disc and position.
 */
package com.dorlavia.data.database.tables;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorlavia.data.model.Track;

public class TrackJoinAlbum {

	public static final String TRACK_ALBUM_TABLE  = "track_album_table";
	public static final String TRACK_ALBUM_ID  = "track_album_id";
	public static final String TRACK_ID  = "track_id";
	public static final String ALBUM_ID  = "album_id";
	public static final String TRACK_DISC = "track_disc";
	public static final String TRACK_POSITION = "track_position";
	
	
	
	/**
	 * Throws if the table already exists, since there is no IF NOT EXISTS.
	 */
	public static void createTableRequest (SQLiteDatabase dbRef){
		dbRef.execSQL("CREATE TABLE "+ TRACK_ALBUM_TABLE
				+ " ( "
				+ TRACK_ALBUM_ID + " TEXT PRIMARY KEY, "
				+ TRACK_ID + " INTEGER FOREIGNKEY REFERENCES track_table (track_id)"+","
				+ ALBUM_ID + " INTEGER FOREIGNKEY REFERENCES album_id (album_table)"+","
				+ TRACK_DISC + " INTEGER,"
				+ TRACK_POSITION + " INTEGER"+");");
	}
	
	public static void deleteAll (SQLiteDatabase dbRef){
		dbRef.delete(TRACK_ALBUM_TABLE, null, null);
	}
	
	public static void joinTrackAlbum(Track t ,SQLiteDatabase dbRef){
		if(dbRef != null && dbRef.isOpen() && t!=null){
			// Values bind by position, so their order must match the column order created above.
			SQLiteStatement sqLiteStatement = dbRef.compileStatement("INSERT OR REPLACE INTO "+TRACK_ALBUM_TABLE 
																	+" VALUES (?,?,?,?,?);");
			// The key joins track id and album id with an underscore, so track 12 on album 7 gives
			// 12_7. Re-joining that pair replaces its disc and position.
			sqLiteStatement.bindString(1,
					t.getId()+"_"+t.getAlbumId());
			sqLiteStatement.bindLong(2, t.getId());
			sqLiteStatement.bindLong(3,  t.getAlbumId());
			sqLiteStatement.bindLong(4, t.getDisc());
			sqLiteStatement.bindLong(5, t.getPosition());
			sqLiteStatement.execute();
			sqLiteStatement.close();
		}
	}
}
