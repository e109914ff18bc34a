/*
 * Keeps image records (type, width, height, uri) for each movie in one SQLite table. The table is
 * created once. After that, the list insertOrUpdate replaces a movie's whole set: it deletes the
 * movie's rows and inserts each Thumb in one transaction. getThumbnails reads the rows back
 * through getCursor. The database always comes from the caller and is never closed here.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.model.Thumb;

import java.util.ArrayList;

public class ThumbnailsMovieBackdropsTable {


	private static final String MOVIE_ID = "movie_id";
	private static final String THUMBNAIL_WIDTH = "width";
	private static final String THUMBNAIL_HEIGHT = "height";
	private static final String THUMBNAIL_URI ="uri";
	private static final String THUMBNAIL_TYPE = "type";
	
	public static final String THUMBNAILS_MOVIE_BACKDROPS_TABLE = "thumbnails_movie_backdrops_table";
	
	/**
	 * There is no IF NOT EXISTS, so a second call on the same database throws; the indexes back
	 * lookups by movie id, type and row id.
	 */
	public static void createTableRequest (SQLiteDatabase dbRef){
		dbRef.execSQL("CREATE TABLE "+ THUMBNAILS_MOVIE_BACKDROPS_TABLE
				+ " ( "
				+ "thumbnail_content_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ THUMBNAIL_TYPE + " TEXT,"
				+ THUMBNAIL_WIDTH + " INTEGER,"
				+ THUMBNAIL_HEIGHT + " INTEGER,"
				+ THUMBNAIL_URI + " TEXT,"
				+ MOVIE_ID + " INTEGER FOREIGNKEY REFERENCES movie_table (movie_id)"
				+")");
		dbRef.execSQL("CREATE INDEX thumbmovie_bd_content_id_index ON "+THUMBNAILS_MOVIE_BACKDROPS_TABLE+"("+MOVIE_ID+");");
		dbRef.execSQL("CREATE INDEX thumbmovie_bd_type_index ON "+THUMBNAILS_MOVIE_BACKDROPS_TABLE+"(type);");
		dbRef.execSQL("CREATE INDEX thumbmovie_bd_id_index ON "+THUMBNAILS_MOVIE_BACKDROPS_TABLE+"(thumbnail_content_id);");
		
	}
	
	public static void deleteAll (SQLiteDatabase dbRef){
		dbRef.delete(THUMBNAILS_MOVIE_BACKDROPS_TABLE, null, null);
	}
	
	/**
	 * Null when db is null or closed; for movieId 42 the filter is movie_id = 42. The caller must
	 * close the returned cursor.
	 */
	public static Cursor getCursor (long movieId , SQLiteDatabase db){
		Cursor ret = null;
		if(db != null && db.isOpen()){
			ret = db.query(THUMBNAILS_MOVIE_BACKDROPS_TABLE, null, MOVIE_ID + " = "+movieId, null, null, null, null);
		}
		return ret ;
	}
	

	/**
	 * Null only when getCursor gave null; empty when the movie has no rows.
	 */
	public static ArrayList<Thumb> getThumbnails (long movieId , SQLiteDatabase db){
		
		Cursor cur  = getCursor(movieId,db);
		ArrayList<Thumb> ret =null;
		if(cur != null){
			ret = new ArrayList<Thumb>();
			if(cur.moveToFirst()){
				do{
					ret.add(new Thumb(cur,THUMBNAILS_MOVIE_BACKDROPS_TABLE));
				}while(cur.moveToNext());
			}
			cur.close();
		}
		return ret ;
	}
	
	/**
	 * A null list changes nothing, while an empty list clears the movie's rows.
	 */
	public static void insertOrUpdate (ArrayList<Thumb> thumbs, long movieId , SQLiteDatabase db){
		if(db != null && db.isOpen() && thumbs != null){
			db.beginTransaction();
			db.delete(THUMBNAILS_MOVIE_BACKDROPS_TABLE, MOVIE_ID + " = "+movieId, null);
			for (int i = 0; i<thumbs.size() ; i++){
				insertOrUpdate(thumbs.get(i),movieId,db);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}
	
	/**
	 * Always a plain insert, never an update: returns the new row id, or -1 when db is null or
	 * closed or the insert fails.
	 */
	public static long insertOrUpdate (Thumb thumb, long movieId, SQLiteDatabase db){
		long rowID = -1;
		if(db != null && db.isOpen()){
			ContentValues cvsWeather = new ContentValues();
			cvsWeather.put(MOVIE_ID, movieId);
			cvsWeather.put(THUMBNAIL_TYPE, thumb.getType());
			cvsWeather.put(THUMBNAIL_WIDTH, thumb.getWidth());
			cvsWeather.put(THUMBNAIL_HEIGHT, thumb.getHeight());
			cvsWeather.put(THUMBNAIL_URI, thumb.getUri());
			rowID = db.insert(THUMBNAILS_MOVIE_BACKDROPS_TABLE,
					null, cvsWeather);	
		
		}
		return rowID;
	}
}
