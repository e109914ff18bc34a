/*
 * Keeps image records (type, width, height, uri) for each TV show in one SQLite table. The table
 * is created once. After that, the list insertOrUpdate replaces a show's whole set: it deletes the
 * show's rows and inserts each Thumb in one transaction. getThumbnails reads the rows back through
 * getCursor. The database comes from the caller and is never closed here.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.model.Thumb;

import java.util.ArrayList;

public class ThumbnailsTVShowCoversTable {


	private static final String TVSHOW_ID = "tvshow_id";
	private static final String THUMBNAIL_WIDTH = "width";
	private static final String THUMBNAIL_HEIGHT = "height";
	private static final String THUMBNAIL_URI ="uri";
	private static final String THUMBNAIL_TYPE = "type";
	
	public static final String THUMBNAILS_TV_COVERS_TABLE = "thumbnails_tv_covers_table";
	
	/**
	 * There is no IF NOT EXISTS, so a second call on the same database throws; the indexes back
	 * lookups by show id, type and row id.
	 */
	public static void createTableRequest (SQLiteDatabase dbRef){
		dbRef.execSQL("CREATE TABLE "+ THUMBNAILS_TV_COVERS_TABLE
				+ " ( "
				+ "thumbnail_content_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ THUMBNAIL_TYPE + " TEXT,"
				+ THUMBNAIL_WIDTH + " INTEGER,"
				+ THUMBNAIL_HEIGHT + " INTEGER,"
				+ THUMBNAIL_URI + " TEXT,"
				+ TVSHOW_ID + " INTEGER FOREIGNKEY REFERENCES tvshow_table (tvshow_id)"
				+")");
		dbRef.execSQL("CREATE INDEX thumbtv_cover_content_id_index ON "+THUMBNAILS_TV_COVERS_TABLE+"("+TVSHOW_ID+");");
		dbRef.execSQL("CREATE INDEX thumbtv_cover_type_index ON "+THUMBNAILS_TV_COVERS_TABLE+"(type);");
		dbRef.execSQL("CREATE INDEX thumbtv_cover_id_index ON "+THUMBNAILS_TV_COVERS_TABLE+"(thumbnail_content_id);");
		
	}
	
	public static void deleteAll (SQLiteDatabase dbRef){
		dbRef.delete(THUMBNAILS_TV_COVERS_TABLE, null, null);
	}
	
	/**
	 * Null when db is null or closed; for tvshowId 9 the filter is tvshow_id = 9. The caller must
	 * close the cursor.
	 */
	public static Cursor getCursor (long tvshowId , SQLiteDatabase db){
		Cursor ret = null;
		if(db != null && db.isOpen()){
			ret = db.query(THUMBNAILS_TV_COVERS_TABLE, null, TVSHOW_ID + " = "+tvshowId, null, null, null, null);
		}
		return ret ;
	}
	

	/**
	 * Null only when getCursor gave null; empty when the show has no rows.
	 */
	public static ArrayList<Thumb> getThumbnails (long tvshowId , SQLiteDatabase db){
		
		Cursor cur  = getCursor(tvshowId,db);
		ArrayList<Thumb> ret =null;
		if(cur != null){
			ret = new ArrayList<Thumb>();
			if(cur.moveToFirst()){
				do{
					ret.add(new Thumb(cur,THUMBNAILS_TV_COVERS_TABLE));
				}while(cur.moveToNext());
			}
			cur.close();
		}
		return ret ;
	}
	
	/**
	 * A null list changes nothing, while an empty list clears the show's rows.
	 */
	public static void insertOrUpdate (ArrayList<Thumb> thumbs, long tvshowId , SQLiteDatabase db){
		if(db != null && db.isOpen() && thumbs != null){
			db.beginTransaction();
			db.delete(THUMBNAILS_TV_COVERS_TABLE, TVSHOW_ID + " = "+tvshowId, null);
			for (int i = 0; i<thumbs.size() ; i++){
				insertOrUpdate(thumbs.get(i),tvshowId,db);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}
	
	/**
	 * Always a plain insert, never an update: returns the new row id, or -1 when db is null or
	 * closed or the insert fails.
	 */
	public static long insertOrUpdate (Thumb thumb, long tvshowId, SQLiteDatabase db){
		long rowID = -1;
		if(db != null && db.isOpen()){
			ContentValues cvsWeather = new ContentValues();
			cvsWeather.put(TVSHOW_ID, tvshowId);
			cvsWeather.put(THUMBNAIL_TYPE, thumb.getType());
			cvsWeather.put(THUMBNAIL_WIDTH, thumb.getWidth());
			cvsWeather.put(THUMBNAIL_HEIGHT, thumb.getHeight());
			cvsWeather.put(THUMBNAIL_URI, thumb.getUri());
			rowID = db.insert(THUMBNAILS_TV_COVERS_TABLE,
					null, cvsWeather);	
		
		}
		return rowID;
	}
}
