/*
 * Stores user profiles keyed by user id, with the auth token and several per-category id columns,
 * and rebuilds User objects from cursor rows. insertOrUpdate writes a whole row with
 * replace-on-conflict. The getters read one user by id, every user, or the users matching a list
 * of ids. The filter table classes join their ids against USER_TABLE and USER_ID defined here.
 */
package com.dorlavia.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.data.model.User;

import java.util.ArrayList;

/**
 * UserTable table
 */
public class UserTable {

	/** user table */
	public static final String USER_TABLE = "user_table";

	/** user data **/
	public static final String USER_ID = "user_id";
	public static final String AVATAR_URL = "avatar_url";
	public static final String FIRST_NAME = "first_name";
	public static final String USER_NAME = "username";
	public static final String EMAIL = "email";
	public static final String AUTH_TOKEN = "auth_token";
	public static final String LAST_NAME = "last_name";
	public static final String CREATED_AT = "created_at";
	public static final String TV_SHOWS_CID = "tvshows_cid";
	public static final String MOVIES_CID = "movies_cid";
	public static final String PHOTOS_CID = "mobile_uploads";
	public static final String AUDIOS_CID = "audios_cid";
	public static final String BOOKS_CID = "books_cid";
	public static final String DOCUMENTS_CID = "documents_cid";
	public static final String OAUTH_TOKEN = "oauth_token";
	public static final String OAUTH_REFRESH_TOKEN = "oauth_refresh_token";

	public static void createTableRequest(SQLiteDatabase db) {
		// The column list here decides which fields User(cursor) can find in query results.
		db.execSQL("CREATE TABLE " + USER_TABLE + " ( "
				+ USER_ID	+ " INTEGER PRIMARY KEY,"
				+ AVATAR_URL + " TEXT,"
				+ FIRST_NAME + " TEXT,"
				+ USER_NAME + " TEXT,"
				+ EMAIL + " TEXT,"
				+ AUTH_TOKEN + " TEXT,"
				+ LAST_NAME + " TEXT,"
				+ CREATED_AT + " INTEGER,"
				+ TV_SHOWS_CID + " INTEGER,"
				+ MOVIES_CID + " INTEGER,"
				+ PHOTOS_CID + " INTEGER,"
				+ AUDIOS_CID + " INTEGER,"
				+ DOCUMENTS_CID + " INTEGER,"
				+ BOOKS_CID + " INTEGER" +
				");");
	}

	/**
	 * Delete all the user table
	 * 
	 * @param db
	 */
	public static void deleteAll(SQLiteDatabase db) {
		db.delete(USER_TABLE, null, null);
	}

	/**
	 * Insert or update the user into the database
	 * 
	 * @param user
	 * @param authToken
	 * @param db
	 */
	public static void insertOrUpdate(
			final User user,
			final String authToken,
			final SQLiteDatabase db) {
		// The auth token is passed in separately from the user and stored in AUTH_TOKEN alongside
		// the profile fields.
		if (db != null && db.isOpen() && user != null) {

			ContentValues values = new ContentValues();
			values.put(UserTable.USER_ID, user.getId());
			values.put(UserTable.AVATAR_URL, user.getAvatarUrl());
			values.put(UserTable.FIRST_NAME, user.getFirstName());
			values.put(UserTable.USER_NAME, user.getUsername());
			values.put(UserTable.EMAIL, user.getEmail());
			values.put(UserTable.AUTH_TOKEN, authToken);
			values.put(UserTable.LAST_NAME, user.getLastName());
			values.put(UserTable.CREATED_AT, user.getCreatedAt());
			//cid
			values.put(UserTable.TV_SHOWS_CID, user.getTvShowsCid());
			values.put(UserTable.MOVIES_CID, user.getMoviesCid());
			values.put(UserTable.PHOTOS_CID, user.getPhotosCid());
			values.put(UserTable.AUDIOS_CID, user.getAudioCid());
			values.put(UserTable.BOOKS_CID, user.getBooksCid());
			values.put(UserTable.DOCUMENTS_CID, user.getDocumentCid());

			db.beginTransaction();	
			// CONFLICT_REPLACE deletes any row with the same user id and inserts this one, so
			// every column is rewritten, including ones the user object leaves null.
			db.insertWithOnConflict(UserTable.USER_TABLE, null, values,	SQLiteDatabase.CONFLICT_REPLACE);
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/**
	 * Get an user with is ID
	 * 
	 * @param db
	 * @param userId
	 * @return
	 */
	public static User getUser(SQLiteDatabase db, long userId) {
		User user = null;
		if (db != null && db.isOpen()) {
			// The limit "1" caps the result at one row; the result stays null when no user has
			// this id.
			Cursor cursor = db.query(UserTable.USER_TABLE, null,UserTable.USER_ID + " = " + userId, null, null, null, null,"1");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					user = new User(cursor);
				}
				cursor.close();
			}
		}
		return user;
	}

	/**
	 * Get all the user on database
	 * @param db
	 */
	public static ArrayList<User> getUsers(SQLiteDatabase db) {
		// Null only when the database is unavailable; otherwise a list that may be empty.
		ArrayList<User> users = null;
		if (db != null && db.isOpen()) {
			users = new ArrayList<User>();
			Cursor cursor = db.query(UserTable.USER_TABLE, null,
					null, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do{
						users.add(new User(cursor));
					}while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
		return users;
	}

	/**
	 * Get the users with the given IDs, or all users if none are given
	 * 
	 * @param db
	 * @param usersId
	 * @return
	 */
	public static ArrayList<User> getUsers(SQLiteDatabase db,long[] usersId) {

		ArrayList<User> users = null;

		if (db != null && db.isOpen()) {

			// A null or empty id array falls back to returning every user.
			if(usersId == null || usersId.length == 0){
				users = getUsers(db);
				return users;
			}

			String where = "";

			// Builds an OR chain with a separator only between terms; for {1, 2} the result is
			// "user_id = 1 OR user_id = 2".
			for(int i = 0 ; i < usersId.length ; i++){
				where+= UserTable.USER_ID + " = " + usersId[i];
				if(i < usersId.length -1){
					where +=" OR ";
				} 
			}

			users = new ArrayList<User>();
			// Ids with no row are simply absent, and the rows come back without an ORDER BY, so
			// their order is not tied to the array's order.
			Cursor cursor = db.query(UserTable.USER_TABLE, null,where,null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						users.add(new User(cursor));
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
		return users;
	}
}
