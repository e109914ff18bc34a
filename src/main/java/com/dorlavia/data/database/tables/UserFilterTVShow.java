/*
 * Keeps the user ids chosen as the TV show filter in a one-column table and reads them back as
 * full User objects. insertUsers replaces the stored set inside a transaction when given at least
 * one id. getUserFilterTvShow joins the ids with the user table, so only ids that have a user row
 * are returned.
 */
package com.dorlavia.data.database.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorlavia.data.model.User;

import java.util.ArrayList;

/**
 * User tv show filtre table
 */
public class UserFilterTVShow {

	/** user table */
	public static final String USER_FILTER_TVSHOW_TABLE = "user_tvshow_table";

	/** user id **/
	public static final String USER_ID = "user_tv_id";

	public static void createTableRequest(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + USER_FILTER_TVSHOW_TABLE + " ( " + USER_ID	+ " INTEGER PRIMARY KEY)");
	}

	/**
	 * Delete all the user table
	 * 
	 * @param db
	 */
	public static void deleteAll(SQLiteDatabase db) {
		db.delete(USER_FILTER_TVSHOW_TABLE, null, null);
	}

	/**
	 * Insert a group of user in the db
	 * 
	 * @param users
	 * @param db
	 */
	public static void insertUsers(long[] users, SQLiteDatabase db) {
		if (db != null && db.isOpen()) {

			// INSERT OR IGNORE makes repeated ids in the array harmless: {2, 2} stores a single
			// row.
			SQLiteStatement statement = db.compileStatement("INSERT OR IGNORE INTO "+ USER_FILTER_TVSHOW_TABLE + " VALUES (?);");
			db.beginTransaction();

			// An empty array keeps the current filter instead of clearing it.
			if(users.length > 0){
				db.delete(USER_FILTER_TVSHOW_TABLE, null, null);
			}

			for (int i = 0; i < users.length; i++) {
				statement.clearBindings();
				statement.bindLong(1, users[i]);
				statement.execute();
			}

			if (statement != null) {
				statement.close();
			}
			
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/**
	 * Get the filters user for the tv shows
	 * 
	 * @param db
	 * @return
	 */
	public static ArrayList<User> getUserFilterTvShow(SQLiteDatabase db) {

		ArrayList<User> filters = null;

		if (db != null && db.isOpen()) {
			filters = new ArrayList<User>();
			// The inner join on user id drops unknown ids, and GROUP BY keeps one row per user.
			// The result is an empty list when nothing matches.
			Cursor cursor = db.rawQuery("SELECT " + USER_ID + ","+ UserTable.USER_TABLE + ".* "+ " FROM " + USER_FILTER_TVSHOW_TABLE + "," + UserTable.USER_TABLE + " WHERE "+ USER_ID + "=" + UserTable.USER_TABLE + "." + UserTable.USER_ID+ " GROUP BY " + UserTable.USER_TABLE + "." + UserTable.USER_ID,null);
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
