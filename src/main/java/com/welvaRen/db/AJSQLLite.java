/*
 * Keeps login state and cached game data for the app, using the AppleJuice.db SQLite file and
 * shared preferences. The static SaveUserInfo, LoadUserInfo and CleanUserInfo move the Uin, the
 * account and the save-password and auto-login flags between the AppleJuice singleton and
 * preferences. When saving the password is enabled, they also store or load the TGTGT bytes in
 * UserInfoTable. The instance methods work on one open connection, so a caller must run openDB
 * first, create the needed table, do its work and then closeDB, as the static methods do.
 * SaveTGTGTInfo only writes under UserID 0, which keeps a single saved ticket.
 */
package com.welvaRen.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.welvaRen.AppleJuice;
import com.welvaRen.tools.AJGlobalInfo;

public class AJSQLLite {
	private static final int DB_VERSION = 2;
	private static final String DB_NAME = "AppleJuice.db";
	private static final String DB_USERINFO_TABLE = "UserInfoTable";
	private static final String DB_GAMEINFO_TABLE = "GameInfoTable";

	private AJSQLLiteHelper sqliteHelper;
	private SQLiteDatabase aJAppleJuiceDatabase = null;

	/**
	 * Resets the preferences to Uin 0 and to -1 for both flags, where -1 is the value that
	 * LoadUserInfo treats as unset, then deletes the saved TGTGT row.
	 */
	public static void CleanUserInfo() {
		SharedPreferences share = AppleJuice.GetInstance().GetContext()
				.getSharedPreferences(AJGlobalInfo.AJ_LOGIN_TAG,
						Context.MODE_PRIVATE);
		if (share != null) {
			share.edit().putLong(AJGlobalInfo.AJ_LOGIN_UIM, 0).commit();
			share.edit()
					.putInt(AJGlobalInfo.AJ_LOGIN_SAVEPASSWORD, -1)
					.commit();
			share.edit()
					.putInt(AJGlobalInfo.AJ_LOGIN_AUTOLOGIN, -1).commit();
		}
		// logoff: delete the saved login data
		AJSQLLite sqlLite = new AJSQLLite();
		sqlLite.openDB();
		sqlLite.CreateUserTable();
		// UserID 0 is the fixed key that SaveTGTGTInfo writes under, so this removes the saved
		// ticket.
		sqlLite.deleteUserInfo((long) 0);
		sqlLite.closeDB();
	}

	public static void SaveUserInfo() {
		SharedPreferences share = AppleJuice.GetInstance().GetContext()
				.getSharedPreferences(AJGlobalInfo.AJ_LOGIN_TAG,
						Context.MODE_PRIVATE);
		if (share != null) {
			share.edit()
					.putLong(AJGlobalInfo.AJ_LOGIN_UIM,
							AppleJuice.GetInstance().m_Uin).commit();
			// Booleans are stored as 1 or 0 so that the -1 written by CleanUserInfo can mean that
			// no choice was recorded.
			share.edit()
					.putInt(AJGlobalInfo.AJ_LOGIN_SAVEPASSWORD,AppleJuice.GetInstance().m_savePassword? 1:0)
					.commit();
			share.edit()
					.putInt(AJGlobalInfo.AJ_LOGIN_AUTOLOGIN,AppleJuice.GetInstance().m_authAuth ? 1
									: 0).commit();
			share.edit()
					.putString("account",AppleJuice.GetInstance().m_account ).commit();
		}
		// The ticket is persisted only when the user chose to save the password; otherwise only
		// the preferences are written, and any earlier saved row is left in place.
		if (AppleJuice.GetInstance().m_savePassword) {
			AJSQLLite sqlLite = new AJSQLLite();
			sqlLite.openDB();
			sqlLite.CreateUserTable();
			sqlLite.SaveTGTGTInfo();
			sqlLite.closeDB();
		}
	}

