/*
 * Stores and reads per-user lesson download records, one row per user id and unite id pair, in the
 * table named by KEY_LESSON_NAME of the CacheSQLiteHelper database. insert writes a pair only when
 * exist finds no row for it. updateProgressState later rewrites just the progress, download state
 * and download position of that row. queryLesson and queryDownState turn rows back into
 * CacheParams objects. Every method gets its database from the one helper built in the
 * constructor; delete, deleteAll and the miss path of queryDownState close it, while the other
 * methods leave it open.
 */
package com.talmeren.study.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talmeren.study.entitys.personal.CacheParams;

import java.util.ArrayList;

public class CacheLessonHelper extends BaseCacheDBOpenHelper{

	private CacheSQLiteHelper dbHelper;

	public CacheLessonHelper(Context cxt) {
		dbHelper = new CacheSQLiteHelper(cxt);
	}

	public void insert(String userId,
			CacheParams cache) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		if (db.isOpen()) {
			// exist runs its own query for this user and unite id. If a row is already there,
			// insert does nothing, so an existing row's fields are never overwritten here; later
			// changes go through updateProgressState.
			if (!exist(userId, cache.getUniteId())) {
				// 数据库中还没有此条缓存，则插入
				String sql = "insert into " + KEY_LESSON_NAME
						+ "(" + KEY_USER_ID + "," + KEY_COURSE_ID + ","
						+ KEY_LESSON_ID + "," + KEY_UNITE_ID + "," + KEY_NAME + ","
						+ KEY_PATH + "," + KEY_IMAGE_PATH + "," + KEY_VIDEO_TYPE + ","
						+ KEY_PROGRESS + "," + KEY_DOWN_ARR + "," + KEY_DOWN_STATE + ","
						+ KEY_DOWN_CURRENT
						+ ") values(?,?,?,?,?,?,?,?,?,?,?,?)";
				// The twelve values must stay in the same order as the column list above. The user
				// id comes from the argument, not from the cache object.
				db.execSQL(sql, new Object[] {userId,
						cache.getCourseId(), cache.getLessonId(), cache.getUniteId(),
						cache.getName(), cache.getPath(), cache.getImage(),
						cache.getVideoType(), cache.getProgress(), cache.getDowmArr(),
						cache.getDownState(), cache.getDownCurrent()});
			}
		}
	}

	public void updateProgressState(String userId,
			CacheParams cache) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues cv = new ContentValues();
			cv.put(KEY_PROGRESS, cache.getProgress());
			cv.put(KEY_DOWN_STATE, cache.getDownState());
			cv.put(KEY_DOWN_CURRENT, cache.getDownCurrent());
			// Only these three columns change, and every other column keeps its inserted value. If
			// no row matches the user and unite id, nothing is updated and no row is created.
			db.update(KEY_LESSON_NAME, cv, KEY_USER_ID + "=? and "
					+ KEY_UNITE_ID + "=?", new String[] { userId, cache.getUniteId() });
		}
	}

	public ArrayList<CacheParams> queryLesson(String userId, String courseId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The list is returned even when the database is not open or nothing matches, so callers
		// get an empty list, not null.
		ArrayList<CacheParams> mList = new ArrayList<CacheParams>();
		if (db.isOpen()) {
			String sql = "select * from " + KEY_LESSON_NAME + " where " + KEY_USER_ID
					+ "=? and " + KEY_COURSE_ID + "= ?";
			Cursor cursor = db.rawQuery(sql, new String[] { userId, courseId });
			while (cursor.moveToNext()) {
				CacheParams cache = new CacheParams();
				cache.setCourseId(cursor.getString(cursor
						.getColumnIndex(KEY_COURSE_ID)));
				cache.setLessonId(cursor.getString(cursor.getColumnIndex(KEY_LESSON_ID)));
				cache.setUniteId(cursor.getString(cursor
						.getColumnIndex(KEY_UNITE_ID)));
				cache.setName(cursor.getString(cursor
						.getColumnIndex(KEY_NAME)));
				cache.setPath(cursor.getString(cursor.getColumnIndex(KEY_PATH)));
				cache.setImage(cursor.getString(cursor.getColumnIndex(KEY_IMAGE_PATH)));
				cache.setVideoType(cursor.getString(cursor.getColumnIndex(KEY_VIDEO_TYPE)));
				// Progress is read as an int and the download position as a long, matching the
				// CacheParams setters.
				cache.setProgress(cursor.getInt(cursor.getColumnIndex(KEY_PROGRESS)));
				cache.setDowmArr(cursor.getString(cursor.getColumnIndex(KEY_DOWN_ARR)));
				cache.setDownState(cursor.getString(cursor.getColumnIndex(KEY_DOWN_STATE)));
				cache.setDownCurrent(cursor.getLong(cursor.getColumnIndex(KEY_DOWN_CURRENT)));
				mList.add(cache);
			}
			cursor.close();
		}
		return mList;
	}

	public CacheParams queryDownState(String userId, String uniteId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			String sql = "select * from " + KEY_LESSON_NAME + " where " + KEY_USER_ID
					+ "=? and " + KEY_UNITE_ID + "= ?";
			Cursor cursor = db.rawQuery(sql, new String[] { userId, uniteId });
			// Only the first matching row is read. insert only adds a row when exist finds none
			// for the pair.
			if (cursor.moveToNext()) {
				CacheParams cache = new CacheParams();
				cache.setCourseId(cursor.getString(cursor
						.getColumnIndex(KEY_COURSE_ID)));
				cache.setLessonId(cursor.getString(cursor.getColumnIndex(KEY_LESSON_ID)));
				cache.setUniteId(cursor.getString(cursor
						.getColumnIndex(KEY_UNITE_ID)));
				cache.setName(cursor.getString(cursor
						.getColumnIndex(KEY_NAME)));
				cache.setPath(cursor.getString(cursor.getColumnIndex(KEY_PATH)));
				cache.setImage(cursor.getString(cursor.getColumnIndex(KEY_IMAGE_PATH)));
				cache.setVideoType(cursor.getString(cursor.getColumnIndex(KEY_VIDEO_TYPE)));
				cache.setProgress(cursor.getInt(cursor.getColumnIndex(KEY_PROGRESS)));
				cache.setDowmArr(cursor.getString(cursor.getColumnIndex(KEY_DOWN_ARR)));
				cache.setDownState(cursor.getString(cursor.getColumnIndex(KEY_DOWN_STATE)));
				cache.setDownCurrent(cursor.getLong(cursor.getColumnIndex(KEY_DOWN_CURRENT)));
				cursor.close();
				return cache;
			} else {
				// On a miss the cursor and the database are closed and null is returned. Null is
				// also returned when the database is not open, so callers must treat null as "no
				// record".
				cursor.close();
				db.close();
			}
		}
		return null;
	}

	public void delete(String userId, String uniteId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(
				"delete from " + KEY_LESSON_NAME + " where " + KEY_USER_ID + "=? and "
						+ KEY_UNITE_ID + "=?", new Object[] { userId, uniteId });
		db.close();
	}

	public void deleteAll() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from " + KEY_LESSON_NAME);
		db.close();
	}

	public boolean exist(String userId, String uniteId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "select * from " + KEY_LESSON_NAME + " where "
				+ KEY_USER_ID + " =? and " + KEY_UNITE_ID + " = ?";
		Cursor c = db.rawQuery(sql, new String[] { userId, uniteId });
		boolean isExist = false;
		// Any row count above zero counts as existing.
		if (c != null && c.getCount() > 0) {
			isExist = true;
		}
		c.close();
		return isExist;
	}

	/**
	 * 获取单节课id
	 * @param courseId
	 * @param lessonId
	 * @param videoId
	 * @return
	 */
	public String getUniqueId(String courseId, String lessonId, String videoId){
		// For example, courseId "12", lessonId "3" and videoId "7" give "12_3_7".
		return courseId + "_" + lessonId + "_" + videoId;
	}
}
