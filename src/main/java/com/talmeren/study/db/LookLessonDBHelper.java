/*
 * Remembers a lesson position for each user and course in the lesson table. insert works as an
 * upsert, using exist and then either update or a new row. query returns the stored position, or 0
 * when no row exists for the pair.
 */
package com.talmeren.study.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class LookLessonDBHelper extends BaseDBOpenHelper {

	private EduSQLiteHelper dbHelper;
	
	public LookLessonDBHelper(Context context) {
		dbHelper = new EduSQLiteHelper(context);
	}
	
	/**
	 * Rows are keyed by the pair of user id and course id; an existing pair only has its position
	 * changed by update.
	 */
	public void insert(String userId, String courseId, int lessonPos) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (!db.isOpen()) return;
		boolean exist = exist(userId, courseId);
		if (exist) {
			update(userId, courseId, lessonPos);
		} else {
			String sql = "insert into " + KEY_LESSON_PRE 
					+ "(" + KEY_USER_ID + "," + KEY_COURSE_ID + "," + KEY_LESSON_POS + ") values(?,?,?)";
			db.execSQL(sql, new Object[]{userId, courseId, lessonPos});
		}
	}
	
	/**
	 * Changes only the position on rows matching both ids and adds nothing when the pair is
	 * absent.
	 */
	public void update(String userId, String courseId, int lessonPos) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (!db.isOpen()) return;
		
		ContentValues values = new ContentValues();
		values.put(KEY_LESSON_POS, lessonPos);
		db.update(KEY_LESSON_PRE, values, KEY_USER_ID + "=? and " + KEY_COURSE_ID + "=?", new String[] {userId, courseId});
	}
	
	/**
	 * Returns 0 both for a missing pair and for a stored position of 0.
	 */
	public int query(String userId, String courseId) {
		int pos = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (!db.isOpen()) return pos;
		String sql = "select * from " + KEY_LESSON_PRE + " where " + KEY_USER_ID + "=? and " + KEY_COURSE_ID + "= ?";
		Cursor cursor = db.rawQuery(sql, new String[]{userId, courseId});
		if (cursor.moveToNext()) {
			pos = cursor.getInt(cursor.getColumnIndex(KEY_LESSON_POS));
		}
		cursor.close();
		db.close();
		return pos;
	}
	
	/**
	 * True when any row matches both the user id and the course id.
	 */
	public boolean exist(String userId, String courseId) {
		boolean isExist;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "select * from " + KEY_LESSON_PRE + " where " + KEY_USER_ID +" =? and " + KEY_COURSE_ID + " = ?";
		Cursor c = db.rawQuery(sql, new String[] {userId, courseId});
		isExist = (c != null && c.getCount() > 0);
		c.close();
		return isExist;
	}
}
