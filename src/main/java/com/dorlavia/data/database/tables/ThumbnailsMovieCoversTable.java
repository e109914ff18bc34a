/*
 * Keeps image records (type, width, height, uri) for each movie in one SQLite table. The table is
 * created once. After that, the list insertOrUpdate replaces a movie's set: it deletes the movie's
 * rows and inserts each Thumb in one transaction. getThumbnails reads the rows back through
 * getCursor. The database comes from the caller and is never closed here.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.model.Thumb;

import java.util.ArrayList;

public class ThumbnailsMovieCoversTable {


	private static final String MOVIE_ID = "movie_id";
	private static final String THUMBNAIL_WIDTH = "width";
	private static final String THUMBNAIL_HEIGHT = "height";
	private static final String THUMBNAIL_URI ="uri";
	private static final String THUMBNAIL_TYPE = "type";
	
	public static final String THUMBNAILS_MOVIE_COVERS_TABLE = "thumbnails_movie_covers_table";
	
	/**
	 * There is no IF NOT EXISTS, so calling this twice on one database throws; the indexes back
	 * lookups by movie id, type and row id.
	 */
	public static void createTableRequest (SQLiteDatabase dbRef){
		dbRef.execSQL("CREATE TABLE "+ THUMBNAILS_MOVIE_COVERS_TABLE
				+ " ( "
				+ "thumbnail_content_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ THUMBNAIL_TYPE + " TEXT,"
				+ THUMBNAIL_WIDTH + " INTEGER,"
				+ THUMBNAIL_HEIGHT + " INTEGER,"
				+ THUMBNAIL_URI + " TEXT,"
				+ MOVIE_ID + " INTEGER FOREIGNKEY REFERENCES movie_table (movie_id)"
				+")");
		dbRef.execSQL("CREATE INDEX thumbmovie_cover_content_id_index ON "+THUMBNAILS_MOVIE_COVERS_TABLE+"("+MOVIE_ID+");");
		dbRef.execSQL("CREATE INDEX thumbmovie_cover_type_index ON "+THUMBNAILS_MOVIE_COVERS_TABLE+"(type);");
		dbRef.execSQL("CREATE INDEX thumbmovie_cover_id_index ON "+THUMBNAILS_MOVIE_COVERS_TABLE+"(thumbnail_content_id);");
		
	}
	
	public static void deleteAll (SQLiteDatabase dbRef){
		dbRef.delete(THUMBNAILS_MOVIE_COVERS_TABLE, null, null);
	}
	
	/**
	 * Null when db is null or closed; for movieId 42 the filter is movie_id = 42. The caller
	 * closes the cursor.
	 */
	public static Cursor getCursor (long movieId , SQLiteDatabase db){
		Cursor ret = null;
		if(db != null && db.isOpen()){
			ret = db.query(THUMBNAILS_MOVIE_COVERS_TABLE, null, MOVIE_ID + " = "+movieId, null, null, null, null);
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
					ret.add(new Thumb(cur,THUMBNAILS_MOVIE_COVERS_TABLE));
				}while(cur.moveToNext());
			}
			cur.close();
		}
		return ret ;
	}
	
	/**
	 * Null and empty lists are both ignored, so an empty set never clears the movie's stored rows.
	 */
	public static void insertOrUpdate (ArrayList<Thumb> thumbs, long movieId , SQLiteDatabase db){
		if(db != null && db.isOpen() && thumbs != null && thumbs.size() != 0){
			db.beginTransaction();
			db.delete(THUMBNAILS_MOVIE_COVERS_TABLE, MOVIE_ID + " = "+movieId, null);
			for (int i = 0; i<thumbs.size() ; i++){
				insertOrUpdate(thumbs.get(i),movieId,db);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}
	
	/**
	 * Always inserts a new row: returns its id, or -1 when db is null or closed or the insert
	 * fails. Called alone, it adds beside existing rows.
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
			rowID = db.insert(THUMBNAILS_MOVIE_COVERS_TABLE,
					null, cvsWeather);	
		
		}
		return rowID;
	}
}
