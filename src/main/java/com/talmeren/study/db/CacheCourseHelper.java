/*
 * Caches course summaries for each user in courseTable of cache.db, one row per user and course.
 * insert works as an upsert: it checks exist and then either updates the row or runs its own
 * INSERT. queryCourseData turns every row of a user into a CacheCourseMain, and delete removes one
 * user–course pair. CourseMain's poster, name, type and heat go to the courseImage, courseName,
 * courseType and courseHeat columns. Each method opens the database through the single helper made
 * in the constructor, and most close it before returning; exist closes only its cursor.
 */
package com.talmeren.study.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talmeren.study.entitys.home.CourseMain;
import com.talmeren.study.entitys.personal.CacheCourseMain;

import java.util.ArrayList;

/**
 * 课程表类
 *
 */
public class CacheCourseHelper extends BaseCacheDBOpenHelper{
	
	/**
	 * Uses the same cache.db file that the alarm helper opens.
	 */
	private CacheSQLiteHelper dbHelper;
	
	public CacheCourseHelper(Context context){
		dbHelper = new CacheSQLiteHelper(context);
	}
	
	/**
	 * Matches on userId plus mCourseMain.getId(), so adding the same course again for a user
	 * refreshes its stored fields rather than adding a second row.
	 */
	public void insert(String userId, CourseMain mCourseMain){
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		if (db.isOpen()){
			
			// exist and update each get their own database handle from the shared helper, while
			// this method still holds db.
			if (exist(userId, mCourseMain.getId())){
				
				update(userId, mCourseMain);
			} else{
				
				StringBuilder insertSql = new StringBuilder();
				insertSql.append("insert into ");
				insertSql.append(KEY_COURSE_TABLE);
				insertSql.append("(");
				insertSql.append(KEY_USER_ID);
				insertSql.append(",");
				insertSql.append(KEY_COURSE_ID);
				insertSql.append(",");
				insertSql.append(KEY_COURSE_IMAGE);
				insertSql.append(",");
				insertSql.append(KEY_COURSE_NAME);
				insertSql.append(",");
				insertSql.append(KEY_COURSE_TYPE);
				insertSql.append(",");
				insertSql.append(KEY_COURSE_HEAT);
				insertSql.append(")");
				// The six placeholders follow the column order above; the autoincrement id column
				// is filled by SQLite.
				insertSql.append(" values(?,?,?,?,?,?)");
				
				db.execSQL(insertSql.toString(), new Object[]{
						userId,
						mCourseMain.getId(),
						mCourseMain.getPoster(),
						mCourseMain.getName(),
						mCourseMain.getType(),
						mCourseMain.getHeat()
						
				});
			}
			
			db.close();
		}
	}
	
	/**
	 * Returns a new list of all cached courses for userId, which is empty when none are stored and
	 * null only when the database is not open. There is no ORDER BY, so the rows come back in
	 * whatever order SQLite returns them.
	 */
	public ArrayList<CacheCourseMain> queryCourseData(String userId) {
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		if (db.isOpen()) {
			
			ArrayList<CacheCourseMain> courseList = new ArrayList<CacheCourseMain>();
			
			StringBuilder sqlStr = new StringBuilder();
			
			sqlStr.append("select * from ");
			sqlStr.append(KEY_COURSE_TABLE);
			sqlStr.append(" where ");
			sqlStr.append(KEY_USER_ID);
			sqlStr.append("= ?");
			
			Cursor c = db.rawQuery(sqlStr.toString(), new String[]{userId});
			
			while(c.moveToNext()) {
				
				CacheCourseMain mMain = new CacheCourseMain();
				
				mMain.setUserId(c.getString(c.getColumnIndex(KEY_USER_ID)));
				mMain.setCourseId(c.getString(c.getColumnIndex(KEY_COURSE_ID)));
				mMain.setCourseImage(c.getString(c.getColumnIndex(KEY_COURSE_IMAGE)));
				mMain.setCourseName(c.getString(c.getColumnIndex(KEY_COURSE_NAME)));
				mMain.setType(c.getString(c.getColumnIndex(KEY_COURSE_TYPE)));
				// The heat is read back with getInt, while the text fields are read with
				// getString.
				mMain.setHeat(c.getInt(c.getColumnIndex(KEY_COURSE_HEAT)));
				
				courseList.add(mMain);
			}
			
			c.close();
			db.close();
			
			return courseList;
		} else {
			
			return null;
		}
	}
	
	/**
	 * Overwrites the image, name, type and heat of rows matching userId and the course id; if no
	 * row matches, nothing is changed or added.
	 */
	public void update(String userId, CourseMain mCourseMain){

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		if (db.isOpen()) {
			
			ContentValues cv=new ContentValues();
			cv.put(KEY_COURSE_IMAGE, mCourseMain.getPoster());
			cv.put(KEY_COURSE_NAME, mCourseMain.getName());
			cv.put(KEY_COURSE_TYPE, mCourseMain.getType());
			cv.put(KEY_COURSE_HEAT, mCourseMain.getHeat());

			StringBuilder sqlStr = new StringBuilder();

			sqlStr.append(KEY_USER_ID);
			sqlStr.append("=? and ");
			sqlStr.append(KEY_COURSE_ID);
			sqlStr.append("=?");

			db.update(KEY_COURSE_TABLE, cv, sqlStr.toString(), new String[]{userId, mCourseMain.getId()});
			
			db.close();
		}
	}
	
	/**
	 * Deletes every row for this user and course, and runs without an isOpen check.
	 */
	public void delete(String userId, String courseId){
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		StringBuilder sqlStr = new StringBuilder();
		
		sqlStr.append("delete from ");
		sqlStr.append(KEY_COURSE_TABLE);
		sqlStr.append(" where ");
		sqlStr.append(KEY_USER_ID);
		sqlStr.append("=? and ");
		sqlStr.append(KEY_COURSE_ID);
		sqlStr.append("=?");
		
		db.execSQL(sqlStr.toString(), new Object[]{userId, courseId});

		db.close();
	}
	
	/**
	 * Any number of matching rows above zero gives true; the database handle stays open after the
	 * cursor is closed.
	 */
	public boolean exist(String userId, String courseId) {

		SQLiteDatabase mDb = dbHelper.getWritableDatabase();
		Cursor c = null;

		StringBuilder sqlStr = new StringBuilder();

		sqlStr.append("select * from ");
		sqlStr.append(KEY_COURSE_TABLE);
		sqlStr.append(" where ");
		sqlStr.append(KEY_USER_ID);
		sqlStr.append(" =?");
		sqlStr.append(" and ");
		sqlStr.append(KEY_COURSE_ID);
		sqlStr.append(" = ?");

		c = mDb.rawQuery(sqlStr.toString(), new String[] { userId,
				courseId });

		boolean isExist;

		if (c != null && c.getCount() > 0) {
			isExist = true;
		} else {
			isExist = false;
		}
		c.close();

		return isExist;
	}
}
