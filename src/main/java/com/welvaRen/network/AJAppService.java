/*
 * Sends request packets to the more-app server over a socket and matches each reply to the
 * callback stored under its sequence ID. SendCrsMsg opens the connection if needed, writes a fresh
 * ID into the header, stores the callback, schedules a timeout check and sends. Incoming bytes
 * pass through PackRecvData, which splits them into whole packets, and HandMessage, which unpacks
 * each one and dispatches it by name to HandleResponse. That method answers and removes the
 * request and closes the connection when the map is empty. Timeouts answer one request; socket
 * errors answer all pending requests with an error and close the connection.
 */
package com.welvaRen.network;

import com.welvaRen.AJDynamicConfig;
import com.welvaRen.AppleJuice;
import com.welvaRen.network.protocol.TCSMoreAppGetVerReq;
import com.welvaRen.network.protocol.TCSMoreAppPkg;
import com.welvaRen.network.protocol.TCSMoreAppPkgBody;
import com.welvaRen.network.protocol.TCSMoreAppPkgHead;
import com.welvaRen.tools.AJMethodUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Singleton whose connection state and pending-request map are shared by the send, receive and
 * timer paths.
 */
public class AJAppService implements AJSocketServiceDelegate {
	private static AJAppService sInstance = null;
	/**
	 * Delay passed to AJMethodUtils.sPerformSelector when scheduling each timeout check.
	 */
	private static final int MAX_TIME_OUT = 30;
	/**
	 * Counter shared by all requests of this class: 0, 1, 2 and onward, kept across reconnects.
	 */
	private static int sSequenceID = 0;

	private AJSocketService m_socketService;
	private boolean m_isOpen;
	private Thread m_socketThread;
	public TCSMoreAppPkg tCSMoreAppPkg;
	/**
	 * Holds only the latest callback; reply routing uses m_requestsMap.
	 */
	private IRequestCallBack cb;

	/**
	 * Default address; Open overwrites both from AJDynamicConfig before connecting.
	 */
	private String appUrl = "203.0.113.10";
	private int appPort = 8003;

	/**
	 * Long keys: int IDs are cast to long before lookup, since an Integer key would not match.
	 */
	private HashMap<Long, IRequestCallBack> m_requestsMap = new HashMap<Long, IRequestCallBack>();
	private int m_callTimeoutMehodID = -1; // 超时定时器的ID

	public static AJAppService GetInstance() {
		if (sInstance == null) {
			sInstance = new AJAppService();
		}

		return sInstance;
	}

	// 打开服务
	public void Open() {
		// Fetched on each Open, so a changed config applies from the next connection.
		appUrl = AJDynamicConfig.GetInstance().getMoreAppHost();
		appPort = AJDynamicConfig.GetInstance().getMoreAppPort();

		m_socketService = new AJSocketService();
		m_socketService.SetDelegate(this);
		m_socketService.ConnectWithServer(appUrl, appPort);
		m_socketThread = new Thread(m_socketService);
		m_socketThread.start();

		m_isOpen = true;
	}
	
	public void sendAppVerion(int cmdId, TCSMoreAppGetVerReq _tvq,TCSMoreAppPkgHead thead){
		
	}

	// 将协议结构的数据变成TPDU结构
	public TCSMoreAppPkg packageData(int wVersion, int cmdId, byte[] body) {

		// Stores version, command and body; body must be non-null since its length fills
		// dwCurSize. dwSeqID is set later by SendCrsMsg.
		tCSMoreAppPkg = new TCSMoreAppPkg();
		tCSMoreAppPkg.stHeader = new TCSMoreAppPkgHead();
		tCSMoreAppPkg.stBody = new TCSMoreAppPkgBody();

		tCSMoreAppPkg.stHeader.wVersion = wVersion;
		tCSMoreAppPkg.stHeader.iCmdID = cmdId;
		tCSMoreAppPkg.stBody.szData = body;
		tCSMoreAppPkg.stBody.dwCurSize = tCSMoreAppPkg.stBody.szData.length;
		return tCSMoreAppPkg;
	}

