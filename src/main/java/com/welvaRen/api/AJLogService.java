/*
 * Builds log records in steps. StartLog inserts a row through AJLogSqlite and keeps an in-memory
 * TLogInfo under the returned ID. The Add methods attach a type-tagged byte value to that entry,
 * and EndLog writes it back and forgets it. Calls with an ID not in the map only log a message, so
 * values added before StartLog or after EndLog are not recorded. The map is one static HashMap
 * shared by all callers.
 */
package com.welvaRen.api;

import android.util.Log;

import com.welvaRen.AJDynamicConfig;
import com.welvaRen.db.AJLogSqlite;
import com.welvaRen.network.AJBufferStream;
import com.welvaRen.network.AJLogConnService;
import com.welvaRen.network.protocol.TLogInfo;

import java.util.HashMap;

public class AJLogService {
    
	private static final String LOG_TAG = "AJLogService";

	private static HashMap<Long,TLogInfo> mapLogInfo = new HashMap<Long,TLogInfo>();
	
	
	public static long StartLog(int nLevel,long dwGameId,long dwLogType)
	{
		
		if (mapLogInfo == null) {
			mapLogInfo = new HashMap<Long,TLogInfo>();
		}
		
		long lResult = -1;
		
		// Only levels below the configured level are recorded; otherwise -1 is returned and
		// nothing is stored. A non-positive ID from InsertLog is returned as is, with no map
		// entry.
		if(nLevel < AJDynamicConfig.GetInstance().GetLogLevel())
		{
			lResult = AJLogSqlite.GetInstance().InsertLog((short)0, dwGameId, dwLogType);
			if (lResult > 0) 
			{
				
				TLogInfo		logInfo = new TLogInfo(lResult);
				logInfo.SetLogFlag((short)0);
				logInfo.SetGameId(dwGameId);
				logInfo.SetLogType(dwLogType);
				mapLogInfo.put(lResult, logInfo);
			
				Log.v(LOG_TAG, "StartLog: logID = " + lResult);
			}
			else
			{
				Log.v(LOG_TAG, "StartLog: insert log failure");
			}
		}else{
			Log.v(LOG_TAG, "StartLog: not report this log because of the log level so big");
		}
		
		return lResult;
	}
	
	public static void	EndLog(long ulLogID)
	{
		TLogInfo logInfo = mapLogInfo.get(ulLogID);
		// If the connection service refuses to end logs, the entry stays in the map and a later
		// call can still end it.
		if (logInfo != null && AJLogConnService.GetInstance().CanEndLog()) 
		{	
			AJLogSqlite.GetInstance().UpdateLog(logInfo);
			mapLogInfo.remove(ulLogID);
			
			AJLogConnService.GetInstance().AddLogCount();
			
			Log.v(LOG_TAG, "EndLog: logID = " + ulLogID);
		}
		else
		{
			Log.w(LOG_TAG, "EndLog: the log is not exists");
		}
	}
	
	public static void	AddInt(int nValue,long ulLogID)
	{
		TLogInfo logInfo = mapLogInfo.get(ulLogID);
		if (logInfo != null) 
		{
			// Layout is tag 3, then the int in 4 bytes from offset 1. AddShort uses tag 2 in 3
			// bytes, and AddLong uses tag 4 in 9 bytes.
			byte[]	bLogData = new byte[5];
			bLogData[0] = 3;
			AJBufferStream.int2Byte(nValue, bLogData, 1);
			logInfo.SetLogData(bLogData);
		}
		else
		{
			Log.v(LOG_TAG, "AddInt: the log is not exists");
		}
	}
	
	public static void	AddShort(short byValue,long ulLogID)
	{
		TLogInfo logInfo = mapLogInfo.get(ulLogID);
		if (logInfo != null) 
		{
			byte[]	bLogData = new byte[3];
			bLogData[0] = 2;
			AJBufferStream.short2Byte(byValue, bLogData, 1);
			logInfo.SetLogData(bLogData);
		}
		else
		{
			Log.v(LOG_TAG, "AddShort: the log is not exists");
		}
	}
	
	public static void	AddLong(long lValue,long ulLogID)
	{
		TLogInfo logInfo = mapLogInfo.get(ulLogID);
		if (logInfo != null) 
		{
			byte[]	bLogData = new byte[9];
			bLogData[0] = 4;
			AJBufferStream.long2Byte(lValue, bLogData, 1);
			logInfo.SetLogData(bLogData);
		}
		else
		{
			Log.v(LOG_TAG, "AddLong: the log is not exists");
		}
	}
	
	/**
	 * 添加一个字符串值 
	 * @param aValue 要添加的值
	 * @param ulLogID 日志ID
	 */
	public static void	AddString(String aValue,long ulLogID)
	{
		TLogInfo logInfo = mapLogInfo.get(ulLogID);
		if (logInfo != null) 
		{
			if (aValue == null) {
				aValue = "";
			}
			
			// Layout is tag 9, then a 2-byte length, then the default-charset bytes; for example
			// "abc" gives a 6-byte array with length bytes 0 and 3. Only the low 16 bits of the
			// length are kept.
			byte[]	bLogData = new byte[aValue.getBytes().length + 3];
			bLogData[0] = 9;
			byte[] byteSize = AJBufferStream.int2Byte(aValue.getBytes().length);
			bLogData[1] = byteSize[2];
			bLogData[2] = byteSize[3];
			//取低位字节
			AJBufferStream.WriteBytesToBytes(aValue.getBytes(), 0, bLogData, 3, aValue.getBytes().length);
			logInfo.SetLogData(bLogData);
		}
		else
		{
			Log.v(LOG_TAG, "AddString: the log is not exists");
		}
	}
	
	public static void	AddChar(char[] aValue,long ulLogID)
	{	
		TLogInfo logInfo = mapLogInfo.get(ulLogID);
		if (logInfo != null) 
		{
			// Same encoding as AddString, with the char array turned into a String first.
			String sValue = String.valueOf(aValue);
			byte[]	bLogData = new byte[sValue.getBytes().length + 3];
			bLogData[0] = 9;
			byte[] byteSize = AJBufferStream.int2Byte(sValue.getBytes().length);
			bLogData[1] = byteSize[2];
			bLogData[2] = byteSize[3];
			//取低位字节
			AJBufferStream.WriteBytesToBytes(sValue.getBytes(), 0, bLogData, 3, sValue.getBytes().length);
			logInfo.SetLogData(bLogData);
		}
		else
		{
			Log.v(LOG_TAG, "AddChar: the log is not exists");
		}
	}
}
