/*
 * Keeps homework progress per search id in the home-work table: a learn state, a submit count, a
 * not-do count, a remaining time and a JSON text. insert checks exist and then either updates the
 * existing row or inserts a new one, so a search id normally maps to one row. The read methods use
 * the first matching row. The map form returns every column as a string, and the int forms return
 * 0 when nothing matches. Each instance owns its own EduSQLiteHelper.
 */
package com.talmeren.study.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class DBHomeWorkHelper extends BaseDBOpenHelper {
	private EduSQLiteHelper dbHelper;
	
	public DBHomeWorkHelper(Context context) {
		dbHelper = new EduSQLiteHelper(context);
	}
	
	/**
	 * The SQL lists the columns as search id, learn state, submit count, not-do, remaining time
	 * and JSON, and the argument array follows that column order rather than the parameter order.
	 * A change to either one must be matched in the other.
	 */
	public void insert(String searchId, int learnState, String josn, int submitCount, int notDo, int surplusTime) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (!db.isOpen()) return;
		boolean exist = exist(searchId);
		if (exist) {
			update(searchId, learnState, josn, submitCount, notDo, surplusTime);
		} else {
			String sql = "insert into " + KEY_HOME_WORK_TABLE 
					+ "(" + KEY_SEARCH_ID + "," 
					+ KEY_LEARN_STATE + "," 
					+ KEY_SUBMIT_COUNT + "," 
					+ KEY_NOT_DO + ","
					+ KEY_SURPLUS_TIME + ","
					+ KEY_JOSN + ") values(?,?,?,?,?,?)";
			db.execSQL(sql, new Object[]{searchId, learnState, submitCount, notDo, surplusTime, josn});
			db.close();
		}
	}
	
	/**
	 * Returns null only when the database is not open and an empty map when no row matches. The
	 * numeric columns come back as strings, for example a submit count of 2 as "2".
	 */
	public HashMap<String, String> queryHomeWork(String searchId) {
		HashMap<String, String> map = null; 
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (!db.isOpen()) return map;
		String sql = "select * from " + KEY_HOME_WORK_TABLE + " where " + KEY_SEARCH_ID + "= ?";
		Cursor cursor = db.rawQuery(sql, new String[]{searchId});
		map = new HashMap<String, String>();
		if (cursor.moveToNext()) {
			map.put(KEY_JOSN, cursor.getString(cursor.getColumnIndex(KEY_JOSN)));
			map.put(KEY_SUBMIT_COUNT, cursor.getString(cursor.getColumnIndex(KEY_SUBMIT_COUNT)));
			map.put(KEY_LEARN_STATE, cursor.getString(cursor.getColumnIndex(KEY_LEARN_STATE)));
			map.put(KEY_NOT_DO, cursor.getString(cursor.getColumnIndex(KEY_NOT_DO)));
			map.put(KEY_SURPLUS_TIME, cursor.getString(cursor.getColumnIndex(KEY_SURPLUS_TIME)));
		}
		cursor.close();
		db.close();
		return map;
	}
	
	/**
	 * Returns 0 both for a missing row and for a stored state of 0.
	 */
	public int queryLearnState(String searchId) {
		int learnState = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (!db.isOpen()) return learnState;
		String sql = "select * from " + KEY_HOME_WORK_TABLE 
				+ " where " + KEY_SEARCH_ID + "= ?";
		Cursor cursor = db.rawQuery(sql, new String[]{searchId});
		if (cursor.moveToNext()) {
			learnState = cursor.getInt(cursor.getColumnIndex(KEY_LEARN_STATE));
		}
		cursor.close();
		db.close();
		return learnState;
	}
	
	/**
	 * Uses the same fallback as queryLearnState: 0 when no row matches.
	 */
	public int querySubmitCount(String searchId) {
		int subCount = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (!db.isOpen()) return subCount;
		String sql = "select * from " + KEY_HOME_WORK_TABLE 
				+ " where " + KEY_SEARCH_ID + "= ?";
		Cursor cursor = db.rawQuery(sql, new String[]{searchId});
		if (cursor.moveToNext()) {
			subCount = cursor.getInt(cursor.getColumnIndex(KEY_SUBMIT_COUNT));
		}
		cursor.close();
		db.close();
		return subCount;
	}
	
	/**
	 * The four numeric columns are always written, but JSON is written only when josn is not the
	 * literal "{}". For example, update(id, 2, "{}", 1, 0, 30) sets learn state 2, submit count 1,
	 * not-do 0 and remaining time 30 and keeps the JSON already stored. The same holds when insert
	 * routes an existing id here.
	 */
	public void update(String searchId, int learnState, String josn, int submitCount, int notDo, int surplusTime) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (!db.isOpen()) return;
		
		ContentValues values = new ContentValues();
		values.put(KEY_LEARN_STATE, learnState);
		values.put(KEY_SUBMIT_COUNT, submitCount);
		values.put(KEY_NOT_DO, notDo);
		values.put(KEY_SURPLUS_TIME, surplusTime);
		
		if (!"{}".equals(josn)) {
			values.put(KEY_JOSN, josn);
		}
		db.update(KEY_HOME_WORK_TABLE, values, KEY_SEARCH_ID + "=?", new String[] {searchId});
		db.close();
	}
	
	/**
	 * Removes every row with this search id.
	 */
	public void delete(String searchId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "delete from " + KEY_HOME_WORK_TABLE +" where " + KEY_SEARCH_ID +"=?";
		db.execSQL(sql, new Object[] {searchId});
		db.close();
	}
	
	/**
	 * True when any row has this search id; only the row count of the cursor is used.
	 */
	public boolean exist(String searchId) {
		boolean isExist;
		SQLiteDatabase mDb = dbHelper.getWritableDatabase();
		Cursor c = mDb.query(KEY_HOME_WORK_TABLE, null, KEY_SEARCH_ID + "=?", new String[] {searchId}, null, null,
				null);
		isExist = (c != null && c.getCount() > 0);
		c.close();
		return isExist;
	}
}
