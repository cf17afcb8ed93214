/*
 * Opens one shared writable SQLite database named SavedConfig.db and builds its eight tables from
 * the DBTableCreator statements. A fresh file runs onCreate. A file at a version older than DB_VER
 * runs onUpgrade, which drops every table through DBTableDelete and then creates it again.
 */
package com.galsaza.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galsaza.db.DBTableCreator.DBTableDelete;

public class DBHelper  extends SQLiteOpenHelper {
	private static final String DB_NAME = "SavedConfig.db";
	/**
	 * Raising this number makes onUpgrade run on existing installs, which discards all rows stored
	 * in these tables.
	 */
	private static final int DB_VER = 8;
	private static SQLiteDatabase db;
	private static DBHelper helper;
	/**
	 * The first call builds the helper and opens the database; later calls ignore the context and
	 * return that same database.
	 */
	public static SQLiteDatabase me(Context context) {
		if (helper == null) {
			helper = new DBHelper(context);
			db = helper.getWritableDatabase();
		}
		return db;
	}
	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VER);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("dbhelper","dbhelper onCreate");
		db.execSQL(DBTableCreator.TB_Alias_Device);
		db.execSQL(DBTableCreator.TB_Music_Collection);
		db.execSQL(DBTableCreator.TB_Net_Radio);
		db.execSQL(DBTableCreator.TB_Album_Info);
		db.execSQL(DBTableCreator.TB_Music_Folder);
		db.execSQL(DBTableCreator.TB_Search_History);
		db.execSQL(DBTableCreator.TB_Last_Played);
		db.execSQL(DBTableCreator.TB_Pinyin);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("dbhelper","dbhelper onUpgrade");
		// Drops must come before creates because each create statement uses "if not exists" and
		// would otherwise keep the old table and its schema.
		db.execSQL(DBTableDelete.TB_Alias_Device);
		db.execSQL(DBTableDelete.TB_Music_Collection);
		db.execSQL(DBTableDelete.TB_Net_Radio);
		db.execSQL(DBTableDelete.TB_Album_Info);
		db.execSQL(DBTableDelete.TB_Music_Folder);
		db.execSQL(DBTableDelete.TB_Search_History);
		db.execSQL(DBTableDelete.TB_Last_Played);
		db.execSQL(DBTableDelete.TB_Pinyin);
		db.execSQL(DBTableCreator.TB_Alias_Device);
		db.execSQL(DBTableCreator.TB_Music_Collection);
		db.execSQL(DBTableCreator.TB_Net_Radio);
		db.execSQL(DBTableCreator.TB_Album_Info);
		db.execSQL(DBTableCreator.TB_Music_Folder);
		db.execSQL(DBTableCreator.TB_Search_History);
		db.execSQL(DBTableCreator.TB_Last_Played);
		db.execSQL(DBTableCreator.TB_Pinyin);
	}

	
}
