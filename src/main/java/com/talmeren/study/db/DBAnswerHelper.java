/*
 * Caches submitted objective-question results, keyed by a search id, in the table named by
 * KEY_SUBMIT_TABLE. insert works as an upsert: it asks exist, then either calls update, which
 * rewrites every column except the search id, or inserts a new row. query returns the first row
 * for a search id as a map keyed by the column-name constants. queryUserData returns one such map
 * per row of a user, and delete removes rows by search id. exist leaves the database open, while
 * the methods that write or return data close it after use.
 */
package com.talmeren.study.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DBAnswerHelper extends BaseDBOpenHelper {

	private EduSQLiteHelper dbHelper;

	public DBAnswerHelper(Context c) {
		dbHelper = new EduSQLiteHelper(c);
	}

	/**
	 * 缓存提交保存客观题结果
	 * @param searchId
	 * @param userId
	 * @param courseId
	 * @param lessonId
	 * @param testId
	 * @param objScore
	 * @param json
	 */
	public void insert(String searchId, String userId, String courseId,
			String lessonId, String testId, String objScore, String json) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		if (db.isOpen()) {
			// On this path update closes the database itself, and insert returns without a close
			// of its own.
			if (exist(searchId)) {
				// 数据库中已经有此条缓存，则更新
				update(searchId, userId, courseId, lessonId, testId, objScore,
						json);
			} else {
				// 数据库中还没有此条缓存，则插入
				String sql = "insert into "
						+ KEY_SUBMIT_TABLE
						+ "("
						+ KEY_SEARCH_ID
						+ ","
						+ KEY_USER_ID
						+ ","
						+ KEY_COURSE_ID
						+ ","
						+ KEY_LESSON_ID
						+ ","
						+ KEY_TEST_ID
						+ "," + KEY_OBJ_SCORE + "," + KEY_JOSN
						+ ") values(?,?,?,?,?,?,?)";
				// The seven values follow the column order above, and the score is stored as the
				// string passed in.
				db.execSQL(
						sql,
						new Object[] { searchId, userId, courseId, lessonId,
								testId, objScore, json });
				db.close();
			}
		}
	}

	/**
	 * 查找同检索条件的提交结果
	 * @param searchId
	 * @return
	 */
	public HashMap<String, String> query(String searchId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		HashMap<String, String> map = null;
		if (db.isOpen()) {
			String sql = "select * from " + KEY_SUBMIT_TABLE + " where "
					+ KEY_SEARCH_ID + "= ?";
			Cursor cursor = db.rawQuery(sql, new String[] { searchId });
			// The map is created only when the database is open. The result is null if it is not
			// open, an empty map if no row matched, and otherwise six entries keyed by the column
			// constants, with no search-id entry.
			map = new HashMap<String, String>();
			if (cursor.moveToNext()) {
				map.put(KEY_USER_ID,
						cursor.getString(cursor.getColumnIndex(KEY_USER_ID)));
				map.put(KEY_COURSE_ID,
						cursor.getString(cursor.getColumnIndex(KEY_COURSE_ID)));
				map.put(KEY_LESSON_ID,
						cursor.getString(cursor.getColumnIndex(KEY_LESSON_ID)));
				map.put(KEY_TEST_ID,
						cursor.getString(cursor.getColumnIndex(KEY_TEST_ID)));
				map.put(KEY_OBJ_SCORE,
						cursor.getString(cursor.getColumnIndex(KEY_OBJ_SCORE)));
				map.put(KEY_JOSN,
						cursor.getString(cursor.getColumnIndex(KEY_JOSN)));
			}
			cursor.close();
			db.close();
		}
		return map;
	}

	/**
	 * 获取此用户的所有答题数据
	 * @param userId
	 * @return
	 */
	public List<HashMap<String, String>> queryUserData(String userId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		if (db.isOpen()) {
			String sql = "select * from " + KEY_SUBMIT_TABLE + " where "
					+ KEY_USER_ID + "=?";
			Cursor cursor = db.rawQuery(sql, new String[] { userId });
			// Each row yields a map with the same six keys as query. The list stays empty when the
			// user has no rows.
			if (cursor != null) {
				while (cursor.moveToNext()) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(KEY_USER_ID,
							cursor.getString(cursor.getColumnIndex(KEY_USER_ID)));
					map.put(KEY_COURSE_ID,
							cursor.getString(cursor
									.getColumnIndex(KEY_COURSE_ID)));
					map.put(KEY_LESSON_ID,
							cursor.getString(cursor
									.getColumnIndex(KEY_LESSON_ID)));
					map.put(KEY_TEST_ID,
							cursor.getString(cursor.getColumnIndex(KEY_TEST_ID)));
					map.put(KEY_OBJ_SCORE,
							cursor.getString(cursor
									.getColumnIndex(KEY_OBJ_SCORE)));
					map.put(KEY_JOSN,
							cursor.getString(cursor.getColumnIndex(KEY_JOSN)));
					list.add(map);
				}
				cursor.close();
			}
			db.close();
		}
		return list;
	}

	/**
	 * 更改此检索条件的提交结果的值
	 * @param searchId
	 * @param userId
	 * @param courseId
	 * @param lessonId
	 * @param testId
	 * @param objScore
	 * @param json
	 */
	public void update(String searchId, String userId, String courseId,
			String lessonId, String testId, String objScore, String json) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues cv = new ContentValues();
			cv.put(KEY_USER_ID, userId);
			cv.put(KEY_COURSE_ID, courseId);
			cv.put(KEY_LESSON_ID, lessonId);
			cv.put(KEY_TEST_ID, testId);
			cv.put(KEY_OBJ_SCORE, objScore);
			cv.put(KEY_JOSN, json);
			// Rows are matched by search id alone, so the user id is one of the values being
			// overwritten.
			db.update(KEY_SUBMIT_TABLE, cv, KEY_SEARCH_ID + "=?",
					new String[] { searchId });
			db.close();
		}
	}

	/**
	 * 根据检索条件来删除提交结果
	 * @param searchId
	 */
	public void delete(String searchId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Removes every row with this search id; it has no effect when none exists.
		db.execSQL("delete from " + KEY_SUBMIT_TABLE + " where " + KEY_SEARCH_ID
				+ "=?", new Object[] { searchId });
		db.close();
	}

	/**
	 * 判断是否已经缓存该提交的客观题结果
	 * 
	 * @param searchId
	 * @return 没有返回false 已经有返回true
	 */
	public boolean exist(String searchId) {
		SQLiteDatabase mDb = dbHelper.getWritableDatabase();
		Cursor c = mDb.query(KEY_SUBMIT_TABLE, null, KEY_SEARCH_ID + "=?",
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
