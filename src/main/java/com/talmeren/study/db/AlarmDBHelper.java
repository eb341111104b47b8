/*
 * Keeps one alarm row per user and course in the cache database's alarm table, matched on the
 * userId and alarmId columns, where alarmId holds the course id. insert works as an upsert: it
 * asks exist whether the pair is already stored and then either calls update or runs its own
 * INSERT. queryAlarmDate and queryAlarmCode read the first matching row and fall back to "" or 0.
 * Each method gets a database from the one CacheSQLiteHelper made in the constructor, and most
 * close it before returning; exist closes only its cursor.
 */
package com.talmeren.study.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talmeren.study.entitys.CourseTableMain;

/********
 * 闹钟操作类
 *
 */
public class AlarmDBHelper extends BaseCacheDBOpenHelper{

	/**
	 * Opens cache.db; the table and column names used with it come from the static keys inherited
	 * from BaseCacheDBOpenHelper.
	 */
	private CacheSQLiteHelper dbHelper;
	
	public AlarmDBHelper(Context context){
		
		dbHelper = new CacheSQLiteHelper(context);
	}
	
	/**
	 * Writes course.getId() to alarmId, getcName() to alarmCourse, getsName() to classroom,
	 * gettName() to teacher and getAlarmDate() to alarmDate. For example, if ("u1", "c9") is
	 * already stored, the existing row is overwritten rather than duplicated.
	 */
	public void insert(String userId, CourseTableMain course, int alarmCode) {
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		if (db.isOpen()) {
			
			// exist and update each fetch their own database handle from the same helper, while
			// this method still holds db.
			if (exist(userId, course.getId())) {
				
				update(userId, course, alarmCode);
			} else {
				
				StringBuilder insertSql = new StringBuilder();
				insertSql.append("insert into ");
				insertSql.append(KEY_ALARM_NAME);
				insertSql.append("(");
				insertSql.append(KEY_USER_ID);
				insertSql.append(",");
				insertSql.append(KEY_ALARM_ID);
				insertSql.append(",");
				insertSql.append(KEY_ALARM_CODE);
				insertSql.append(",");
				insertSql.append(KEY_ALARM_COURSE);
				insertSql.append(",");
				insertSql.append(KEY_ALARM_CLASSROOM);
				insertSql.append(",");
				insertSql.append(KEY_ALARM_TEACHER);
				insertSql.append(",");
				insertSql.append(KEY_ALARM_DATA_TIME);
				insertSql.append(")");
				// The seven placeholders line up with the seven columns above, in order; the
				// autoincrement id column is left for SQLite to fill.
				insertSql.append(" values(?,?,?,?,?,?,?)");
				
				db.execSQL(insertSql.toString(), new Object[]{
						userId,
						course.getId(),
						alarmCode,
						course.getcName(),
						course.getsName(),
						course.gettName(),
						course.getAlarmDate()
				});
			}
			
			db.close();
		}
	}
	
	/**
	 * Returns the alarmDate of the first row for this user and course. It returns "" when no row
	 * matches or the database is not open.
	 */
	public String queryAlarmDate(String userId, String courseTableId) {
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		String alarmDate = "";
		
		if (db.isOpen()) {
			
			StringBuilder querySql = new StringBuilder();
			querySql.append("select * from ");
			querySql.append(KEY_ALARM_NAME);
			querySql.append(" where ");
			querySql.append(KEY_USER_ID);
			querySql.append("=? and ");
			querySql.append(KEY_ALARM_ID);
			querySql.append("=?");
			
			Cursor cursor = db.rawQuery(querySql.toString(), new String[]{userId, courseTableId});
			
			// Only the first row is read, so if the pair were stored twice, any later rows would
			// be ignored.
			if (cursor.moveToNext()) {
				
				alarmDate = cursor.getString(cursor.getColumnIndex(KEY_ALARM_DATA_TIME));
			}
			
			cursor.close();
			db.close();
		}
		
		return alarmDate;
	}
	
	/**
	 * Same lookup as queryAlarmDate, but it reads alarmCode; a stored code of 0 and a missing row
	 * both return 0.
	 */
	public int queryAlarmCode(String userId, String courseTableId) {
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		int alarmCode = 0;
		
		if (db.isOpen()) {
			
			StringBuilder querySql = new StringBuilder();
			querySql.append("select * from ");
			querySql.append(KEY_ALARM_NAME);
			querySql.append(" where ");
			querySql.append(KEY_USER_ID);
			querySql.append("=? and ");
			querySql.append(KEY_ALARM_ID);
			querySql.append("=?");
			
			Cursor cursor = db.rawQuery(querySql.toString(), new String[]{userId, courseTableId});
			
			if (cursor.moveToNext()) {
				
				alarmCode = cursor.getInt(cursor.getColumnIndex(KEY_ALARM_CODE));
			}
			
			cursor.close();
			db.close();
		}
		
		return alarmCode;
	}
	
	/**
	 * Rewrites every column except userId and alarmId on rows matching the pair; if no row
	 * matches, nothing changes and no row is added.
	 */
	public void update(String userId, CourseTableMain course, int alarmCode) {
		
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		if (db.isOpen()) {
			
			ContentValues cv=new ContentValues();
			cv.put(KEY_ALARM_CODE, alarmCode);
			cv.put(KEY_ALARM_COURSE, course.getcName());
			cv.put(KEY_ALARM_CLASSROOM, course.getsName());
			cv.put(KEY_ALARM_TEACHER, course.gettName());
			cv.put(KEY_ALARM_DATA_TIME, course.getAlarmDate());
			
			StringBuilder updateSql = new StringBuilder();
			updateSql.append(KEY_USER_ID);
			updateSql.append("=? and ");
			updateSql.append(KEY_ALARM_ID);
			updateSql.append("=?");
			
			db.update(KEY_ALARM_NAME, cv, updateSql.toString(), new String[]{userId, course.getId()});
			
			db.close();
		}
		
		
	}
	
	/**
	 * Deletes every row whose userId and alarmId match; courseId is compared against the alarmId
	 * column. Unlike the other writers, this runs without an isOpen check.
	 */
	public void delete(String userId, String courseId){
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		StringBuilder sqlStr = new StringBuilder();
		
		sqlStr.append("delete from ");
		sqlStr.append(KEY_ALARM_NAME);
		sqlStr.append(" where ");
		sqlStr.append(KEY_USER_ID);
		sqlStr.append("=? and ");
		sqlStr.append(KEY_ALARM_ID);
		sqlStr.append("=?");
		
		db.execSQL(sqlStr.toString(), new Object[]{userId, courseId});

		db.close();
	}
	
	/**
	 * Passing null as the column list selects every column; only the row count decides the result,
	 * so any match of one or more rows gives true.
	 */
	public boolean exist(String userId, String courseTableId) {

		SQLiteDatabase mDb = dbHelper.getWritableDatabase();
		Cursor c = null;

		StringBuilder sqlStr = new StringBuilder();

		sqlStr.append(KEY_USER_ID);
		sqlStr.append("=?");
		sqlStr.append(" and ");
		sqlStr.append(KEY_ALARM_ID);
		sqlStr.append("=?");

		c = mDb.query(BaseCacheDBOpenHelper.KEY_ALARM_NAME, null,
				sqlStr.toString(), new String[] { userId, courseTableId }, null, null,
				null);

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
