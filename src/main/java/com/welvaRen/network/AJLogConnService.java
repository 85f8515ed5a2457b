/*
 * Uploads log records stored in AJLogSqlite to a log server at a fixed interval. StartService runs
 * a Timer whose task posts a message to m_handler, which calls ReportLog on the handler's thread.
 * ReportLog opens a socket connection, sends every stored log and starts a timeout for each one.
 * PackRecvData splits replies into 12-byte packets that HandMessage reads; it deletes the logs the
 * server accepted and closes the connection once no sends are pending. A timeout or socket error
 * closes the connection and leaves unanswered logs in the database for the next round.
 */
package com.welvaRen.network;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welvaRen.AJDynamicConfig;
import com.welvaRen.db.AJLogSqlite;
import com.welvaRen.network.protocol.TLogInfo;
import com.welvaRen.tools.AJMethodUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class AJLogConnService implements AJSocketServiceDelegate
{

	private static AJLogConnService m_instance;

	/**
	 * Logs sent on the open connection and not yet answered, keyed by log id; emptied by Close.
	 */
	private HashMap<Long, TLogInfo> m_mapReport = new HashMap<Long, TLogInfo>();

	// send timeout check
	private static final int MAX_TIME_OUT = 30;

	/**
	 * Maps each log id to its timer id from AJMethodUtils.sPerformSelector; entries stay until the
	 * next ReportLog cancels and clears them.
	 */
	private HashMap<Long, Integer> m_mapCheckTimeout = new HashMap<Long, Integer>();

	// current log count
	private int m_logCount = 0;

	/**
	 * A Handler built with no looper argument binds to the looper of the thread that creates it,
	 * so ReportLog runs there rather than on the Timer thread.
	 */
	private final Handler m_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.arg1 == 1)
			{
				ReportLog();
			}
		}
	};
	private Timer m_timer;
	private AJSocketService m_socketService;
	private Thread m_logConnThread;

	private boolean m_isOpen = false;

	/**
	 * Read once when the singleton is built; later config changes do not reach it.
	 */
	private int m_logFreq;

	private AJLogConnService()
	{
		m_logFreq = AJDynamicConfig.GetInstance().GetLogFreq();
	}

	// return singleton instance
	public static AJLogConnService GetInstance()
	{
		if (m_instance == null)
		{
			m_instance = new AJLogConnService();
		}

		return m_instance;
	}

	// check current log is valid
	public boolean CanEndLog()
	{

		// Example: with a frequency of 5, five AddLogCount calls make this false until ReportLog
		// resets the count.
		return (m_logCount < m_logFreq);
	}

	public void AddLogCount()
	{
		m_logCount++;
	}

	// open socket connection
	public void Open(String strHost, int iPort)
	{
		// Close clears the service, so a new one is normally built here; each call starts a fresh
		// socket thread.
		if (m_socketService == null)
		{
			m_socketService = new AJSocketService();
		}
		m_socketService.SetDelegate(this);
		m_socketService.ConnectWithServer(strHost, iPort);
		m_logConnThread = new Thread(m_socketService);
		m_logConnThread.start();
		m_isOpen = true;

	}

	// close connection
	public void Close()
	{

		if (m_isOpen)
		{
			m_socketService.SetExit();
			m_logConnThread = null;
			m_socketService = null;
			m_mapReport.clear();
			m_isOpen = false;
		}

	}

	@Override
	public void HandMessage(Vector<AJBufferStream> message)
	{
		while (message.size() > 0)
		{
			AJBufferStream msgStream = message.get(0);
			// Reply layout: log id as an int at offset 3, result code as an int at offset 7.
			msgStream.SetPosition(3);
			long lLogId = msgStream.ReadInt();
			CancelSendTimer(lLogId);
			msgStream.SetPosition(7);
			int iRet = msgStream.ReadInt();
			// A nonzero result leaves the log stored, so the next report sends it again; either
			// way the log is no longer pending.
			if (iRet == 0)
			{
				AJLogSqlite.GetInstance().DeleteLog(lLogId);
			}
			m_mapReport.remove(lLogId);
			Log.v("AJLogConnService", "HandMessage:LogId = " + lLogId);

			if (!message.isEmpty())
			{
				message.remove(0);
			}

		}
		// Closes only when every sent log has been answered.
		if (m_mapReport.isEmpty())
		{
			Close();
		}
	}

	@Override
	public int PackRecvData(int iLenth, AJBufferStream pData,
			AJSocketDelegate delegate)
	{
		// Replies handed on at an earlier read lie before the cursor: start after them.
		int iPostion = pData.m_position;
		int iRemain = iLenth;
		// split the received data into 12-byte responses
		while (iRemain >= 12)
		{
			AJBufferStream recvbuf = new AJBufferStream();
			pData.SetPosition(iPostion);
			pData.ReadBytesTo(recvbuf, 0, 12);
			m_socketService.RecvProtocol(recvbuf);
			iRemain -= 12;
			iPostion += 12;
		}
		return iRemain;

	}

	@Override
	public void HandleSocketError(int iError)
	{

		Log.v("AJLogConnService", "HandleSocketError: " + iError);
		Close();
	}

	// report log
	public void ReportLog()
	{
		// The count resets even when no report is sent.
		m_logCount = 0;
		Vector<TLogInfo> vectorLogInfo = AJLogSqlite.GetInstance().GetLog();
		if (vectorLogInfo == null || vectorLogInfo.isEmpty() || m_isOpen)
		{
			// No logs means no connection is opened; one still waiting for replies is not opened
			// again.
			return;
		}
		Open(AJDynamicConfig.GetInstance().GetLogHost(), AJDynamicConfig
				.GetInstance().GetLogPort());
		// Timers left by an earlier report that failed would otherwise close this connection.
		for (Integer iTimeoutId : m_mapCheckTimeout.values())
		{
			AJMethodUtils.sCancelPerformSelector(iTimeoutId);
		}
		m_mapCheckTimeout.clear();

		for (int i = 0; i < vectorLogInfo.size(); i++)
		{

			TLogInfo logInfo = vectorLogInfo.get(i);
			m_mapReport.put(logInfo.GetLogId(), logInfo);
			if (m_socketService != null)
			{
				m_socketService.SendProtocol(logInfo.Pack());
				StartSendTimer(logInfo.GetLogId());
			}
		}
	}

	private void StartSendTimer(Long logId)
	{
		// Each log gets its own timer; if any one expires, CheckTimeout ends the whole connection.
		int iTimeoutId = AJMethodUtils.sPerformSelector(this, "CheckTimeout",
				MAX_TIME_OUT);
		m_mapCheckTimeout.put(logId, iTimeoutId);
	}

	private void CancelSendTimer(Long logId)
	{
		if (m_mapCheckTimeout.containsKey(logId))
		{
			AJMethodUtils.sCancelPerformSelector(m_mapCheckTimeout.get(logId));
		}
	}

	/**
	 * Called by name through AJMethodUtils.sPerformSelector, which is why the unused warning is
	 * suppressed.
	 */
	@SuppressWarnings("unused")
	private void CheckTimeout()
	{
		Log.v("AJLogConnService", "CheckTimeout: time out");

		HandleSocketError(AJErrorNo.AJ_ERROR_TIMEOUT);
	}

	// start timer thread
	public void StartService()
	{

		/*
		 * schedule task, report period
		 */
		Log.i("AJLogConnService", "Start Log Service");
		if (m_timer == null)
		{
			m_timer = new Timer();
		}
		else
		{
			// The old Timer is cancelled so repeated calls do not stack reporting tasks.
			m_timer.cancel();
			m_timer = new Timer();
		}
		int iLogInterval = AJDynamicConfig.GetInstance().GetLogInterval();
		TimerTask timerTask = new TimerTask()
		{

			@Override
			public void run()
			{
				Message message = new Message();
				message.arg1 = 1;
				m_handler.sendMessage(message);

			}
		};

		// The first report runs at once, then one runs every interval in seconds, e.g. 60 gives
		// 60,000 ms; Timer rejects a period of zero or less with IllegalArgumentException.
		m_timer.scheduleAtFixedRate(timerTask, 0, iLogInterval * 1000);
	}

}
