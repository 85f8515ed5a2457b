/*
 * Fetches a config package from the config server over a socket that runs on its own thread, and
 * reports the outcome to an IConfigCallBack. UpdateConfigFile opens the connection and sends one
 * request with a timeout. PackRecvData cuts replies into length-prefixed packets, which come back
 * through HandMessage and are read by HandleConfigRecv. Success, a short or failed reply, a socket
 * error or the timeout all notify the callback and close the connection, returning m_state to
 * NotConnect so that a later UpdateConfigFile can start again.
 */
package com.welvaRen.network;

import android.util.Log;

import com.welvaRen.AJConfig;
import com.welvaRen.AppleJuice;
import com.welvaRen.manager.config.IConfigCallBack;
import com.welvaRen.tools.AJMethodUtils;

import java.util.Vector;

public class AJConfigConnService implements AJSocketServiceDelegate
{

	/**
	 * Written at offset 2 of the request header by RequestConfigFile.
	 */
	public static short CMD_REQUEST_CONFIG = 0x2001;
	private static int MAX_TIME_OUT = 30;

	private AJSocketService m_socketService;

	private Thread m_configThread;

	private AJConfigConnState m_state = AJConfigConnState.NotConnect;

	private IConfigCallBack m_callBack;

	/**
	 * Id returned by AJMethodUtils.sPerformSelector for the pending CheckTimeout; set to -1 once
	 * that timeout has fired.
	 */
	private int m_iCallTimeoutMethodId;

	// open socket connection
	private void Open(String strHost, int iPort)
	{
		m_socketService = new AJSocketService();
		m_socketService.SetDelegate(this);
		m_socketService.SetMaxTimeOut(0);
		m_socketService.ConnectWithServer(strHost, iPort);
		m_configThread = new Thread(m_socketService);
		m_configThread.start();
		m_state = AJConfigConnState.Connecting;
	}

	private void Close()
	{
		if (m_state != AJConfigConnState.NotConnect)
		{
			m_socketService.SetExit();
			m_configThread = null;
			m_socketService = null;
			m_state = AJConfigConnState.NotConnect;
		}
	}

	/**
	 * update config file
	 */

	public void UpdateConfigFile()
	{
		// Calls made while a request is connecting or connected are ignored, so only one request
		// is in flight.
		if (m_state == AJConfigConnState.NotConnect)
		{
			Open(AJConfig.GetInstance().GetConfigHost(), AJConfig
					.GetInstance().GetConfigPort());
			RequestConfigFile();
		}
	}

	/**
	 * config file receive handler
	 */

	private void HandleConfigRecv(AJBufferStream stream)
	{
		// if header length bigger than 16
		stream.SetPosition(0);
		short sHeaderSize = stream.ReadShort();
		// A reply shorter than 17 bytes carries no config: it is reported as a failure.
		if (sHeaderSize < 17)
		{
			if (m_callBack != null)
			{
				m_callBack.GetConfigFailed();
			}
			Close();
			return;
		}
		// Reply layout read here: length at 0, result code at 8, config size at 16; the callback
		// receives the stream just past the size field.
		stream.SetPosition(8);
		int iRet = stream.ReadInt();
		// get config size
		stream.SetPosition(16);
		short sConfigSize = stream.ReadShort();
		if (m_callBack != null)
		{
			// A nonzero result, or a size of zero or less, counts as a failure.
			if (iRet == 0 && sConfigSize > 0)
			{
				m_callBack.GetConfigSuccess(stream);
			}
			else
			{
				m_callBack.GetConfigFailed();
			}
		}
		// close connection
		Close();
	}

	@Override
	public void HandMessage(Vector<AJBufferStream> message)
	{
		if (message.size() > 0)
		{
			/**
			 * The config package received
			 */
			m_state = AJConfigConnState.Connected;
			// The timer is cancelled before handling so CheckTimeout cannot report a failure after
			// the reply has been handled.
			CancelSendTimer();
			AJBufferStream stream = message.get(0);

			HandleConfigRecv(stream);
			// Only the first packet is used; any others received with it are dropped.
			message.removeAllElements();

		}
	}

