/*
 * Stores tracks in a six-column SQLite table (id, title, duration, merge timestamp, album id,
 * artist id) and reads them back as Track objects. getTrack loads one row by id and attaches its
 * audio content, while getTracks finds an album's tracks through track_album_table links rather
 * than the track's own album_id column. Every insert path ends in execInsertTrack with a compiled
 * INSERT OR REPLACE statement. The list variant also writes the album link, album, artist and
 * content rows through the other table classes inside one transaction. The playlist variant writes
 * playlist links first and then delegates to the list variant.
 */
package com.dorlavia.data.database.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorlavia.data.model.Album;
import com.dorlavia.data.model.AudioContent;
import com.dorlavia.data.model.Track;

import java.util.ArrayList;

/**
 * Track table
 */
public class TrackTable {

	/** Track table */
	public static final String TRACK_TABLE = "track_table";

	/** track ***/
	public static final String TRACK_ID = "track_id";
	public static final String TRACK_TITLE = "track_title";
	public static final String TRACK_DURATION = "track_duration";
	public static final String MERGED_AT = "merged_at";
	public static final String ALBUM_ID = "album_id";
	public static final String ARTIST_ID = "artist_id";

	/**
	 * Create the track table
	 * 
	 * @param db
	 */
	public static void createTableRequest(SQLiteDatabase db) {
		// Column order here fixes the positions used by the VALUES (?,?,?,?,?,?) statements: bind
		// 1 is TRACK_ID through bind 6 is ARTIST_ID, so adding or reordering a column means
		// changing execInsertTrack to match.
		db.execSQL("CREATE TABLE " + TRACK_TABLE + " ( " + TRACK_ID	+ " INTEGER PRIMARY KEY," + TRACK_TITLE + " TEXT,"+ TRACK_DURATION + " INTEGER,"	+ MERGED_AT+ " INTEGER," + ALBUM_ID + " INTEGER FOREIGNKEY" + " REFERENCES album_table (album_id)," + ARTIST_ID + " INTEGER FOREIGNKEY" + " REFERENCES artist_table (artist_id))");

		db.execSQL("CREATE INDEX track_id_index ON " + TRACK_TABLE + "(" + TRACK_ID+ ");");
		// The artist and album id indexes serve lookups that filter tracks by those columns.
		db.execSQL("CREATE INDEX track_artist_id_index ON " + TRACK_TABLE + "(" + ARTIST_ID + ");");
		db.execSQL("CREATE INDEX track_album_id_index ON " + TRACK_TABLE + "(" + ALBUM_ID+ ");");
	}

	/**
	 * Delete all the track table
	 * 
	 * @param db
	 */
	public static void deleteAll(SQLiteDatabase db) {
		// A null where clause removes every row of this table only.
		db.delete(TRACK_TABLE, null, null);
	}

	/**
	 * Get a track from the db
	 * 
	 * @return
	 */
	public static Track getTrack(long trackId, SQLiteDatabase db) {
		// Stays null when the database is null or closed, or when no row has this id.
		Track track = null;
		if (db != null && db.isOpen()) {
			// The id is concatenated as a long, so no quoting is needed. The limit "1" caps the
			// result at one row.
			Cursor cursor = db.query(TRACK_TABLE, null, TRACK_ID + " = "
					+ trackId, null, null, null, null, "1");

			if (cursor != null) {

				if (cursor.moveToFirst()) {
					track = new Track(cursor);
					// The audio content is looked up by the track id and set as the track's only
					// audio content entry.
					AudioContent audioContents = AudioContentTable.getAudioContent(trackId, db);
					ArrayList<AudioContent> audiosContents = new ArrayList<AudioContent>(1);
					audiosContents.add(audioContents);
					track.setAudioContents(audiosContents);
				}
				cursor.close();
			}
		}
		return track;
	}