	public static void LoadUserInfo() {
		SharedPreferences share = AppleJuice.GetInstance().GetContext()
				.getSharedPreferences(AJGlobalInfo.AJ_LOGIN_TAG,
						Context.MODE_PRIVATE);
		if (share != null) {
			AppleJuice.GetInstance().m_Uin = share.getLong(
					AJGlobalInfo.AJ_LOGIN_UIM, 0);
			AppleJuice.GetInstance().m_account = share.getString(
					"account", null);
			int savePassword = share.getInt(
					AJGlobalInfo.AJ_LOGIN_SAVEPASSWORD, -1);
			// A stored -1 leaves the current m_savePassword untouched, so its existing value then
			// decides whether the ticket is loaded below. For example, after CleanUserInfo both
			// flags read -1, and neither field changes.
			if (savePassword >= 0) {
				AppleJuice.GetInstance().m_savePassword = savePassword > 0;
			}
			int authAuth = share.getInt(
					AJGlobalInfo.AJ_LOGIN_AUTOLOGIN, -1);
			if (authAuth >= 0) {
				AppleJuice.GetInstance().m_authAuth = authAuth > 0;
			}
		}
		if (AppleJuice.GetInstance().m_savePassword) {
			AJSQLLite sqlLite = new AJSQLLite();
			sqlLite.openDB();
			sqlLite.CreateUserTable();
			sqlLite.LoadTGTGTInfo();
			sqlLite.closeDB();
		}
	}

	public void openDB() {
		// A new helper is built on every call; the DB_VERSION passed here is what triggers
		// onUpgrade for a database created at version 1.
		sqliteHelper = new AJSQLLiteHelper(AppleJuice.GetInstance()
				.GetContext(), AJSQLLite.DB_NAME, null, AJSQLLite.DB_VERSION);
		// getWritableDatabase creates the file if needed or opens the existing one.
		aJAppleJuiceDatabase = sqliteHelper.getWritableDatabase();
	}

	public void closeDB() {
		// Closing the helper also closes aJAppleJuiceDatabase; the field keeps pointing at the
		// closed database until the next openDB.
		if (sqliteHelper != null) {
			sqliteHelper.close();
		}
	}

	// 建表
	private void CreateUserTable() {
		String sql = "CREATE TABLE IF NOT EXISTS " + DB_USERINFO_TABLE + " ("
				+ "ID INTEGER PRIMARY KEY, UserID LONG,TGTGT BLOB, GTKey BLOB);";
		try {
			aJAppleJuiceDatabase.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();

		}
	}

