/*
 * Stores press counts for login tip buttons in a LoginTip table, keyed by tip id and Uin.
 * SaveLoginTip inserts a row with PressedTimes 0 and an expiry time, UpdateLoginTip overwrites the
 * press count, GetLoginTip and GetLoginTips read rows back, and DeleteLoginTip removes them. Only
 * SaveLoginTip creates the table, so on a fresh database the other methods hit a missing table,
 * catch the exception, and return -1 or null. Each method opens and closes its own connection
 * through the base class.
 */
package com.welvaRen.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

/**
 * 登录提示本地数据库操作类。
 * 
 * 保存登录提示按钮的点击次数与有效时间。
 * 
 */
public class AJLoginTipsSqlite extends AJSqliteBase {
	private static AJLoginTipsSqlite sInstance = null;
	/**
	 * 获取单例对象。
	 * 
	 * @return AJLoginTipsSqlite
	 */
	public static AJLoginTipsSqlite GetInstance() {
		if (sInstance == null) {
			sInstance = new AJLoginTipsSqlite();
		}
		return sInstance;
	}

	private boolean CreateTable() {
		boolean result = false;

		// ID is the rowid alias; nothing makes TipID and Uin unique, so calling SaveLoginTip twice
		// for the same pair leaves two rows.
		String sql = "CREATE TABLE IF NOT EXISTS LoginTip "
				+ "(ID INTEGER PRIMARY KEY, TipID INTEGER, PressedTimes INTEGER, Uin INTEGER, ExpiredTime INTEGER)";
		try {
			m_db.execSQL(sql);
			result = true;
		} catch (SQLException e) {
			e.printStackTrace();

		}

		return result;
	}

	/**
	 * 删除登录提示点击信息。
	 * 
	 * @return int 删除单子数
	 */
	public int DeleteLoginTip(long tipID, long Uin) {
		int numDelete = -1;

		if (OpenDataBase()) {
			String strValue = "tipID=" + Long.toString(tipID) + " and Uin="
					+ Long.toString(Uin);
			try {
				// Removes every row that matches both the tip id and the Uin and returns how many
				// were removed, or -1 when the database could not be opened or the statement
				// failed.
				numDelete = m_db.delete("LoginTip", strValue, null);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			CloseDataBase();
		}

		return numDelete;
	}

	/**
	 * 获取某一登录提示点击信息。
	 * 
	 * @return AJLoginTipInfo 登录提示点击信息，没有时为null
	 */
	public AJLoginTipInfo GetLoginTip(long tipID, long Uin) {
		AJLoginTipInfo tip = null;

		if (OpenDataBase()) {
			String[] col = { "TipID", "PressedTimes", "Uin", "ExpiredTime" };
			String strValue = "tipID=" + Long.toString(tipID) + " and Uin="
					+ Long.toString(Uin);
			try {
				Cursor cursor = m_db.query("LoginTip", col, strValue, null,
						null, null, null);
				// Only the first matching row is read; cursor indexes follow the col array, so 1
				// is PressedTimes and 3 is ExpiredTime.
				if (cursor.getCount() >  0) {
					cursor.moveToFirst();
					tip = new AJLoginTipInfo();
					// The tip id and Uin are taken from the arguments rather than from the row,
					// since the where clause already fixed them.
					tip.m_tipID = tipID;
					tip.m_Uin = Uin;
					tip.m_expiredTime = cursor.getLong(3);
					tip.m_pressedTimes = cursor.getInt(1);
				}
				cursor.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}

			CloseDataBase();
		}

		return tip;
	}

	/**
	 * 获取此Uin下的所有登录提示点击信息。
	 * 
	 * @return AJLoginTipInfo[] 登录提示点击信息，没有时为null
	 */
	public AJLoginTipInfo[] GetLoginTips(long Uin) {
		AJLoginTipInfo[] tips = null;

		if (OpenDataBase()) {
			Cursor cursor = null;
			String[] col = { "TipID", "PressedTimes", "Uin", "ExpiredTime" };
			String strValue = "Uin=" + Long.toString(Uin);
			try {
				cursor = m_db.query("LoginTip", col, strValue, null, null, null,
						null);
				int count = cursor.getCount();
				if (count > 0) {
					cursor.moveToFirst();
					// The array is sized from the cursor count, so with two saved tips for this
					// Uin the loop fills tips[0] and tips[1]; with none, the method returns null
					// rather than an empty array.
					tips = new AJLoginTipInfo[count];
					for (int i = 0; i < count; i++) {
						tips[i] = new AJLoginTipInfo();
						tips[i].m_tipID = cursor.getLong(0);
						tips[i].m_Uin = Uin;
						tips[i].m_expiredTime = cursor.getLong(3);
						tips[i].m_pressedTimes = cursor.getInt(1);
						cursor.moveToNext();
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally{
				if(cursor != null){
					cursor.close();
				}
			}

			CloseDataBase();
		}

		return tips;
	}

	/**
	 * 更新点击次数信息。
	 * 
	 * @return int 更新个数
	 */
	public int UpdateLoginTip(long tipID, long Uin, int pressedTimes) {
		int numUpdate = -1;

		if (OpenDataBase()) {
			String strValue = "tipID=" + Long.toString(tipID) + " and Uin="
					+ Long.toString(Uin);
			try {
				ContentValues dataToUpdate = new ContentValues();
				dataToUpdate.put("PressedTimes", pressedTimes);
				// Sets PressedTimes on every row matching the pair, so duplicates from repeated
				// saves all get the same count; returns 0 when no row matches.
				numUpdate = m_db.update("LoginTip", dataToUpdate, strValue, null);
			} catch(SQLException e) {
				e.printStackTrace();
			}
			CloseDataBase();
		}

		return numUpdate;
	}

	/**
	 * 保存某一登录提示点击信息。
	 * 
	 * @param expiredTime
	 *            过期时间。
	 * @return boolean 是否成功
	 */
	public boolean SaveLoginTip(long tipID, long Uin, long expiredTime) {
		boolean succ = false;

		if (OpenDataBase()) {
			if (CreateTable()) {
				String sqlstr = "insert into LoginTip "
						+ "(TipID, PressedTimes, Uin, ExpiredTime) values (?,?,?,?);";
				// The bound values follow the column list, and PressedTimes always starts at 0.
				Object[] args = { tipID, 0, Uin, expiredTime };
				try {
					m_db.execSQL(sqlstr, args);
					succ = true;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			CloseDataBase();
		}

		return succ;
	}
}
