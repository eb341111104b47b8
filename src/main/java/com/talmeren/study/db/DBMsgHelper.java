/*
 * Tracks the read state of each message per user in a separate database, "msg.db", which the
 * nested MsgSQLiteHelper creates with an autoincrement id and untyped user, message and state
 * columns. State is stored as a string, and queryNotMsgRead counts the rows whose state is
 * READ_ARR[0]. insert adds a row without checking for an existing user and message pair, so
 * inserting the same pair twice leaves two rows. exist and updateMsgState cover the case where the
 * row is already there.
 */
package com.talmeren.study.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talmeren.study.config.Constants;
import com.talmeren.study.entitys.personal.MssageMain;

import java.util.ArrayList;

public class DBMsgHelper {
	
	private MsgSQLiteHelper dbHelper;
	
	public static String KEY_MSG_TABLE = "msgTable";
	public static String KEY_USER_ID = "userId";
	public static String KEY_MSG_ID = "msgId";
	public static String KEY_MSG_STATE = "msgState";
	
	/**
	 * Index 0, "0", is the state that queryNotMsgRead counts; no other stored value, including
	 * "1", is counted.
	 */
	public static String[] READ_ARR = new String[]{"0", "1"};
	
	public DBMsgHelper(Context context) {
		dbHelper = new MsgSQLiteHelper(context);
	}
	
	/**
	 * Appends a row unconditionally, so callers that want one row per user and message must check
	 * exist first.
	 */
	public void insert(String userId, String msgId, String state) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (!db.isOpen()) return;
		String sql = "insert into " + KEY_MSG_TABLE + "(" + KEY_USER_ID + "," + KEY_MSG_ID + "," + KEY_MSG_STATE + ") values(?,?,?)";
		db.execSQL(sql, new Object[]{userId, msgId, state});
		db.close();
	}
	
	/**
	 * Sets the state on every row matching both the user and the message. When the pair is absent,
	 * no row is changed and none is added.
	 */
	public void updateMsgState(String userId, String msgId, String state) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (!db.isOpen()) return;
		
		ContentValues values = new ContentValues();
		values.put(KEY_MSG_STATE, state);
		db.update(KEY_MSG_TABLE, values, KEY_USER_ID + "=? and " + KEY_MSG_ID + "=?", new String[] {userId, msgId});
	}
	
	/**
	 * Builds one MsgState per row of the user, in cursor order; the list is empty when the user
	 * has no rows or the database is not open.
	 */
	public ArrayList<MssageMain.MsgState> queryStateList(String userId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ArrayList<MssageMain.MsgState> mList = new ArrayList<MssageMain.MsgState>();
		if (!db.isOpen()) return mList;
		
		String sql = "select * from " + KEY_MSG_TABLE + " where " + KEY_USER_ID + "= ?";
		Cursor cursor = db.rawQuery(sql, new String[]{userId});
		while (cursor.moveToNext()) {
			MssageMain.MsgState msg = new MssageMain.MsgState();
			msg.setMsgId(cursor.getString(cursor.getColumnIndex(KEY_MSG_ID)));
			msg.setState(cursor.getString(cursor.getColumnIndex(KEY_MSG_STATE)));
			mList.add(msg);
		}
		cursor.close();
		db.close();
		return mList;
	}
	
	/**
	 * Counts the user's rows whose state equals "0". For example, states "0", "1", "0" give 2.
	 * Calling equals on the constant means a null state is simply not counted.
	 */
	public int queryNotMsgRead(String userId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		if (!db.isOpen()) return count;
		
		String sql = "select * from " + KEY_MSG_TABLE + " where " + KEY_USER_ID + "= ?";
		Cursor cursor = db.rawQuery(sql, new String[]{userId});
		while (cursor.moveToNext()) {
			String state = cursor.getString(cursor.getColumnIndex(KEY_MSG_STATE));
			if (READ_ARR[0].equals(state)) {
				count++;
			}
		}
		cursor.close();
		db.close();
		return count;
	}
	
	/**
	 * Returns the state of the first matching row, or "" when there is none or the database is not
	 * open.
	 */
	public String queryState(String userId, String msgId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (!db.isOpen()) return "";
		
		String sql = "select * from " + KEY_MSG_TABLE + " where " + KEY_USER_ID + "=? and " + KEY_MSG_ID + "= ?";
		Cursor cursor = db.rawQuery(sql, new String[]{userId, msgId});
		while (cursor.moveToNext()) {
			String state = cursor.getString(cursor.getColumnIndex(KEY_MSG_STATE));
			cursor.close();
			return state;
		}
		cursor.close();
		return "";
	}
	
	/**
	 * True when at least one row matches both the user and the message.
	 */
	public boolean exist(String userId, String msgId) {
		boolean isExist;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "select * from " + KEY_MSG_TABLE + " where " + KEY_USER_ID +" =? and " + KEY_MSG_ID + " = ?";
		Cursor c = db.rawQuery(sql, new String[] {userId, msgId});
		isExist = (c != null && c.getCount() > 0);
		c.close();
		return isExist;
	}
	
	//消息已读表
	private class MsgSQLiteHelper extends SQLiteOpenHelper  {
		
		/**
		 * The user, message and state columns are declared without types, so SQLite stores each
		 * value with the type it was given.
		 */
		private String msgSql = "create table if not exists " + KEY_MSG_TABLE + "(" + "id integer PRIMARY KEY autoincrement," + KEY_USER_ID + "," + KEY_MSG_ID + "," + KEY_MSG_STATE + ")";

		public MsgSQLiteHelper(Context context){
			super(context, "msg.db", null, Constants.DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(msgSql);
		}

		/**
		 * A higher Constants.DB_VERSION runs this empty method, so the existing table is kept
		 * unchanged.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}	
	}
}