	public void deleteUserInfo(Long UserID) {
		String sqlstr = "delete from " + AJSQLLite.DB_USERINFO_TABLE
				+ " WHERE UserID=" + UserID;
		try {
			aJAppleJuiceDatabase.execSQL(sqlstr);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void SaveTGTGTInfo() {
		long UserID = 0;
		// GTKey is always stored as null here; only the TGTGT bytes from the AppleJuice singleton
		// are persisted.
		byte[] TGTGT = AppleJuice.GetInstance().m_TGTGT;
		byte[] GTKey = null;

		String sqlstr;
		// A row is inserted only when none exists for UserID yet; a row whose TGTGT is still null
		// is updated like any other.
		if (DatabaseUtils.queryNumEntries(aJAppleJuiceDatabase, DB_USERINFO_TABLE, "UserID=?",
				new String[] { String.valueOf(UserID) }) == 0) {
			sqlstr = "insert into " + DB_USERINFO_TABLE
					+ "(UserID, TGTGT, GTKey) values (?,?,?);";
			Object[] args = { UserID, TGTGT, GTKey };
			try {
				aJAppleJuiceDatabase.execSQL(sqlstr, args);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			getData(UserID);
		} else {
			sqlstr = "update " + DB_USERINFO_TABLE
					+ " set TGTGT=?,GTKey=?where UserID=?";
			try {
				aJAppleJuiceDatabase.execSQL(sqlstr, new Object[] { TGTGT,
						GTKey, UserID });
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the TGTGT bytes of the first row for userId, or null when there is no such row or
	 * the query fails; cursor index 1 is TGTGT because the col array lists UserID first.
	 */
	public byte[] getData(long userId) {

		byte[] tgt = null;
		Cursor cursor = null;

		String[] col = { "UserID", "TGTGT" };
		String strValue = "UserID=" + userId;
		try {
			cursor = aJAppleJuiceDatabase.query(AJSQLLite.DB_USERINFO_TABLE, col,
					strValue, null, null, null, null);
			Log.w("cursor.size", String.valueOf(cursor.getCount()));
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				tgt = cursor.getBlob(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(cursor != null){
			cursor.close();
		}
		return tgt;
	}

	/**
	 * Copies the saved TGTGT into the AppleJuice singleton as a side effect; if no row exists,
	 * m_TGTGT keeps whatever it already held.
	 */
	private byte[] LoadTGTGTInfo() {
		long UserID = 0;

		byte[]reslut = null;
		Cursor cursor = null;

		String[] col = { "UserID", "TGTGT", "GTKey" };
		String strValue = "UserID=" + UserID;
		try {
			cursor = aJAppleJuiceDatabase.query(AJSQLLite.DB_USERINFO_TABLE, col,
					strValue, null, null, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				AppleJuice.GetInstance().m_TGTGT = cursor.getBlob(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if(cursor != null){
			cursor.close();
		}
		return reslut;
	}

	// 建表
	public void CreateGameInfoTable() {
		// Must be called after openDB and before the other game info methods, which do not create
		// the table themselves.
		String sql = "CREATE TABLE IF NOT EXISTS " + DB_GAMEINFO_TABLE + " ("
				+ "ID INTEGER PRIMARY KEY, GameID LONG,MD5 STRING, XMLDATA STRING);";
		try {
			aJAppleJuiceDatabase.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void saveGameInfoData(long GameId, String GameInfoMD5,
			String GameInfoXMLData) {
		// Inserts without checking for an existing GameID, so saving the same game twice leaves
		// two rows; getGameInfoData then reads whichever row the query returns first, and
		// deleteGameInfo removes all of them.
		String sqlstr = "insert into " + DB_GAMEINFO_TABLE
				+ "(GameID, MD5, XMLDATA) values (?,?,?);";
		Object[] args = { GameId, GameInfoMD5, GameInfoXMLData };
		try {
			aJAppleJuiceDatabase.execSQL(sqlstr, args);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public String getGameInfoData(long gameId, int targetDataId) {
		String TargetData = null;
		Cursor cursor = null;

		String[] col = { "GameID", "MD5", "XMLDATA" };
		String strValue = "GameID=" + gameId;
		try {
			cursor = aJAppleJuiceDatabase.query(AJSQLLite.DB_GAMEINFO_TABLE, col,
					strValue, null, null, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// targetDataId indexes the col array: 0 returns the GameID as text, 1 the MD5 and
				// 2 the XML data. For example, getGameInfoData(42, 2) returns the XMLDATA of the
				// first row with GameID 42, or null when no such row exists.
				TargetData = cursor.getString(targetDataId);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(cursor != null){
			cursor.close();
		}
		return TargetData;
	}

	public void deleteGameInfo(Long gameId) {
		String sqlstr = "delete from " + AJSQLLite.DB_GAMEINFO_TABLE
				+ " WHERE GameID=" + gameId;
		try {
			aJAppleJuiceDatabase.execSQL(sqlstr);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * onCreate is empty because each table is made on demand with CREATE TABLE IF NOT EXISTS
	 * before it is used.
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
		}

		// 库版本更新
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("AJSQLLite", "onUpgrade");
			// Only a move from version 1 to 2 does anything: it drops UserInfoTable, so a ticket
			// saved under the old layout is lost, and CreateUserTable recreates the table on the
			// next save or load. Other version pairs leave the schema untouched.
			if (oldVersion == 1 && newVersion == 2) {
				// delete old user table
				Log.i("AJSQLLite", "onUpgrade : drop UserInfoTable");
				try {
					db.execSQL("DROP TABLE IF EXISTS UserInfoTable");
				} catch (SQLException e) {
					Log.e("AJSQLLiteHelper", String.valueOf(e));
				}
			}
		}

	}

}