	/**
	 * Get all tracks for an album ID
	 * 
	 * @param albumId
	 * @param db
	 * @return
	 */
	public static ArrayList<Track> getTracks(long albumId, SQLiteDatabase db) {
		// Null only when the database is unavailable; otherwise a list, empty when no link row
		// names this album.
		ArrayList<Track> tracks = null;

		if (db != null && db.isOpen()) {

			// Joining on track id means a track is listed under an album only when
			// track_album_table links them. Both tables' columns are selected into one row, which
			// Track(cursor) reads from.
			Cursor cursor = db.rawQuery("SELECT " + TRACK_TABLE + ".*,track_album_table.*" + " FROM " + TRACK_TABLE + ",track_album_table" + " WHERE " + TRACK_TABLE + "." + TRACK_ID + "=track_album_table.track_id" + " AND track_album_table.album_id=" + albumId, null);
			tracks = new ArrayList<Track>();
			if (cursor != null) {

				if (cursor.moveToFirst()) {

					do {
						Track track = new Track(cursor);
						tracks.add(track);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
		return tracks;
	}
	

	/**
	 * Insert tracks of the album
	 * 
	 * @param album
	 * @param db
	 */
	public static void insertTracks(Album album, SQLiteDatabase db) {
		if (db != null && db.isOpen() && album != null && album.getTracks() != null) {
			// The album's merged-at timestamp becomes the merged_at value of every one of its
			// tracks.
			insertTracks(album.getTracks(), db, album.getMergedAtTimestamp());
		}
	}

	/**
	 * Insert tracks with playlist
	 * 
	 * @param tracks
	 * @param playlisId
	 * @param position
	 * @param db
	 * @param timestamp 
	 */
	public static void insertTracks(ArrayList<Track> tracks, long playlisId,int position, SQLiteDatabase db,long timestamp) {
		if (db != null && db.isOpen() && tracks != null) {
			// Position 0 clears the playlist's existing links before new ones are added, while a
			// nonzero position appends. For example, a second page of 20 tracks passed with
			// position 20 gets link positions 20 to 39.
			if(position == 0){
				TrackJoinPlaylist.deleteAll(db, playlisId);
			}
			for (int i = 0; i < tracks.size(); i++) {
				// Null entries get no link but still use up their index, because the link position
				// is position+i.
				if(tracks.get(i) != null){
					TrackJoinPlaylist.joinTrackPlaylist(tracks.get(i), playlisId,position+i, db);
				}
			}
			// Track rows and their related rows are written only after all the playlist links.
			insertTracks(tracks,db,timestamp);
		}
	}

	/**
	 * Insert / replace a track
	 * @param track
	 * @param db
	 * @param timestamp
	 */
	public static void insertTrack(Track track, SQLiteDatabase db,long timestamp) {
		if (db != null && db.isOpen() && track != null) {
			// The statement is compiled for this single call and closed in finally, even if the
			// insert throws.
			SQLiteStatement statement = db.compileStatement("INSERT OR REPLACE INTO "+ TRACK_TABLE + " VALUES (?,?,?,?,?,?);");
			try {
				execInsertTrack(track, db, statement, timestamp);
			} finally {
				statement.close();
			}
		}
	}

	/**
	 * Insert track into the db
	 * 
	 * @param tracks
	 * @param db
	 */
	public static void insertTracks(ArrayList<Track> tracks, SQLiteDatabase db,long timestamp) {
		if (db != null && db.isOpen() && tracks != null) {
			//insert the track		
			db.beginTransaction();
			SQLiteStatement statement = null;
			try {
			// The statement is compiled once and reused for every track; execInsertTrack clears
			// its bindings before each use.
			statement = db.compileStatement("INSERT OR REPLACE INTO "+ TRACK_TABLE + " VALUES (?,?,?,?,?,?);");
			for (int i = 0; i < tracks.size(); i++) {
				Track track = tracks.get(i);
				if(track != null){
					execInsertTrack(track, db, statement, timestamp);

					//link the track with the album
					TrackJoinAlbum.joinTrackAlbum(track, db);

					if(track.getAlbum() != null){
						// The album and artist rows are written with the same timestamp as the
						// track rows.
						AlbumTable.insertOrUpdate(track.getAlbum(),db, timestamp,false,false);
					}

					if(track.getArtist() != null){
						ArtistTable.insertOrUpdate(track.getArtist(),db,timestamp,false);
					}

					// A null or empty content list writes no content rows and no track–content
					// links.
					if(track.getAudioContents()!= null && track.getAudioContents().size() > 0){
						ContentTable.insertOrUpdate(track.getAudioContents(),db,false,timestamp);
						for(AudioContent content: track.getAudioContents()){
							// One link row per content, keyed by the track id and the content id.
							AudioContentTable.insertOrUpdate(track.getId(),content.getId(),db);
						}
					} 
				}
			}

			db.setTransactionSuccessful();
			} finally {
				if (statement != null) {
					statement.close();
				}
				db.endTransaction();
			}
		}
	}

	/**
	 * Execute the insert statement
	 * @param track
	 * @param db
	 * @param statement
	 * @param timestamp
	 */
	private static void execInsertTrack(final Track track, final SQLiteDatabase db, final SQLiteStatement statement, long timestamp){
		// Clearing first keeps values bound for the previous track from carrying into this run
		// when the statement is reused.
		statement.clearBindings();
		if(track != null){
			statement.bindLong(1, track.getId());
			if(track.getTitle() != null){
				statement.bindString(2, track.getTitle());
			}else{
				// A null title is stored as empty text, so this path never writes a null title.
				statement.bindString(2, "");
			}	
			statement.bindLong(3, track.getDuration());
			// merged_at comes from the caller's timestamp, not from the track.
			statement.bindLong(4, timestamp);
			statement.bindLong(5, track.getAlbumId());
			statement.bindLong(6, track.getArtistId());
			statement.execute();
		}
	}
}
