/*
 * Defines the table and column names of the edu.db database, plus EduSQLiteHelper, which creates
 * its seven tables on first open. The exercise, homework, exam, wrong-answer, collect and submit
 * tables share one searchId column, and getSearchId builds that key from user, course and lesson
 * ids. Most tables keep their payload in a column named json, next to a few state or count
 * columns. Like the cache helper, it declares its columns without types and leaves onUpgrade
 * empty.
 */
package com.talmeren.study.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talmeren.study.config.Constants;

/*******
 * 数据库基类
 *
 */
public class BaseDBOpenHelper {
	// 提交表字段
	public static String KEY_SUBMIT_TABLE = "submitTable";
	/**
	 * These hold the same strings as the keys in BaseCacheDBOpenHelper, but they apply to a
	 * separate database file.
	 */
	public static String KEY_USER_ID = "userId";
	public static String KEY_COURSE_ID = "courseId";
	public static String KEY_LESSON_ID = "lessonId";
	public static String KEY_TEST_ID = "testId";
	public static String KEY_OBJ_SCORE = "objScore";
	
	/**
	 * These three tables share one column layout, except that exerciseTable has no surplusTime
	 * column.
	 */
	public static String KEY_EXERCISE_TABLE = "exerciseTable";
	public static String KEY_HOME_WORK_TABLE = "homeWorkTable";
	public static String KEY_EXAM_TABLE = "examTable";
	
	public static String KEY_EXERCISE_WRONG_TABLE = "exerciseWrongTable";
	public static String KEY_EXERCISE_COLLECT_TABLE = "exerciseCollectTable";
	
	public static String KEY_JOSN = "json";
	
	public static String KEY_SEARCH_ID = "searchId";
	public static String KEY_SUBMIT_COUNT = "subCount";
	public static String KEY_LEARN_STATE = "learnState";
	public static String KEY_NOT_DO = "notDo";
	public static String KEY_SURPLUS_TIME = "surplusTime";
	public static String KEY_COUNT = "count";
	
	/**
	 * Despite the naming, KEY_LESSON_PRE is the table name "lookTable" and KEY_LESSON_POS is one
	 * of its columns.
	 */
	public static String KEY_LESSON_PRE = "lookTable";
	public static String KEY_LESSON_POS = "lessonPos";

	/**
	 * Opens edu.db at the same Constants.DB_VERSION used for cache.db; onUpgrade is empty, so
	 * later schema changes reach only fresh installs.
	 */
	public static class EduSQLiteHelper extends SQLiteOpenHelper {

		private String lookLessonSql = "create table "
				+ KEY_LESSON_PRE
				+ "(id integer PRIMARY KEY autoincrement,"
				+ KEY_USER_ID + "," 
				+ KEY_COURSE_ID + ","
		        + KEY_LESSON_POS + ")";
		
		/**
		 * This table stores searchId and also userId, courseId and lessonId in separate columns,
		 * so rows can be found either way.
		 */
		private String ansSql = "create table  "
				+ KEY_SUBMIT_TABLE
				+ "(id integer PRIMARY KEY autoincrement,"
				+ KEY_SEARCH_ID + ","
				+ KEY_USER_ID + "," 
		        + KEY_COURSE_ID + ","
		        + KEY_LESSON_ID + ","
				+ KEY_TEST_ID + ","
		        + KEY_OBJ_SCORE + ","
		        + KEY_JOSN + ")";
		
		private String exerciseSql = "create table  "
				+ KEY_EXERCISE_TABLE
				+ "(id integer PRIMARY KEY autoincrement,"
				+ KEY_SEARCH_ID + ","
				+ KEY_LEARN_STATE + "," 
		        + KEY_SUBMIT_COUNT + ","
		        + KEY_NOT_DO + ","
		        + KEY_JOSN + ")";
		
		private String homeWorkSql = "create table  "
				+ KEY_HOME_WORK_TABLE
				+ "(id integer PRIMARY KEY autoincrement,"
				+ KEY_SEARCH_ID + ","
				+ KEY_LEARN_STATE + "," 
		        + KEY_SUBMIT_COUNT + ","
		        + KEY_NOT_DO + ","
				+ KEY_SURPLUS_TIME + ","
		        + KEY_JOSN + ")";
		
		private String examSql = "create table  "
				+ KEY_EXAM_TABLE
				+ "(id integer PRIMARY KEY autoincrement,"
				+ KEY_SEARCH_ID + ","
				+ KEY_LEARN_STATE + "," 
		        + KEY_SUBMIT_COUNT + ","
		        + KEY_NOT_DO + ","
				+ KEY_SURPLUS_TIME + ","
		        + KEY_JOSN + ")";
		
		/**
		 * The wrong-answer and collect tables have the same layout, adding count and userId to
		 * searchId and json.
		 */
		private String exerciseWrongSql = "create table  "
				+ KEY_EXERCISE_WRONG_TABLE
				+ "(id integer PRIMARY KEY autoincrement,"
				+ KEY_SEARCH_ID + ","
				+ KEY_COUNT + ","
				+ KEY_USER_ID + ","
		        + KEY_JOSN + ")";
		
		private String exerciseCollectSql = "create table "
				+ KEY_EXERCISE_COLLECT_TABLE
				+ "(id integer PRIMARY KEY autoincrement,"
				+ KEY_SEARCH_ID + ","
				+ KEY_COUNT + ","
				+ KEY_USER_ID + ","
		        + KEY_JOSN + ")";
		
		public EduSQLiteHelper(Context context) {
			super(context, "edu.db", null, Constants.DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			// No statement uses foreign keys, so the order in which the tables are created has no
			// effect on the result.
			db.execSQL(ansSql);
			db.execSQL(exerciseSql);
			db.execSQL(homeWorkSql);
			db.execSQL(examSql);
			db.execSQL(exerciseWrongSql);
			db.execSQL(exerciseCollectSql);
			db.execSQL(lookLessonSql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
		
	}
	
	/**
	 * Joins the three ids with underscores: getSearchId("7", "12", "3") gives "7_12_3", and a null
	 * argument becomes the text "null". Ids that contain "_" can give the same key, for example
	 * ("1_2", "3", "4") and ("1", "2_3", "4") both give "1_2_3_4".
	 */
	public static String getSearchId(String userId, String courseId, String lessonId) {
		
		return userId+"_"+courseId+"_"+lessonId;
	}
}
