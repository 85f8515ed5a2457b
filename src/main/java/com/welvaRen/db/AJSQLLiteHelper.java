/*
 * Creates the log, login-tip and withdraw tables when the database is first made. Each statement
 * uses IF NOT EXISTS, so running them again leaves existing tables and their rows as they are.
 */
package com.welvaRen.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * AJSqliteBase使用的数据库(AppleJuice1.db)。
 * The tables are the ones AJLogSqlite, AJLoginTipsSqlite and AJWithdrawSqlite create before use,
 * made here too so that calls which do not create them first find them.
 */
public class AJSQLLiteHelper extends SQLiteOpenHelper {

	// 构造函数
	public AJSQLLiteHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	// 库表结构创建
	@Override
	public void onCreate(SQLiteDatabase db) {
		// One try covers all three statements, so a failure in one skips the ones after it and is
		// only logged, not thrown.
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS LogService (ID INTEGER PRIMARY KEY, IsEnd INTEGER, "
					+ "LogFlag INTEGER, LogSize INTEGER, GameId INTEGER, LogType INTEGER, LogData BLOB)");
			db.execSQL("CREATE TABLE IF NOT EXISTS LoginTip "
					+ "(ID INTEGER PRIMARY KEY, TipID INTEGER, PressedTimes INTEGER, Uin INTEGER, ExpiredTime INTEGER)");
			db.execSQL("CREATE TABLE IF NOT EXISTS WithDraw "
					+ "(ID INTEGER PRIMARY KEY, BillNo TEXT, Money BLOB, MoneyType INTEGER)");
		} catch (SQLException e) {
			Log.e("AJSQLLiteHelper", String.valueOf(e));
		}
	}

	// 库版本更新：保留已有的表，补建缺少的表
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A table that already exists keeps its old columns, even where the statement above lists
		// different ones.
		onCreate(db);
	}
}
