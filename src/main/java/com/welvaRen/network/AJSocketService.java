/*
 * Runs a socket client that polls on its own thread. ConnectWithServer stores the address and
 * creates an unconnected socket, and run then connects and loops every 50 ms until SetExit is
 * called. SendProtocol callers queue outgoing messages. Each pass moves that queue into a send
 * buffer, writes at most 4096 bytes, reads any available bytes into a receive buffer, and hands
 * that buffer to the delegate's PackRecvData, which gets this service as its AJSocketDelegate so
 * it can add streams through RecvProtocol. SetDelegate and ConnectWithServer must come before run,
 * because run uses both with no null check.
 */
package com.welvaRen.network;

import android.util.Log;

import com.welvaRen.common.AJBasicInfo;
import com.welvaRen.tools.AJTools;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Vector;

public class AJSocketService implements AJSocketDelegate, Runnable
{
	private static final int SOCKET_BUFFER_SIZE = 4096;
	private static final int  MAX_TIME_OUT = 20000;
	private String m_logType = "";
	private Socket m_socket;
	/**
	 * Additions and the drain in run both synchronize on the vector itself, so SendProtocol calls
	 * and the loop take turns.
	 */
	private Vector<AJBufferStream> m_sendQuene = new Vector<AJBufferStream>();
	private Vector<AJBufferStream> m_recvQueue = new Vector<AJBufferStream>();
	private AJBufferStream m_sendBuffer = new AJBufferStream();
	private AJBufferStream m_recvBuffer = new AJBufferStream();
	private AJSocketServiceDelegate m_delegate = null;
	private volatile boolean m_exit = false;
	/**
	 * Running byte count passed to PackRecvData. Each read adds to it, and the delegate's return
	 * value then replaces it.
	 */
	private int m_receiveLength = 0;
	private String m_host = "";
	private int m_port = 0;
	private int m_maxTimeOut;
	public AJSocketService()
	{
		m_delegate = null;
		m_maxTimeOut = MAX_TIME_OUT;
	}
	public void SetDelegate(AJSocketServiceDelegate delegate)
	{
		m_delegate = delegate;
	}
	public void ConnectWithServer(String host, int port)
	{
		m_host = host;
		m_port = port;
		m_socket = new Socket();
	}
	public void SendProtocol(byte[] buffer)
	{
		AJBufferStream sendMsg = new AJBufferStream();
		sendMsg.WriteBytes(buffer, 0);
		SendProtocol(sendMsg);
	}
	public void SendProtocol(AJBufferStream message)
	{
		synchronized(m_sendQuene)
		{
			m_sendQuene.add(message);
		}
	}

