/*
 * Links YouTube trailer ids to movie ids in a two-column table and rebuilds Trailer objects for a
 * movie. Inserting a movie writes one replace-on-conflict row per trailer, each as its own
 * statement with no surrounding transaction. Reading selects all rows for a movie id and builds
 * each Trailer from the trailer id alone.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.model.Movie;
import com.dorlavia.data.model.Trailer;

import java.util.ArrayList;

/**
 * Youtube trailer
 *
 */
public class YoutubeTrailerMovieTable {

	/** video youtube table */
	public static final String YOUTUBE_MOVIE_TRAILER_TABLE = "youtube_movie_trailer_table";

	/** video id **/
	public static final String YOUTUBE_MOVIE_TRAILER_ID = "youtube_movie_trailer_id";
	public static final String YOUTUBE_MOVIE_ID = "movie_id";

	public static void createTableRequest(SQLiteDatabase db) {
		// The trailer id is the text primary key, so a video id maps to at most one movie.
		// Inserting it again for another movie moves it to that movie.
		db.execSQL("CREATE TABLE " + YOUTUBE_MOVIE_TRAILER_TABLE + " ( "+ YOUTUBE_MOVIE_TRAILER_ID + " TEXT PRIMARY KEY,"+ YOUTUBE_MOVIE_ID + " INTEGER FOREIGNKEY"
                                                                           + " REFERENCES movie_table (movie_id)"+")");
	}

	public static void deleteAll(SQLiteDatabase db) {
		db.delete(YOUTUBE_MOVIE_TRAILER_TABLE, null, null);
	}

	/**
	 * Insert youtube trailers of the movie
	 * 
	 * @param movie
	 * @param db
	 */
	public static void insert(Movie movie, SQLiteDatabase db) {

		// Expects the movie's trailer list to be non-null. The database checks happen per trailer,
		// inside the two-argument insert.
		for(Trailer trailer : movie.getTrailers()){
			insert(trailer.getYoutubeId(),movie.getMovieId(), db);
		} 

	}

	/**
	 * Insert youtube trailer
	 * 
	 * @param videoId
	 * @param movieId
	 * @param db
	 */
	public static void insert(String videoId,long movieId, SQLiteDatabase db) {
		if (db != null && db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(YOUTUBE_MOVIE_TRAILER_ID, videoId);
			values.put(YOUTUBE_MOVIE_ID, movieId);
			// Replace on conflict overwrites the movie id of an existing row that has the same
			// trailer id.
			db.insertWithOnConflict(YOUTUBE_MOVIE_TRAILER_TABLE, null, values,SQLiteDatabase.CONFLICT_REPLACE);
		}
	}
	
	/**
	 * Get trailer for movie ID
	 * 
	 * @param db
	 * @param movieId
	 * @return
	 */
	public static ArrayList<Trailer> getTrailerForMovie(SQLiteDatabase db,long movieId){
		// Null only when the database is unavailable; otherwise a list, empty when the movie has
		// no trailers.
		ArrayList<Trailer>trailers = null;
		if (db != null && db.isOpen()) {
			Cursor cursor = db.query(YOUTUBE_MOVIE_TRAILER_TABLE,null,YoutubeTrailerMovieTable.YOUTUBE_MOVIE_ID +"="+movieId,null,null,null,null);
			trailers = new ArrayList<Trailer>();
			if(cursor != null){
				if(cursor.moveToFirst()){
					do{
						// Only the trailer id column is read; the movie id is not carried into the
						// Trailer.
						Trailer trailer = new Trailer(cursor.getString(cursor.getColumnIndex(YoutubeTrailerMovieTable.YOUTUBE_MOVIE_TRAILER_ID)));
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