	// 发送CRS消息
	public void SendCrsMsg(TCSMoreAppPkg _tCSMoreAppPkg, IRequestCallBack _cb) {
		// 如果没有打开，则需要打开
		if (!m_isOpen) {
			this.Open();
		}

		// 添加请求参数
		int uRequestID = sSequenceID++;
		TCSMoreAppPkg tCSMoreAppPkg = _tCSMoreAppPkg;
		// Written before Pack so the server echoes it; HandleTpduCmdNone takes dwSeqID from the
		// reply to find the callback.
		tCSMoreAppPkg.stHeader.dwSeqID = uRequestID;
		byte[] buffer = tCSMoreAppPkg.Pack();

		this.cb = _cb;
		// 记录请求的管理回调对象和定时器
		AddRequestActionMap(uRequestID, this.cb);
		// Scheduled even if m_socketService is null and nothing goes out, so the caller still
		// receives a timeout result.
		AddTimeoutTimer(uRequestID);

		// 发送协议
		if (m_socketService != null) {
			m_socketService.SendProtocol(buffer);
		}
	}

	// 记录请求的管理回调对象
	private void AddRequestActionMap(long requestID, IRequestCallBack cb) {
		m_requestsMap.put(requestID, cb);
	}

	// 添加请求的超时定时器
	private void AddTimeoutTimer(int requestID) {
		// The method is found by the string "OnCheckTimer", so its name and Integer parameter must
		// stay as they are.
		AJMethodUtils.sPerformSelector(this, "OnCheckTimer", requestID,
				MAX_TIME_OUT);
	}

	// 关闭服务
	public void Close() {
		// After SetExit the references are cleared and m_isOpen reset, so a later SendCrsMsg
		// builds a new connection.
		if (m_isOpen) {
			m_socketService.SetExit();
			m_socketThread = null;
			m_socketService = null;
			m_isOpen = false;
		}
	}

	// 将收到的数据进行解析，并回调结果
	@Override
	public void HandMessage(Vector<AJBufferStream> recvQueue) {
		// 解析消息
		while (recvQueue.size() > 0) {
			// Queue order is kept: the first packet is handled before it is removed.
			AJBufferStream msgStream = recvQueue.get(0);
			this.HandleTpduCmdNone(msgStream);
			recvQueue.remove(0);
		}
	}

	// 将字节流转为协议对象，并回调
	@Override
	public int PackRecvData(int recvLen, AJBufferStream recvBuf,
			AJSocketDelegate delegate) {

		// Loops cutting one complete packet per pass; when the buffered count is below one
		// packet's length it returns that count so the bytes wait for more data.
		while (true) {
		// 记录初始位置
		int postion = recvBuf.m_position;
		// Reads each packet's own header ahead and restores the position; bytes are consumed only
		// by the framing code below.
		byte[] temp = new byte[recvLen];

		// 读取数据
		recvBuf.ReadBytes(temp, 0, recvLen);

		// 恢复原位置
		recvBuf.SetPosition(postion);

		TCSMoreAppPkgHead stHeader = new TCSMoreAppPkgHead();
		stHeader.UnPack(temp);

		int wHeadlen = stHeader.wHeadlen;
		int wBodylen = stHeader.wBodylen;
		// Packet length is head plus body. For example, 20 + 100 with 250 bytes buffered passes
		// one 120-byte block and then reads the next header.
		int uTPDUBaseLen = wHeadlen + wBodylen;

			// 如果剩余长度不够实体TPDU的长度，返回剩余长度
			if (recvLen < uTPDUBaseLen)
				return recvLen;

			// 如果收到的字节流中不含有TPDU头或不完整，返回剩余长度
			if (recvLen < uTPDUBaseLen || uTPDUBaseLen <= 0) {

				// Stops on a total length of 0 or less, which would otherwise leave recvLen
				// unchanged and loop forever.
				return recvLen;
			}

			// 拿到一整块TPDU数据
			AJBufferStream msg = new AJBufferStream();
			msg.WriteBytesFrom(recvBuf, 0, uTPDUBaseLen);
			m_socketService.RecvProtocol(msg);
			recvLen -= uTPDUBaseLen;

		}
	}

	// 将收到的数据进行解析，并回调结果
	private void HandleTpduCmdNone(AJBufferStream msgStream) {
		// Reads the full stream from position 0; the requestID stored below is cast to Long by
		// HandleResponse.
		int numBytes = msgStream.m_length;

		byte[] buffer = new byte[numBytes];

		msgStream.m_position = 0;
		msgStream.ReadBytes(buffer, 0, numBytes);

		TCSMoreAppPkg tCSMoreAppPkg = new TCSMoreAppPkg();
		tCSMoreAppPkg.UnPack(buffer);

		HashMap<String, Object> pkgDictionary = new HashMap<String, Object>();
		pkgDictionary.put("data", tCSMoreAppPkg);
		pkgDictionary.put("requestID",
				tCSMoreAppPkg.stHeader.dwSeqID);

		// 处理结果
		AJMethodUtils.performSelector(this, "HandleResponse", pkgDictionary);
	}

