/*
 * Caches one exercise session per search id, holding a learn state, a submit count, a not-done
 * count and the exercise JSON. insert upserts through exist and update. queryExercise returns all
 * four values as strings, and queryLearnState returns just the state. update leaves the JSON
 * column untouched when the given json is exactly "{}", so an empty object never replaces stored
 * JSON on an existing row.
 */
package com.talmeren.study.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

/**
 * @description   缓存练习
 * 
 */
public class DBExerciseHelper extends BaseDBOpenHelper {

	private EduSQLiteHelper dbHelper;

	public DBExerciseHelper(Context c) {
		dbHelper = new EduSQLiteHelper(c);
	}

	/**
	 * @description   插入登录用户对该课程的习题练习
	 * @param searchId
	 * @param learnState 学习状态
	 * @param json 习题json
	 * @param subCount
	 * @param notDo
	 * 
	 */
	public void insert(String searchId, int learnState,
			String json, int subCount, int notDo) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		if (db.isOpen()) {
			if (exist(searchId)) {
				// 数据库中已经有此条缓存，则更新
				update(searchId, learnState, json, subCount, notDo);
			} else {
				// 数据库中还没有此条缓存，则插入
				String sql = "insert into "
						+ KEY_EXERCISE_TABLE
						+ "("
						+ KEY_SEARCH_ID
						+ ","
						+ KEY_LEARN_STATE
						+ ","
						+ KEY_SUBMIT_COUNT
						+ ","
						+ KEY_NOT_DO
						+ "," 
						+ KEY_JOSN
						+ ") values(?,?,?,?,?)";
				// The bind order differs from the parameter order: subCount and notDo come before
				// json, which matches the column list above.
				db.execSQL(sql,
						new Object[] { searchId, learnState, subCount, notDo, json});
			}
			db.close();
		}
	}
	
	public HashMap<String, String> queryExercise(String searchId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		HashMap<String, String> map = null;
		if (db.isOpen()) {
			String sql = "select * from " + KEY_EXERCISE_TABLE + " where "
					+ KEY_SEARCH_ID + "= ?";
			Cursor cursor = db.rawQuery(sql, new String[] { searchId });
			// Returns null if the database is not open and an empty map if no row matched.
			// Otherwise the two counts and the state come back as text.
			map = new HashMap<String, String>();
			if (cursor.moveToNext()) {
				map.put(KEY_JOSN,
						cursor.getString(cursor.getColumnIndex(KEY_JOSN)));
				map.put(KEY_SUBMIT_COUNT,
						cursor.getString(cursor.getColumnIndex(KEY_SUBMIT_COUNT)));
				map.put(KEY_LEARN_STATE,
						cursor.getString(cursor.getColumnIndex(KEY_LEARN_STATE)));
				map.put(KEY_NOT_DO,
						cursor.getString(cursor.getColumnIndex(KEY_NOT_DO)));
			}
			cursor.close();
			db.close();
		}
		return map;
	}
	
	public int queryLearnState(String searchId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Stays 0 when no row matches or the database is not open.
		int learnState = 0;
		if (db.isOpen()) {
			String sql = "select * from " + KEY_EXERCISE_TABLE + " where "
					+ KEY_SEARCH_ID + "= ?";
			Cursor cursor = db.rawQuery(sql, new String[] { searchId });
			if (cursor.moveToNext()) {
				learnState = cursor.getInt(cursor.getColumnIndex(KEY_LEARN_STATE));
			}
			cursor.close();
			db.close();
		}
		return learnState;
	}

	/**
	 * 更改此检索条件的习题练习
	 * @param searchId
	 * @param learnState 学习状态
	 * @param json 习题数据
	 */
	public void update(String searchId, int learnState, String json, int subCount, int notDo) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues cv = new ContentValues();
			cv.put(KEY_LEARN_STATE, learnState);
			cv.put(KEY_SUBMIT_COUNT, subCount);
			cv.put(KEY_NOT_DO, notDo);
			// For example, update(id, 2, "{}", 3, 1) sets the state to 2 and the counts to 3 and 1
			// while keeping the stored JSON. A new row inserted through insert still stores "{}"
			// as given.
			if(!"{}".equals(json)){
				cv.put(KEY_JOSN, json);
			}
			db.update(KEY_EXERCISE_TABLE, cv, KEY_SEARCH_ID + "=?",
					new String[] { searchId });
			db.close();
		}
	}
	
	/**
	 * @description   根据条件删除一条练习记录
	 * @param searchId 
	 *
	 */
	public void delete(String searchId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Removes every row with this search id; it has no effect when none exists.
		db.execSQL("delete from " + KEY_EXERCISE_TABLE + " where " + KEY_SEARCH_ID
				+ "=?", new Object[] { searchId });
		db.close();
	}

	/**
	 * 判断是否已经缓存该条习题练习
	 * 
	 * @param searchId
	 * @return 没有返回false 已经有返回true
	 */
	public boolean exist(String searchId) {
		SQLiteDatabase mDb = dbHelper.getWritableDatabase();
		Cursor c = mDb.query(KEY_EXERCISE_TABLE, null, KEY_SEARCH_ID + "=?",
				new String[] { searchId }, null, null, null);
		boolean isExist = false;
		// Returns true when at least one row has the search id.
		if (c != null && c.getCount() > 0) {
			isExist = true;
		}
		c.close();
		return isExist;
	}

}
