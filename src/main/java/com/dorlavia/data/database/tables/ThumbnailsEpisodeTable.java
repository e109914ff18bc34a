/*
 * Keeps image records (type, width, height, uri) for each episode in one SQLite table. The table
 * is created once. After that, the list insertOrUpdate replaces an episode's whole set: it deletes
 * the episode's rows and inserts each Thumb in one transaction. getThumbnails reads the rows back
 * through getCursor. The database always comes from the caller and is never closed here.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.model.Thumb;

import java.util.ArrayList;

public class ThumbnailsEpisodeTable {


	private static final String EPISODE_ID = "episode_id";
	private static final String THUMBNAIL_WIDTH = "width";
	private static final String THUMBNAIL_HEIGHT = "height";
	private static final String THUMBNAIL_URI ="uri";
	private static final String THUMBNAIL_TYPE = "type";
	
	public static final String THUMBNAILS_TV_EPISODE_TABLE = "thumbnails_tv_episode_table";
	
	/**
	 * There is no IF NOT EXISTS, so a second call on the same database throws; the indexes back
	 * lookups by row id, type and episode id.
	 */
	public static void createTableRequest (SQLiteDatabase dbRef){
		dbRef.execSQL("CREATE TABLE "+ THUMBNAILS_TV_EPISODE_TABLE
				+ " ( "
				+ "thumbnail_content_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ THUMBNAIL_TYPE + " TEXT,"
				+ THUMBNAIL_WIDTH + " INTEGER,"
				+ THUMBNAIL_HEIGHT + " INTEGER,"
				+ THUMBNAIL_URI + " TEXT,"
				+ EPISODE_ID + " INTEGER FOREIGNKEY REFERENCES episode_table (episode_id)"
				+")");
		dbRef.execSQL("CREATE INDEX thumbtv_episode_thumb_id_index ON "+THUMBNAILS_TV_EPISODE_TABLE+"(thumbnail_content_id);");
		dbRef.execSQL("CREATE INDEX thumbtv_episode_type_index ON "+THUMBNAILS_TV_EPISODE_TABLE+"(type);");
		dbRef.execSQL("CREATE INDEX thumbtv_episode_id_index ON "+THUMBNAILS_TV_EPISODE_TABLE+"("+EPISODE_ID+");");
		
	}
	
	public static void deleteAll (SQLiteDatabase dbRef){
		dbRef.delete(THUMBNAILS_TV_EPISODE_TABLE, null, null);
	}
	
	/**
	 * Null when db is null or closed; otherwise the caller owns the cursor and must close it.
	 */
	public static Cursor getCursor (long episodeId , SQLiteDatabase db){
		Cursor ret = null;
		if(db != null && db.isOpen()){
			ret = db.query(THUMBNAILS_TV_EPISODE_TABLE, null, EPISODE_ID + " = "+episodeId, null, null, null, null);
		}
		return ret ;
	}
	
	/**
	 * Null only when no cursor was obtained; an empty list when the episode has no rows.
	 */
	public static ArrayList<Thumb> getThumbnails (long episodeId , SQLiteDatabase db){
		
		Cursor cur  = getCursor(episodeId,db);
		ArrayList<Thumb> ret =null;
		if(cur != null){
			ret = new ArrayList<Thumb>();
			if(cur.moveToFirst()){
				do{
					ret.add(new Thumb(cur,THUMBNAILS_TV_EPISODE_TABLE));
				}while(cur.moveToNext());
			}
			cur.close();
		}
		return ret ;
	}
	
	public static void delete (long episodeId,SQLiteDatabase db){
		db.delete(THUMBNAILS_TV_EPISODE_TABLE,  EPISODE_ID + "=" + episodeId, null);
	}
	
	/**
	 * A null list changes nothing, while an empty list clears all of the episode's rows.
	 */
	public static void insertOrUpdate (ArrayList<Thumb> thumbs, long episodeId , SQLiteDatabase db){
		if(db != null && db.isOpen() && thumbs != null){
			db.beginTransaction();
			db.delete(THUMBNAILS_TV_EPISODE_TABLE, EPISODE_ID + " = "+episodeId, null);
			for (int i = 0; i<thumbs.size() ; i++){
				insertOrUpdate(thumbs.get(i),episodeId,db);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}
	
	/**
	 * Always a plain insert, never an update: returns the new row id, or -1 when db is null or
	 * closed or the insert fails. Called alone, it adds beside existing rows.
	 */
	public static long insertOrUpdate (Thumb thumb, long episodeId, SQLiteDatabase db){
		long rowID = -1;
		if(db != null && db.isOpen()){
			ContentValues cvsWeather = new ContentValues();
			cvsWeather.put(EPISODE_ID, episodeId);
			cvsWeather.put(THUMBNAIL_TYPE, thumb.getType());
			cvsWeather.put(THUMBNAIL_WIDTH, thumb.getWidth());
			cvsWeather.put(THUMBNAIL_HEIGHT, thumb.getHeight());
			cvsWeather.put(THUMBNAIL_URI, thumb.getUri());
			rowID = db.insert(THUMBNAILS_TV_EPISODE_TABLE,
					null, cvsWeather);	
		
		}
		return rowID;
	}
}
