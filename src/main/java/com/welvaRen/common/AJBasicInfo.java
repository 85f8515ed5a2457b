/*
 * Singleton accumulator for one sign-in's diagnostics. StartLog opens a record and clears earlier
 * values, and each StartTiming/EndTiming pair turns two wall-clock marks into a duration. The
 * setters keep the last IP and error for each connection, and EndLog flushes everything once.
 * Values set after EndLog are cleared by the next StartLog, so only what is reported between the
 * two calls reaches a record.
 */
package com.welvaRen.common;

import android.util.Log;

import com.welvaRen.AppleJuice;
import com.welvaRen.api.AJLogService;

import java.util.HashMap;

/**
 * Collects the timings, server IPs and error codes of one sign-in (auth through the area login)
 * and writes them as one log record through AJLogService when the sign-in ends. Socket threads
 * and the main thread both report here, so every method is synchronized.
 */
public class AJBasicInfo {
	
	private static final String LOG_TAG = "AJBasicInfo";
	
	/**
	 * Level and type of the sign-in record; a record is kept only while the level is below the
	 * configured logLevel.
	 */
	public static final int LOG_LEVEL = 0;
	public static final int LOG_TYPE = 1;
	
	/**
	 * Every timing key the SDK reports, in the order the record stores them.
	 */
	private static final String[] TIMING_KEYS = {
		"MconnTotalTime", "MconnAccountTime", "MconnEmailAccountTime", "MconnVerifyCodeTime", "Mconn",
		"Tconn", "TconnFirstTime", "TconnSecondTime", "TconnThirdTime", "TconnTotalTime"
	};
	
	private static AJBasicInfo s_instance = null;
	
	/**
	 * True only between StartLog and the first EndLog after it, which makes EndLog write at most
	 * once per record.
	 */
	private boolean m_isLogging = false;
	/**
	 * A start mark is removed when it is ended, so a key must be started again before a second
	 * EndTiming counts.
	 */
	private HashMap<String, Long> m_startTimes = new HashMap<String, Long>();
	private HashMap<String, Long> m_durations = new HashMap<String, Long>();
	private String m_mconnIp = "";
	private String m_tconnIp = "";
	private int m_mconnError = 0;
	private int m_tconnError = 0;
	
	public static synchronized AJBasicInfo GetInstance()
	{
		if (s_instance == null)
		{
			s_instance = new AJBasicInfo();
		}
		return s_instance;
	}
	
	/**
	 * Starts a new record; anything measured for an earlier, unfinished one is dropped.
	 */
	public synchronized void StartLog()
	{
		m_startTimes.clear();
		m_durations.clear();
		m_mconnIp = "";
		m_tconnIp = "";
		m_mconnError = 0;
		m_tconnError = 0;
		m_isLogging = true;
	}
	
	public synchronized void StartTiming(String key)
	{
		// Starting a key again replaces its mark, and the earlier start is lost.
		m_startTimes.put(key, Long.valueOf(System.currentTimeMillis()));
	}
	
	/**
	 * Keeps the milliseconds since StartTiming of the same key; a key never started is ignored.
	 */
	public synchronized void EndTiming(String key)
	{
		Long startTime = m_startTimes.remove(key);
		if (startTime != null)
		{
			// For example, a start at 1000 ms and an end at 1350 ms store 350.
			m_durations.put(key, Long.valueOf(System.currentTimeMillis() - startTime.longValue()));
		}
	}
	
	public synchronized void SetMconnIp(String ip)
	{
		m_mconnIp = ip;
	}
	
	public synchronized void SetTconnIp(String ip)
	{
		m_tconnIp = ip;
	}
	
	public synchronized void SetMconnError(int errorCode)
	{
		m_mconnError = errorCode;
	}
	
	public synchronized void SetTconnError(int errorCode)
	{
		m_tconnError = errorCode;
	}
	
	/**
	 * Writes the record started by StartLog: uin, auth and login server IPs, both error codes,
	 * then one int per timing key in TIMING_KEYS order (-1 when not measured). Without a started
	 * record nothing is written, so later errors of the same connection add no records.
	 */
	public synchronized void EndLog()
	{
		if (!m_isLogging)
		{
			return;
		}
		// Cleared before the log service is called, so the record is closed even when StartLog
		// fails below.
		m_isLogging = false;
		
		AppleJuice appleJuice = AppleJuice.GetInstance();
		long logID = AJLogService.StartLog(LOG_LEVEL, appleJuice.m_gameID, LOG_TYPE);
		// A non-positive id means the service keeps no record; the collected values are dropped,
		// not retried.
		if (logID <= 0)
		{
			Log.v(LOG_TAG, "EndLog: sign-in record not kept");
			return;
		}
		// The write order is the record layout: uin, two IP strings, two error ints, then ten
		// timing ints.
		AJLogService.AddLong(appleJuice.m_Uin, logID);
		AJLogService.AddString(m_mconnIp, logID);
		AJLogService.AddString(m_tconnIp, logID);
		AJLogService.AddInt(m_mconnError, logID);
		AJLogService.AddInt(m_tconnError, logID);
		for (int i = 0; i < TIMING_KEYS.length; ++i)
		{
			Long duration = m_durations.get(TIMING_KEYS[i]);
			AJLogService.AddInt(duration == null ? -1 : duration.intValue(), logID);
		}
		AJLogService.EndLog(logID);
	}
}