	// 错误处理
	public void ErrorHandle(int iErrorCode) {
		this.ErrorHandle(iErrorCode, false);
	}

	// 错误处理
	public void ErrorHandle(int iErrorCode, boolean onlyRemoveCacheRequest) {
		// 取消定时器
		this.CancelSendTimer();

		// 回调请求的失败结果，然后关闭连接
		if (!onlyRemoveCacheRequest) {
			AJMethodUtils.performSelector(this, "RemoveAllRequests",
					iErrorCode);
		} else {
			AJMethodUtils.performSelector(this, "RemoveAllCacheRequests",
					iErrorCode);
		}
		this.Close();
	}

	// 清理请求，并回失败结果
	private void RemoveAllRequests(Integer errorCode) {
		if (AppleJuice.GetInstance().GetLoginState() != AppleJuice.AJLoginState.AJLoginStateConnected) {
		}

		// 回失败请求
		HashMap<String, Object> userInfo = new HashMap<String, Object>();

		// A single userInfo map is reused for all callbacks, its entries replaced per request.
		Set<Long> keySet = m_requestsMap.keySet();
		for (Iterator<Long> it = keySet.iterator(); it.hasNext();) {
			long key = it.next().longValue();
			final IRequestCallBack cb = m_requestsMap.get(key);

			if (cb != null) {
				userInfo.put("requestID", key);
				userInfo.put("errorNo", errorCode);
				cb.RequestFinished(userInfo);
			}
		}
		// Each callback is answered once: their timeout timers find no entry later.
		m_requestsMap.clear();
	}

	// 计时器
	private void OnCheckTimer(Integer requestID) {
		// Counter IDs are never negative; a negative ID fails all pending requests and closes
		// instead of checking one.
		if (requestID >= 0) {
			this.CheckTimeout(requestID);
		} else {
			this.ErrorHandle(AJErrorNo.AJ_ERROR_TIMEOUT);
		}
	}

	// 超时处理
	private void CheckTimeout(int requestID) {
		// An entry already removed by a reply or error means the request was answered, so nothing
		// happens.
		if (m_requestsMap.containsKey((long) requestID)) {
			final IRequestCallBack cb = m_requestsMap.get((long) requestID);
			if (cb != null) {
				HashMap<String, Object> pkgDictionary = new HashMap<String, Object>();
				pkgDictionary.put("errorNo",
						AJErrorNo.AJ_ERROR_TIMEOUT);
				pkgDictionary.put("requestID", requestID);

				if (cb != null) {
					cb.RequestFinished(pkgDictionary);
				}
			}
			removeRequest(requestID);
		}
	}

	// 停止定时器
	private void CancelSendTimer() {
		if (m_callTimeoutMehodID != -1) {
			AJMethodUtils.sCancelPerformSelector(m_callTimeoutMehodID);
			m_callTimeoutMehodID = -1;
		}
	}

	// ////////////////////////////////////////////
	// ////////////AJSocketServiceDelegate////////////////

	@Override
	public void HandleSocketError(int errorCode) {
		// The socket error code is OR'ed into AJ_ERROR_SOCKET.
		this.ErrorHandle(AJErrorNo.AJ_ERROR_SOCKET | errorCode);
	}

	// ////////////////////////////////////////////
	// ////////////AJSocketServiceDelegate////////////////
	// ////////////////////////////////////////////

	// 处理响应
	private void HandleResponse(HashMap<String, Object> pkgDictionary) {
		long requestID = (Long) pkgDictionary.get("requestID");

		// Replies for IDs no longer pending, such as after a timeout, are ignored.
		if (m_requestsMap.containsKey(requestID)) {
			// 根据请求ID找到处理回调，并处理
			final IRequestCallBack cb = m_requestsMap.get(requestID);
			if (cb != null) {
				cb.RequestFinished(pkgDictionary);
			}
			// 删除对应请求ID的请求的处理回调
			removeRequest(requestID);
		}

		// 如果所有请求处理完毕，则关闭连接
		if (m_requestsMap.isEmpty()) {
			this.Close();
		}
	}

	public void removeRequest(long requestID) {
		if (m_requestsMap.containsKey(requestID)) {
			m_requestsMap.remove(requestID);
		}
	}

}
