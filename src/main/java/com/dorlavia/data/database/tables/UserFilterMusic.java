/*
 * Keeps the user ids chosen as the music filter in a one-column table and reads them back as full
 * User objects. Unlike the movie and TV show filters, insertUsers always adds the current session
 * user's id. It does nothing at all while the session has no user info. Reading joins the ids with
 * the user table, so only ids that have a user row come back.
 */
package com.dorlavia.data.database.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorlavia.data.UserSession;
import com.dorlavia.data.model.User;

import java.util.ArrayList;

/**
 * User music filtre table
 */
public class UserFilterMusic {

	/** user table */
	public static final String USER_FILTER_MUSIC_TABLE = "user_music_table";

	/** user id **/
	public static final String USER_ID = "user_tv_id";

	public static void createTableRequest(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + USER_FILTER_MUSIC_TABLE + " ( " + USER_ID	+ " INTEGER PRIMARY KEY)");
	}

	/**
	 * Delete all the user table
	 * 
	 * @param db
	 */
	public static void deleteAll(SQLiteDatabase db) {
		db.delete(USER_FILTER_MUSIC_TABLE, null, null);
	}

	/**
	 * Insert a group of user in the db, plus the current user
	 * 
	 * @param users
	 * @param db
	 */
	public static void insertUsers(long[] users, SQLiteDatabase db) {
		if (db != null && db.isOpen() && UserSession.sharedInstance().getUserInfos() != null) {

			// INSERT OR IGNORE stores each id once, however many times it appears, including the
			// session user's id.
			SQLiteStatement statement = db.compileStatement("INSERT OR IGNORE INTO "+ USER_FILTER_MUSIC_TABLE + " VALUES (?);");
			db.beginTransaction();

			// An empty array keeps the old rows, but the session user is still added below.
			if(users.length > 0){
				db.delete(USER_FILTER_MUSIC_TABLE, null, null);
			}

			for (int i = 0; i < users.length; i++) {
				statement.clearBindings();
				statement.bindLong(1, users[i]);
				statement.execute();
			}

			statement.clearBindings();
			// The session user is added after the given ids. For example, {3} with session user 3
			// leaves a single row, 3.
			statement.bindLong(1, UserSession.sharedInstance().getUserInfos().getId());
			statement.execute();
			
			if (statement != null) {
				statement.close();
			}
			
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/**
	 * Get the filters user for the music
	 * 
	 * @param db
	 * @return
	 */
	public static ArrayList<User> getUserFilterMusic(SQLiteDatabase db) {

		ArrayList<User> filters = null;

		if (db != null && db.isOpen()) {
			filters = new ArrayList<User>();
			// The inner join drops ids without a user row, and GROUP BY keeps one row per user.
			Cursor cursor = db.rawQuery("SELECT " + USER_ID + ","+ UserTable.USER_TABLE + ".* "+ " FROM " + USER_FILTER_MUSIC_TABLE + "," + UserTable.USER_TABLE + " WHERE "+ USER_ID + "=" + UserTable.USER_TABLE + "." + UserTable.USER_ID+ " GROUP BY " + UserTable.USER_TABLE + "." + UserTable.USER_ID,null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					filters.add(new User(cursor));
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return filters;
	}
}
