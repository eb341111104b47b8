/*
 * Holds the table and column names of the cache database, shared through inheritance by the
 * classes that read and write it, together with the SQLiteOpenHelper that creates that database.
 * CacheSQLiteHelper builds three CREATE TABLE statements from these keys and runs them when
 * cache.db is first created. Apart from the autoincrement id, columns are declared without a type,
 * so SQLite keeps each value in whatever type it was bound with.
 */
package com.talmeren.study.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talmeren.study.config.Constants;

/*******
 * 数据库操作类
 *
 */
public class BaseCacheDBOpenHelper {
	// 课程表字段
	public static String KEY_COURSE_TABLE = "courseTable";
	/**
	 * userId is a column in all three tables, so one user's rows can be picked out in each.
	 */
	public static String KEY_USER_ID = "userId";
	public static String KEY_COURSE_ID = "courseId";
	public static String KEY_COURSE_IMAGE = "courseImage";
	public static String KEY_COURSE_NAME = "courseName";
	public static String KEY_COURSE_TYPE = "courseType";
	public static String KEY_COURSE_HEAT = "courseHeat";
	
	// 课程字段
	public static String KEY_LESSON_NAME = "lessonTable";
	public static String KEY_LESSON_ID = "lessonId";
	public static String KEY_UNITE_ID = "uniteId";
	public static String KEY_NAME = "name";
	public static String KEY_PATH = "path";
	public static String KEY_IMAGE_PATH = "imagePath";
	public static String KEY_VIDEO_TYPE = "videoType";
	public static String KEY_PROGRESS = "progress";
	public static String KEY_DOWN_ARR = "downArr";
	public static String KEY_DOWN_STATE = "downState";
	public static String KEY_DOWN_CURRENT = "downCurrent";

    // 闹钟字段
    public static String KEY_ALARM_NAME = "alarmTable";
    public static String KEY_ALARM_ID = "alarmId";
    public static String KEY_ALARM_CODE = "alarmCode";
    public static String KEY_ALARM_COURSE = "alarmCourse";
    public static String KEY_ALARM_CLASSROOM = "classroom";
    public static String KEY_ALARM_TEACHER = "teacher";
    public static String KEY_ALARM_DATA_TIME = "alarmDate";
	
	/**
	 * Opens cache.db at Constants.DB_VERSION; onUpgrade is empty, so raising that version leaves
	 * the existing tables as they are.
	 */
	public static class CacheSQLiteHelper extends SQLiteOpenHelper {

		/**
		 * Expands to "create table courseTable(id integer PRIMARY KEY
		 * autoincrement,userId,courseId,courseImage,courseName,courseType,courseHeat)".
		 */
		private String courseSql = "create table "
				+ KEY_COURSE_TABLE + "(id integer PRIMARY KEY autoincrement,"
				+ KEY_USER_ID + "," 
				+ KEY_COURSE_ID + ","
		        + KEY_COURSE_IMAGE + ","
		        + KEY_COURSE_NAME + ","
		        + KEY_COURSE_TYPE + ","
		        + KEY_COURSE_HEAT + ")";
		
		private String lessonSql = "create table  "
				+ KEY_LESSON_NAME
				+ "(id integer PRIMARY KEY autoincrement,"
				+ KEY_USER_ID + ","
				+ KEY_COURSE_ID + ","
				+ KEY_LESSON_ID + ","
				+ KEY_UNITE_ID + ","
				+ KEY_NAME + ","
				+ KEY_PATH + ","
				+ KEY_IMAGE_PATH + ","
				+ KEY_VIDEO_TYPE + ","
				+ KEY_PROGRESS + ","
				+ KEY_DOWN_ARR + ","
				+ KEY_DOWN_STATE + ","
				+ KEY_DOWN_CURRENT + ")";

        /**
         * In this table, alarmId holds a course id, and one row is kept per user and course.
         */
        private String alarmSql = "create table  "
                + KEY_ALARM_NAME
                + "(id integer PRIMARY KEY autoincrement,"
                + KEY_USER_ID + ","
                + KEY_ALARM_ID + ","
                + KEY_ALARM_CODE + ","
                + KEY_ALARM_COURSE + ","
                + KEY_ALARM_CLASSROOM + ","
                + KEY_ALARM_TEACHER + ","
                + KEY_ALARM_DATA_TIME + ")";
		
		public CacheSQLiteHelper(Context context) {
			// The file name is fixed, so every instance, whether from the alarm or course helper,
			// opens the same database.
			super(context, "cache.db", null, Constants.DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			// onCreate runs only when cache.db does not exist yet, so all three tables are created
			// together on first open.
			db.execSQL(courseSql);
			db.execSQL(lessonSql);
            db.execSQL(alarmSql);
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
		
	}
}