	@Override
	public void run() 
	{
		boolean bError = false;
		// With log type "Mconn" or "Tconn", the resolved IP is recorded before connecting, so
		// SetLogType must be called before run.
		InetSocketAddress addr = new InetSocketAddress(m_host, m_port);
		//Record the server ip and time the connection
		try {
			if (m_logType.equals("Mconn")) {
				if (addr.getAddress() != null) {
					AJBasicInfo.GetInstance().SetMconnIp(
							addr.getAddress().getHostAddress());
				}
			} else if (m_logType.equals("Tconn")) {
				if (addr.getAddress() != null) {
					AJBasicInfo.GetInstance().SetTconnIp(
							addr.getAddress().getHostAddress());
				}
			}
			AJBasicInfo.GetInstance().StartTiming(m_logType);
			// Blocks for up to m_maxTimeOut ms. A timeout reports code 3 and other I/O errors
			// report code 2, and the loop below is entered in both cases.
			m_socket.connect(addr, m_maxTimeOut);
			
			AJBasicInfo.GetInstance().EndTiming(m_logType);
		} catch (SocketTimeoutException e) {
			m_delegate.HandleSocketError(3);
		} catch (IOException e) {
			m_delegate.HandleSocketError(2);
		}
		while(!m_exit)
		{
			try 
			{
				Thread.sleep(50);
			} 
			catch (InterruptedException e) {}
			bError = false;
			
			// Checked on every pass. While offline, code 2 is reported again every 50 ms and
			// nothing is sent or read.
			if(!AJTools.IsNetworkAvailable())
			{
				m_delegate.HandleSocketError(2);
				bError = true;
			}
			if(!bError)//network available
			{
				if(m_sendQuene.size() > 0)
				{
					synchronized(m_sendQuene)
					{
						for(int i = 0; i < m_sendQuene.size(); i++)
						{
							AJBufferStream data = m_sendQuene.get(i);
							data.SetPosition(0);
							// Writing at the buffer's end and then restoring the position keeps
							// unsent bytes ahead of the new message, so messages go out in queue
							// order.
							int curPosition = m_sendBuffer.m_position;
							m_sendBuffer.SetPosition(m_sendBuffer.m_length);
							m_sendBuffer.WriteBytesFrom(data, 0, data.m_length);
							m_sendBuffer.SetPosition(curPosition);
						}
						// Cleared inside the same lock, so a message added during the copy cannot
						// be lost.
						m_sendQuene.removeAllElements();
					}
				}
				bError = ProcessSend();
				if(!bError)
				{
					int availableBytes = 0;
					try 
					{
						// available() is used so the read below never waits for data. When it is
						// 0, the read is skipped but HandMessage is still called.
						availableBytes = m_socket.getInputStream().available();
					} 
					catch (IOException e) 
					{
						bError = true;
						m_delegate.HandleSocketError(5);
					}
					if(!bError)
					{
						if(availableBytes > 0)// get receive data
						{
							byte[] recvBuf = new byte[availableBytes];
							int readBytes = 0;
							try {
								readBytes = m_socket.getInputStream().read(recvBuf);
							} catch (IOException e) {
								bError = true;
								m_delegate.HandleSocketError(5);
							}
							if(readBytes > 0 && !bError)
							{
								m_receiveLength += readBytes;
								// Same append-and-restore as the send side: new bytes go after any
								// that PackRecvData has not consumed yet.
								int curPosition = m_recvBuffer.m_position;
								m_recvBuffer.SetPosition(m_recvBuffer.m_length);
								m_recvBuffer.WriteBytes(recvBuf, 0, readBytes);
								m_recvBuffer.SetPosition(curPosition);
								m_receiveLength = m_delegate.PackRecvData(m_receiveLength, m_recvBuffer, this);
							}
						}
						if(!bError)
							m_delegate.HandMessage(m_recvQueue);
					}
				}
			}
		}
		// The socket is closed only after the loop ends, so a pass already running still finishes
		// with an open socket.
		try {m_socket.close();} 
		catch (IOException e) 
		{
			Log.w("AJSocketService", "Failed to close Socket:" + e.toString());
		}
		Log.i("AJSocketService", Thread.currentThread().toString() + "Has success to exit");
	}
	private boolean ProcessSend()
	{
		boolean bError = false;
		int bytesToSend = 0;
		// Sends at most SOCKET_BUFFER_SIZE bytes per pass. For example, 10000 pending bytes go out
		// as 4096, 4096 and 1808 over three passes.
		if(m_sendBuffer.AvailableBytes() < SOCKET_BUFFER_SIZE)
			bytesToSend = m_sendBuffer.AvailableBytes();
		else 
			bytesToSend = SOCKET_BUFFER_SIZE;
		
		if(bytesToSend == 0)
			return bError;
		
		byte[] sendBuf = new byte[SOCKET_BUFFER_SIZE];
		m_sendBuffer.ReadBytes(sendBuf, 0, bytesToSend);	
		try 
		{
			m_socket.getOutputStream().write(sendBuf, 0, bytesToSend);
			// UselessClean runs only after a successful write. A failed write reports code 4
			// instead.
			m_sendBuffer.UselessClean();
		} 
		catch (IOException e) 
		{
			bError = true;
			m_delegate.HandleSocketError(4);
		}
		return bError;
	}
	@Override
	public void RecvProtocol(AJBufferStream stream)
	{
		m_recvQueue.add(stream);
	}
	/**
	 * m_exit is volatile, so the loop sees the change at its next check. SetStart must clear it
	 * before run, or run connects and closes at once.
	 */
	public void SetExit()
	{
		m_exit = true;
	}
	public void SetStart()
	{
		m_exit = false;
	}
	/**
	 * Takes seconds. 0 restores the 20000 ms default, and 15 becomes 15000 ms.
	 */
	public void SetMaxTimeOut(int maxTimeOut) {
		if (maxTimeOut == 0)
			m_maxTimeOut = MAX_TIME_OUT;
		else
			m_maxTimeOut = maxTimeOut*1000;
	}
	public void SetLogType(String logType){m_logType = logType;}
}
