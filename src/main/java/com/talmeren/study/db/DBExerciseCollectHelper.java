/*
 * Keeps one cached record of collected exercises per search id, holding a question count, the user
 * id and the JSON of the collected questions. insert upserts through exist and update.
 * queryCollectExercise returns the row's values as strings, and queryCollectCount returns just the
 * count. delete removes a record by search id, and deleteUserAll removes every record for a user.
 */
package com.talmeren.study.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

/**
 * @description   收藏习题缓存
 * 
 */
public class DBExerciseCollectHelper extends BaseDBOpenHelper {

	private EduSQLiteHelper dbHelper;

	public DBExerciseCollectHelper(Context c) {
		dbHelper = new EduSQLiteHelper(c);
	}

	/**
	 * @description   插入登录用户对该课程的习题收藏
	 * @param searchId
	 * @param count 题目数量
	 * @param userId 用户
	 * @param json 收藏习题json
	 * 
	 */
	public void insert(String searchId, int count,
			String userId, String json) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		if (db.isOpen()) {
			// An existing record is replaced through update, which also closes the database before
			// the close below.
			if (exist(searchId)) {
				// 数据库中已经有此条缓存，则更新
				update(searchId, count, userId, json);
			} else {
				// 数据库中还没有此条缓存，则插入
				String sql = "insert into "
						+ KEY_EXERCISE_COLLECT_TABLE
						+ "("
						+ KEY_SEARCH_ID
						+ ","
						+ KEY_COUNT
						+ ","
						+ KEY_USER_ID
						+ "," 
						+ KEY_JOSN
						+ ") values(?,?,?,?)";
				// The count is bound as a number, in the same order as the column list.
				db.execSQL(sql,
						new Object[] { searchId, count, userId, json});
			}
			db.close();
		}
	}
	
	public HashMap<String, String> queryCollectExercise(String searchId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		HashMap<String, String> map = null;
		if (db.isOpen()) {
			String sql = "select * from " + KEY_EXERCISE_COLLECT_TABLE + " where "
					+ KEY_SEARCH_ID + "= ?";
			Cursor cursor = db.rawQuery(sql, new String[] { searchId });
			// Returns null if the database is not open and an empty map if no row matched.
			// Otherwise the count comes back as text, so a stored 5 appears as "5".
			map = new HashMap<String, String>();
			if (cursor.moveToNext()) {
				map.put(KEY_JOSN,
						cursor.getString(cursor.getColumnIndex(KEY_JOSN)));
				map.put(KEY_COUNT,
						cursor.getString(cursor.getColumnIndex(KEY_COUNT)));
				map.put(KEY_USER_ID,
						cursor.getString(cursor.getColumnIndex(KEY_USER_ID)));
			}
			cursor.close();
			db.close();
		}
		return map;
	}
	
	public int queryCollectCount(String searchId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Stays 0 when no row matches or the database is not open, so a missing record and a zero
		// count look the same to callers.
		int count = 0;
		if (db.isOpen()) {
			String sql = "select * from " + KEY_EXERCISE_COLLECT_TABLE + " where "
					+ KEY_SEARCH_ID + "= ?";
			Cursor cursor = db.rawQuery(sql, new String[] { searchId });
			if (cursor.moveToNext()) {
				count = cursor.getInt(cursor.getColumnIndex(KEY_COUNT));
			}
			cursor.close();
			db.close();
		}
		return count;
	}

	/**
	 * 更改此检索条件的习题收藏
	 * @param searchId
	 * @param count 题目数量
	 * @param userId 用户Id
	 * @param json 习题数据
	 */
	public void update(String searchId, int count, String userId,
			String json) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues cv = new ContentValues();
			cv.put(KEY_COUNT, count);
			cv.put(KEY_USER_ID, userId);
			cv.put(KEY_JOSN, json);
			// Matched by search id only, so the user id stored on the row is replaced as well.
			db.update(KEY_EXERCISE_COLLECT_TABLE, cv, KEY_SEARCH_ID + "=?",
					new String[] { searchId });
			db.close();
		}
	}
	
	/**
	 * @description   根据条件删除一条收藏记录
	 * @param searchId 
	 *
	 */
	public void delete(String searchId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.execSQL("delete from " + KEY_EXERCISE_COLLECT_TABLE + " where " + KEY_SEARCH_ID
				+ "=?", new Object[] { searchId });
		db.close();
	}
	
	/**
	 * @description   删除用户所有的课程收藏记录
	 * @param userId 
	 *
	 */
	public void deleteUserAll(String userId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Removes every record of this user, whatever its search id.
		db.execSQL("delete from " + KEY_EXERCISE_COLLECT_TABLE + " where " + KEY_USER_ID
				+ "=?", new Object[] { userId });
		db.close();
	}

	/**
	 * 判断是否已经缓存该条习题收藏
	 * 
	 * @param searchId
	 * @return 没有返回false 已经有返回true
	 */
	public boolean exist(String searchId) {
		SQLiteDatabase mDb = dbHelper.getWritableDatabase();
		Cursor c = mDb.query(KEY_EXERCISE_COLLECT_TABLE, null, KEY_SEARCH_ID + "=?",
				new String[] { searchId }, null, null, null);
		boolean isExist = false;
		if (c != null && c.getCount() > 0) {
			isExist = true;
		}
		c.close();
		return isExist;
	}

}