	@Override
	public int PackRecvData(int iLenth, AJBufferStream pData,
			AJSocketDelegate delegate)
	{
		// Each packet starts with its own short length. Example: 50 bytes with a first length of
		// 30 hand on 30 bytes; if the next length reads 40, only 20 remain, so 20 is returned for
		// a later read.
		while (iLenth > 1)
		{
			// The length is peeked at the cursor, where the next packet starts.
			int iPosition = pData.m_position;
			short len = pData.ReadShort();
			pData.SetPosition(iPosition);

			// A zero or negative length cannot move the loop forward, so scanning stops there.
			if (len <= 0)
			{
				break;
			}

			if (iLenth >= len)
			{
				AJBufferStream recvbuf = new AJBufferStream();
				recvbuf.WriteBytesFrom(pData, 0, len);
				m_socketService.RecvProtocol(recvbuf);
				iLenth -= len;
			}
			else
			{
				break;
			}
		}
		return iLenth;
	}

	@Override
	public void HandleSocketError(int iError)
	{
		Log.v("AJConfigConnService", "HandleSocketError: errorCode = " + iError);
		CancelSendTimer();
		if (m_callBack != null)
		{
			m_callBack.GetConfigFailed();
		}
		Close();
	}

	/**
	 * send request to server
	 */
	private void RequestConfigFile()
	{
		// The 30-byte request header holds length, command, game id, sequence 1 and the value 2 as
		// sLocal, then the version bytes from offset 14, so the version must fit in 16 bytes.
		short sHeaderLength = 30;
		short sCmdId = CMD_REQUEST_CONFIG;
		int iGameId = (int) AppleJuice.GetInstance().m_gameID;
		int iSequenceId = 1;
		short sLocal = 2;
		String strGameVersion = AJConfig.GetInstance().GetVersion();
		byte[] strBuf = new byte[sHeaderLength];
		AJBufferStream.short2Byte(sHeaderLength, strBuf, 0);
		AJBufferStream.short2Byte(sCmdId, strBuf, 2);
		AJBufferStream.int2Byte(iGameId, strBuf, 4);
		AJBufferStream.int2Byte(iSequenceId, strBuf, 8);
		AJBufferStream.short2Byte(sLocal, strBuf, 12);
		AJBufferStream.WriteBytesToBytes(strGameVersion.getBytes(), 0, strBuf, 14,
				strGameVersion.getBytes().length);
		m_socketService.SendProtocol(strBuf);
		strBuf = null;
		StartSendTimer();
	}

	private void StartSendTimer()
	{
		m_iCallTimeoutMethodId = AJMethodUtils.sPerformSelector(this,
				"CheckTimeout", MAX_TIME_OUT);
	}

	private void CancelSendTimer()
	{
		// Skips the cancel when no timer was started, or when CheckTimeout has already run and set
		// the id to -1.
		if (m_iCallTimeoutMethodId > 0)
		{
			AJMethodUtils.sCancelPerformSelector(m_iCallTimeoutMethodId);
		}
	}

	/**
	 * Called by name through AJMethodUtils.sPerformSelector, which is why the unused warning is
	 * suppressed.
	 */
	@SuppressWarnings("unused")
	private void CheckTimeout()
	{
		m_iCallTimeoutMethodId = -1;
		if (m_callBack != null)
		{
			m_callBack.GetConfigFailed();
		}
		Close();

	}

	/**
	 * set call backs
	 * 
	 * @param cb
	 */
	public void SetCallBack(IConfigCallBack cb)
	{
		m_callBack = cb;
	}

	// get config status
	private enum AJConfigConnState
	{
		NotConnect,
		Connecting,
		Connected
	}

}
