/*
 * Writes one operational log record through AJLogService. StartLog opens a record and returns its
 * id, the uin and the view ordinal are added against that id, and EndLog closes it.
 */
package com.welvaRen.common;

import android.util.Log;

import com.welvaRen.AppleJuice;
import com.welvaRen.api.AJLogService;

/**
 * Records which SDK view the app opened, one log record per launch.
 */
public class AJOperationalLog {
	
	private static final String LOG_TAG = "AJOperationalLog";
	
	/**
	 * Level and type of a view record; a record is kept only while the level is below the
	 * configured logLevel.
	 */
	public static final int LOG_LEVEL = 1;
	public static final int LOG_TYPE = 2;
	
	/**
	 * The record holds the uin and the view, as the ordinal of AJLaunchRootViewOption.
	 */
	public static void RecordLog(AppleJuice.AJLaunchRootViewOption option)
	{
		AppleJuice appleJuice = AppleJuice.GetInstance();
		long logID = AJLogService.StartLog(LOG_LEVEL, appleJuice.m_gameID, LOG_TYPE);
		// A non-positive id means no record was opened, so nothing is added or ended.
		if (logID <= 0)
		{
			Log.v(LOG_TAG, "RecordLog: view record not kept");
			return;
		}
		AJLogService.AddLong(appleJuice.m_Uin, logID);
		// A null option is stored as -1.
		AJLogService.AddInt(option == null ? -1 : option.ordinal(), logID);
		AJLogService.EndLog(logID);
	}
}
