/*
 * Base class for the local database helpers: OpenDataBase builds a helper for AppleJuice1.db at
 * version 2 and sets m_db, which subclasses use until CloseDataBase closes it; this is a separate
 * file from the one AJSQLLite uses.
 */
package com.welvaRen.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.welvaRen.AppleJuice;

/**
 * appleJuice 对本地数据库操作基类。
 * 
 */
public class AJSqliteBase {
	protected SQLiteDatabase m_db = null;

	protected AJSQLLiteHelper m_sqliteHelper = null;

    protected static String DB_NAME = "AppleJuice1.db";

	protected static String KEY = "YOUR_DB_KEY";

	/**
	 * 打开数据库
	 */
	protected boolean OpenDataBase() {
		m_sqliteHelper = new AJSQLLiteHelper(AppleJuice.GetInstance().GetContext(), 
				DB_NAME, null, 2);
		
		try{
			// Callers check this result and skip their work when it is false.
			m_db = m_sqliteHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			e.printStackTrace();
	        return false;
	    }
		
		return true;
	}
	
	/**
	 * 关闭数据库
	 */
	protected void CloseDataBase() {
		if (m_sqliteHelper != null) {
			m_sqliteHelper.close();
		}
	}
}
