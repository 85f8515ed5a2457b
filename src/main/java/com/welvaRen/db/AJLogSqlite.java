/*
 * Keeps a local table of log records in SQLite, with each record going through two stages:
 * InsertLog adds an open record with IsEnd 0 and returns its row id, UpdateLog later fills in the
 * size and data for that id and sets IsEnd to 1, and GetLog reads back only records with IsEnd 1.
 * DeleteLog removes one record by id, or every record. The methods open the database through the
 * base class, run one statement and close it again. They are synchronized on the shared instance
 * because they all use the base class's connection fields.
 */
package com.welvaRen.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.welvaRen.network.protocol.TLogInfo;

import java.util.Vector;

/**
 * 对本地日志数据库操作辅助类
 * 
 */
public class AJLogSqlite extends AJSqliteBase {
	/**
	 * Created lazily on the first GetInstance call; later calls get the same object.
	 */
	private static AJLogSqlite m_Instance = null;
	private static final String TABLE_NAME_LOG = "LogService";

	private static final String FIELD_LOG_ID = "ID";
	// 是否结束
	private static final String FIELD_IS_END = "IsEnd";
	private static final String FIELD_LOG_FLAG = "LogFlag";
	private static final String FIELD_LOG_SIZE = "LogSize";
	private static final String FIELD_GAME_ID = "GameId";
	private static final String FIELD_LOG_TYPE = "LogType";
	private static final String FIELD_LOG_DATA = "LogData";
	private static final String LOG_TAG = "AJLogSqlite";

	public static AJLogSqlite GetInstance() {
		if (m_Instance == null) {
			m_Instance = new AJLogSqlite();
		}
		return m_Instance;
	}

	/**
	 * 创建表
	 */
	private boolean CreateTable() {
		boolean result = false;
		// ID is declared INTEGER PRIMARY KEY, which makes it an alias of SQLite's rowid, so the
		// value that insert returns in InsertLog is the same ID that UpdateLog and DeleteLog(long)
		// match on.
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_LOG+ " ("
				+ FIELD_LOG_ID + " INTEGER PRIMARY KEY, " + FIELD_IS_END
				+ " INTEGER, " + FIELD_LOG_FLAG + " INTEGER, " + FIELD_LOG_SIZE
				+ " INTEGER, " + FIELD_GAME_ID + " INTEGER, " + FIELD_LOG_TYPE
				+ " INTEGER, " + FIELD_LOG_DATA + " BLOB)";
		try {
			m_db.execSQL(sql);
			result = true;
		} catch (SQLException e) {
			Log.e(LOG_TAG, String.valueOf(e));
		}
		return result;
	}

	/**
	 * 删除所有日志
	 */
	public synchronized long DeleteLog() {
		// Stays -1 when the database cannot be opened or the delete throws, so callers can tell
		// failure apart from a count of 0 deleted rows.
		long iResult = -1;
		if (OpenDataBase()) {
			try {
				// Passing "1" as the where clause makes delete remove every row and still return
				// how many were removed.
				iResult = m_db.delete(TABLE_NAME_LOG, "1", null);
			} catch (SQLException e) {
				Log.e(LOG_TAG, String.valueOf(e));
			} finally {
				CloseDataBase();
			}
		}
		return iResult;
	}

	/**
	 * 删除数据库一条数据
	 * 
	 * @param logId
	 *            需要删除的数据id
	 */
	public synchronized long DeleteLog(long logId) {
		long iResult = -1;
		if (OpenDataBase()) {
			String sWhere = FIELD_LOG_ID + "=" + Long.toString(logId);
			try {
				iResult = m_db.delete(TABLE_NAME_LOG, sWhere, null);
			} catch (SQLException e) {
				Log.e(LOG_TAG, String.valueOf(e));
			} finally {
				CloseDataBase();
			}
		}
		return iResult;
	}

