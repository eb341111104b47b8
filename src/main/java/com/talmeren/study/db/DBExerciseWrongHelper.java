/*
 * Stores one row per search id in the exercise-wrong table, holding a count, a user id and a JSON
 * text, through an EduSQLiteHelper that each instance creates for itself. Every public method gets
 * the database from that helper, runs one statement or query, and all but exist close the database
 * before returning. insert works as an upsert: it asks exist whether the search id is present and
 * then either hands off to update or inserts a new row. The read methods use only the first
 * matching row and fall back to an empty map or 0 when none is found.
 */
package com.talmeren.study.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class DBExerciseWrongHelper extends BaseDBOpenHelper {
	
	private EduSQLiteHelper dbHelper;
	
	public DBExerciseWrongHelper(Context context) {
		dbHelper = new EduSQLiteHelper(context);
	}
	
	/**
	 * Writes by search id. When exist finds a row, update overwrites count, user id and JSON on
	 * it. Otherwise a new row is inserted with bound parameters, so the values need no quoting.
	 */
	public void insert(String searchId, int count, String uesrId, String json) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (!db.isOpen()) return;
		boolean exist = exist(searchId);
		if (exist) {
			update(searchId, count, uesrId, json);
		} else {
			String sql = "insert into " + KEY_EXERCISE_WRONG_TABLE 
					+ "(" + KEY_SEARCH_ID + "," + KEY_COUNT + "," + KEY_USER_ID + "," + KEY_JOSN + ") values(?,?,?,?)";
			db.execSQL(sql, new Object[]{searchId, count, uesrId, json});
		}
		db.close();
	}
	
	/**
	 * Returns null only when the database is not open; when no row matches, the map is empty.
	 * Every value is read as a string, so a stored count of 3 comes back as "3".
	 */
	public HashMap<String, String> queryWrongExercise(String searchId) {
		HashMap<String, String> map = null; 
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (!db.isOpen()) return map;
		String sql = "select * from " + KEY_EXERCISE_WRONG_TABLE + " where " + KEY_SEARCH_ID + "= ?";
		Cursor cursor = db.rawQuery(sql, new String[]{searchId});
		map = new HashMap<String, String>();
		if (cursor.moveToNext()) {
			map.put(KEY_JOSN, cursor.getString(cursor.getColumnIndex(KEY_JOSN)));
			map.put(KEY_COUNT, cursor.getString(cursor.getColumnIndex(KEY_COUNT)));
			map.put(KEY_USER_ID, cursor.getString(cursor.getColumnIndex(KEY_USER_ID)));
		}
		cursor.close();
		db.close();
		return map;
	}
	
	/**
	 * Returns 0 both when no row matches and when the stored count is 0, so callers cannot tell
	 * these apart.
	 */
	public int queryWrongCount(String searchId) {
		int wrongCount = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (!db.isOpen()) return wrongCount;
		String sql = "select * from " + KEY_EXERCISE_WRONG_TABLE 
				+ " where " + KEY_SEARCH_ID + "= ?";
		Cursor cursor = db.rawQuery(sql, new String[]{searchId});
		if (cursor.moveToNext()) {
			wrongCount = cursor.getInt(cursor.getColumnIndex(KEY_COUNT));
		}
		cursor.close();
		db.close();
		return wrongCount;
	}
	
	/**
	 * Overwrites count, user id and JSON on every row with this search id and leaves the search id
	 * as it is; when no row matches, nothing is created.
	 */
	public void update(String searchId, int count, String uesrId, String json) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (!db.isOpen()) return;
		
		ContentValues values = new ContentValues();
		values.put(KEY_COUNT, count);
		values.put(KEY_USER_ID, uesrId);
		values.put(KEY_JOSN, json);
		
		db.update(KEY_EXERCISE_WRONG_TABLE, values, KEY_SEARCH_ID + "=?", new String[] {searchId});
		db.close();
	}
	
	public void delete(String searchId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "delete from " + KEY_EXERCISE_WRONG_TABLE + " where " + KEY_SEARCH_ID +"=?";
		db.execSQL(sql, new Object[] {searchId});
		db.close();
	}
	
	/**
	 * Removes all of this user's rows, whatever their search ids.
	 */
	public void deleteUserAll(String userId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "delete from " + KEY_EXERCISE_WRONG_TABLE + " where " + KEY_USER_ID +"=?";
		db.execSQL(sql, new Object[] {userId});
		db.close();
	}
	
	/**
	 * True when at least one row has this search id; the query selects every column, but only the
	 * row count is checked.
	 */
	public boolean exist(String searchId) {
		boolean isExist;
		SQLiteDatabase mDb = dbHelper.getWritableDatabase();
		Cursor c = mDb.query(KEY_EXERCISE_WRONG_TABLE, null, KEY_SEARCH_ID + "=?", new String[] {searchId}, null, null,
				null);
		isExist = (c != null && c.getCount() > 0);
		c.close();
		return isExist;
	}
}
