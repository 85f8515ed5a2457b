/*
 * Stores withdrawal bills in a WithDraw SQLite table, one row per insert, holding a bill number,
 * an encoded amount and an amount type. Every public method opens the database through the base
 * class, runs one statement on the shared m_db and closes it again before returning, so no
 * connection stays open between calls. Amounts are written as the decimal text of a long passed
 * through AJAuthPackInterface.Encrypt with KEY, and are read back through Decrypt and
 * Long.valueOf.
 */
package com.welvaRen.db;

import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.welvaRen.network.AJAuthPackInterface;

import java.util.Vector;

//提现DB
public class AJWithdrawSqlite extends AJSqliteBase
{
	private static AJWithdrawSqlite sInstance = null;
	/**
	 * Creates the shared instance on the first call; every later call returns that same object.
	 */
	public static AJWithdrawSqlite GetInstance()
	{
		if(sInstance == null)
		{
			sInstance = new AJWithdrawSqlite();
		}
		return sInstance;
	}
	
	/**
	 * Reports a failed CREATE as false instead of throwing, so each caller can return its own
	 * failure value.
	 */
	private boolean CreateTable()
	{
		String sql = "CREATE TABLE IF NOT EXISTS WithDraw "
			+ "(ID INTEGER PRIMARY KEY, "
			+ "BillNo TEXT, "
			+ "Money BLOB, "
			+ "MoneyType INTEGER)";
		boolean creatFlg = true;
		try {
			m_db.execSQL(sql);
		} catch (SQLException e) {
			creatFlg = false;
			e.printStackTrace();
		}
		return creatFlg;
	}
	public boolean SaveBill(String billNo, long money, long moneyType)
	{
		if(!OpenDataBase())
		{
			return false;
		}
		if(!CreateTable())
		{
			return false;
		}
		boolean SaveFlag = false;
		String sqlstr = "insert into WithDraw (BillNo, Money, MoneyType"
                      + ") values (?,?,?);";
		// For example, money 1500 becomes the text "1500", and its bytes are encrypted; the BLOB
		// column holds the result.
		String MoneyStr = Long.toString(money);
		byte[] EncryptMoneyStr = AJAuthPackInterface.Encrypt(MoneyStr.getBytes(), KEY);
		Object[] args = { billNo, EncryptMoneyStr, moneyType };
		try {
			m_db.execSQL(sqlstr,args);
			SaveFlag = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		CloseDataBase();
		
		return SaveFlag;
	}
	/**
	 * Unlike the other methods this does not create the table, so on a fresh database execSQL
	 * throws, the exception is caught and false is returned. Every row with a matching BillNo is
	 * removed, since BillNo is not unique.
	 */
	public boolean DeleteBill(String billNo)
	{
		if(!OpenDataBase())
		{
			return false;
		}
		boolean deleteFlag = false;
		String sqlstr = "delete from WithDraw WHERE BillNo = ?";
		try {
			m_db.execSQL(sqlstr, new Object[] { String.valueOf(billNo) });
			deleteFlag = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		CloseDataBase();
		return deleteFlag;
	}
	/**
	 * Returns -1 when the database cannot be opened, the table cannot be made, or no row matches.
	 * If a bill number appears more than once, only the first returned row is read.
	 */
	public long GetMoneyType(String billNo)
	{	
		if(!OpenDataBase())
		{
			return -1;
		}
		if(!CreateTable())
		{
			return -1;
		}
		long moneyType = -1;
		Cursor cursor = null;
		try
		{
			cursor = m_db.query("WithDraw", null, "BillNo = ?", new String[] { String.valueOf(billNo) }, null, null, null);
			if(cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				moneyType = cursor.getLong(cursor.getColumnIndex("MoneyType"));
			}
		}
		catch(SQLException e)
		{
			Log.e("AJWithdrawSqlite", String.valueOf(e));
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
				cursor = null;
			}
			CloseDataBase();
		}
		return moneyType;
	}
	/**
	 * Returns null rather than an empty vector when the table has no rows or opening fails, so
	 * callers must check for null.
	 */
	public Vector<AJWithdrawBillInfo> LoadBills()
	{
		if(!OpenDataBase())
		{
			return null;
		}
		if(!CreateTable())
		{
			return null;
		}
		Vector<AJWithdrawBillInfo> billList = null;
		
		String col[] = new String[] {"ID", "BillNo", "Money", "MoneyType"};
		Cursor cursor = null;
		try
		{
			cursor = m_db.query("WithDraw", col, null, null, null, null, null);
			
			int count = cursor.getCount();
	
			if(count > 0)
			{
				billList = new Vector<AJWithdrawBillInfo>();
				cursor.moveToFirst();
				
				do
				{
					AJWithdrawBillInfo info = new AJWithdrawBillInfo();
					
					// Indexes 0 to 3 follow the order of the col array.
					info.m_id = cursor.getInt(0);
					info.m_billNo = cursor.getString(1);
					byte[] EnryptMoneyData = cursor.getBlob(2);
					info.m_moneyType = cursor.getLong(3);
					// A null blob leaves m_money unset. Decrypted text that does not parse as a
					// long becomes 0.
					if(EnryptMoneyData != null)
					{
						byte[] DecryptMoney = AJAuthPackInterface.Decrypt(EnryptMoneyData, KEY);
						String DecryptMoneyStr = new String(DecryptMoney);
						try{
							info.m_money = Long.valueOf(DecryptMoneyStr);
						}
						catch(NumberFormatException er)
						{
							info.m_money = 0;
						}
					}
					billList.add(info);
				}while(cursor.moveToNext());
			}
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
				cursor = null;
			}
			CloseDataBase();
		}
		return billList;
	}
}