	/**
	 * 插入一条未结束的日志
	 * 
	 * @param logFlag
	 *            日志类别
	 * @param gameId
	 *            触发游戏ID
	 * @param logType
	 *            触发类别
	 */
	public synchronized long InsertLog(short logFlag, long gameId, long logType) {
		long iResult = -1;
		// The table is created on demand here, so the first insert works on a fresh database; if
		// either step fails, the method returns -1 without inserting.
		if (OpenDataBase() && CreateTable()) {
			try {
				ContentValues args = new ContentValues();
				// LogSize and LogData are left NULL here; only UpdateLog writes them.
				args.put(FIELD_IS_END, 0);
				args.put(FIELD_LOG_FLAG, logFlag);
				args.put(FIELD_GAME_ID, gameId);
				args.put(FIELD_LOG_TYPE, logType);
				// Returns the new row id, or -1 if the insert fails.
				iResult = m_db.insert(TABLE_NAME_LOG, null, args);
			} catch (SQLException e) {
				Log.e(LOG_TAG, String.valueOf(e));
			} finally {
				CloseDataBase();
			}
		}
		return iResult;
	}

	/**
	 * 更新完成的日志
	 * 
	 * @param logInfo
	 *            需要更新的日志
	 */
	public synchronized long UpdateLog(TLogInfo logInfo) {
		long iResult = -1;
		if (OpenDataBase() && CreateTable()) {
			// Matches the row by the id that InsertLog returned; if no row has that id, update
			// returns 0 and nothing is written.
			String sWhere = FIELD_LOG_ID + "=" + logInfo.GetLogId();
			ContentValues args = new ContentValues();
			// Setting IsEnd to 1 is what makes the row visible to GetLog.
			args.put(FIELD_IS_END, 1);
			args.put(FIELD_LOG_FLAG, logInfo.GetLogFlag());
			args.put(FIELD_LOG_SIZE, logInfo.GetLogSize());
			args.put(FIELD_GAME_ID, logInfo.GetGameId());
			args.put(FIELD_LOG_TYPE, logInfo.GetLogType());
			args.put(FIELD_LOG_DATA, logInfo.GetLogData());
			try {
				iResult = m_db.update(TABLE_NAME_LOG, args, sWhere, null);
			} catch (SQLException e) {
				Log.e(LOG_TAG, String.valueOf(e));
			} finally {
				CloseDataBase();
			}
		}
		return iResult;
	}

	/**
	 * 获取所有已结束的日志
	 */
	public synchronized Vector<TLogInfo> GetLog() {
		Vector<TLogInfo> vectorResult = new Vector<TLogInfo>();
		// Returns null when the database or table is unavailable, but an empty vector when the
		// query simply finds no finished records, so callers must handle both cases.
		if (!OpenDataBase()) {
			return null;
		}
		if (!CreateTable()) {
			CloseDataBase();
			return null;
		}
		String sWhere = FIELD_IS_END + "= 1";
		Cursor cur = null;
		try {
			cur = m_db.query(TABLE_NAME_LOG, null, sWhere, null, null, null,
					null);
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				for (int i = 0; i < cur.getCount(); i++) {
					// Columns are looked up by name because the query selects all of them, and
					// LogFlag is read with getShort to match the short that InsertLog stored. For
					// example, with three rows of which two have IsEnd 1, the loop runs twice and
					// the vector holds those two records.
					long logId = cur.getLong(cur.getColumnIndex(FIELD_LOG_ID));
					TLogInfo loginfo = new TLogInfo(logId);
					loginfo.SetGameId(cur.getLong(cur
							.getColumnIndex(FIELD_GAME_ID)));
					loginfo.SetLogFlag(cur.getShort(cur
							.getColumnIndex(FIELD_LOG_FLAG)));
					loginfo.SetLogType(cur.getLong(cur
							.getColumnIndex(FIELD_LOG_TYPE)));
					loginfo.SetLogData(cur.getBlob(cur
							.getColumnIndex(FIELD_LOG_DATA)));
					vectorResult.add(loginfo);
					cur.moveToNext();
				}
			}
		} catch (SQLException e) {
			Log.e(LOG_TAG, String.valueOf(e));
		} finally {
			if (cur != null) {
				cur.close();
			}
			CloseDataBase();
		}
		Log.v(LOG_TAG, "GetLog: LogCount = " + vectorResult.size());
		return vectorResult;
	}
}
