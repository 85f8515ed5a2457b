/*
 * Keeps one connection to the login server, runs its handshake, and carries request/response
 * traffic over it. Open starts an AJSocketService thread and Login sends the first handshake
 * packet. HandMessage then routes each incoming frame by its command byte: SYN gets a reply
 * packet, CHGSKEY triggers the area-login request, IDENT marks the connection established, NONE
 * delivers a response to a pending request, and STOP leads to re-authentication or an error.
 * SendCrsMsg gives each request a sequence ID. It either caches the request until area login
 * succeeds, or registers a callback and a timeout timer and sends it. Replies, timeouts and errors
 * all answer callbacks through maps keyed by that ID, and ErrorHandle decides by error class
 * whether the connection closes and whether the login counts as failed.
 */
package com.welvaRen.network;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.welvaRen.AJConfig;
import com.welvaRen.AJDynamicConfig;
import com.welvaRen.AJLogin;
import com.welvaRen.AppleJuice;
import com.welvaRen.AppleJuice.AJAuthState;
import com.welvaRen.AppleJuice.AJLoginState;
import com.welvaRen.api.AJAuthService;
import com.welvaRen.common.AJBasicInfo;
import com.welvaRen.db.AJWithdrawBillInfo;
import com.welvaRen.db.AJWithdrawSqlite;
import com.welvaRen.manager.config.AJConfigManager;
import com.welvaRen.manager.config.AJConfigManager.AJConfigFollowState;
import com.welvaRen.network.protocol.TCrsSvcReqLoginArea;
import com.welvaRen.network.protocol.TCrsSvcResLoginArea;
import com.welvaRen.network.protocol.TIgamePlusGetProfileRes;
import com.welvaRen.network.protocol.TIgamePlusWithdrawComfirmRes;
import com.welvaRen.network.requests.AJFriendRequest;
import com.welvaRen.network.requests.AJWithdrawRequest;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJMethodUtils;
import com.welvaRen.tools.AJNetworkUtils;
import com.welvaRen.tools.AJTools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class AJTconndService implements AJSocketServiceDelegate {
	/**
	 * Each request takes the current value as its ID before the counter is incremented, so IDs
	 * start at 0 and are non-negative; OnCheckTimer relies on that to tell request timers from the
	 * handshake timer, which uses -1.
	 */
	private static int sSequenceID = 0;

	/**
	 * Static, so it is shared across instances; it is set by Open and cleared by Close, and Close
	 * does nothing while it is false.
	 */
	private static boolean m_isOpen = false;

	/**
	 * Compared with the third byte of each frame in HandMessage; a frame whose byte matches none
	 * of these is still removed from the queue but is not handled.
	 */
	static final  int TDPU_CMD_NONE = 0;
	static final  int TDPU_CMD_CHGSKEY = 1;
	static final  int TDPU_CMD_IDENT = 4;
	static final  int TDPU_CMD_STOP = 7;
	static final  int TDPU_CMD_SYN = 8;
	
	/**
	 * The value from AJLoginPackInterface.HandleTpduCmdStop that sends a STOP frame to
	 * HandleTGTExpire instead of the pack-error path.
	 */
	static final int TPDU_REASON_AUTH_FAIL = 8;
	
	/**
	 * Delay passed to sPerformSelector for both per-request timers and the handshake timer, in
	 * whatever unit that method uses.
	 */
	static final int MAX_TIME_OUT = 30;

	private enum AJTconndState    //tconn登陆状态
	{
	    AJTconndStateNotConnect,     //未连接服务器，没有登陆
	    AJTconndStateConnecting,     //已连接服务器的第一阶段，正在与服务器协商加密，获取秘钥
	    AJTconndStateReconnecting,   //正在重连服务器，由于某些原因
	    AJTconndStateConnected,      //已连接第二阶段，获取秘钥，可以正常发包。
	    AJTconndStateConnectLost     //连接断线。没有主动断开却掉线。
	};
	
	private AJTconndState m_state = AJTconndState.AJTconndStateNotConnect;               //当前状态

	/**
	 * Replaced by a new instance on every Open; every outgoing packet goes through its
	 * SendProtocol, and it calls back into this object as its delegate.
	 */
	private AJSocketService m_socketService; // 通信服务


	/**
	 * Holds requests already sent and still awaiting an answer; an ID present here means its
	 * callback has not yet been called. HandleResponse, CheckTimeout and removeRequest remove
	 * single entries, and RemoveAllRequests, LogOut and HandleLoginCancelled clear the whole map.
	 */
	private HashMap<Integer, IRequestCallBack> m_requestsMap = new HashMap<Integer, IRequestCallBack>();    //包含请求ID到回调的映射
	/**
	 * Holds requests made before area login finished; SendCacheMessages sends them in order after
	 * success, and RemoveAllCacheRequests fails them.
	 */
	private Vector<MessageCache> m_cacheRequestList = new Vector<MessageCache>();   //缓存请求列表
	/**
	 * Caller-supplied value for each request ID; it is copied into every result map under
	 * "extraData", whether the request succeeded, timed out or failed.
	 */
	private HashMap<Integer, Long> m_requestExtraDataMap = new HashMap<Integer, Long>();  //请求ID到额外数据的映射。
	
	/**
	 * Gates the loading view, error toasts and view switching during login; LoginPlatform clears
	 * it when there is no network, so that failure stays silent.
	 */
	private boolean m_showUI = false;
	/**
	 * When set, a successful area login starts AJLoginTipsActivity instead of launching the main
	 * view directly.
	 */
	private boolean m_showTips = false;
	
	/**
	 * Handle of the pending handshake timer returned by sPerformSelector; -1 means none is
	 * pending.
	 */
	private int m_callTimeoutMehodID = -1;

    /**
     * Runs the socket service; Close waits for it to finish unless Close is running on this same
     * thread, since a thread cannot wait for its own end.
     */
    private Thread m_tconndThread;
    
	private static AJTconndService sInstance = null;
	
	/**
	 * Set by HandleLoginCancelled and cleared by LoginPlatform; while it is set, HandleLoginArea
	 * and HanldeLoginFailed return early, so late replies after a cancel change no state.
	 */
	private boolean m_hasCancelled = false;
	
	/**
	 * Lazily creates the shared instance on first call, with no locking.
	 */
	public static AJTconndService GetInstance() {
		if (sInstance == null) {
			sInstance = new AJTconndService();
		}
		return sInstance;
	}
	
	public void SetState(AJTconndState state){
		m_state = state;
	}
	
	public boolean IsOpen() {
		return m_isOpen;
	}

	/**
	 * The delegate is set before connecting so socket callbacks reach this object; the thread
	 * starts only after ConnectWithServer and SetLogType, and m_isOpen is set last.
	 */
	public void Open(String host,int port) {
		m_socketService = new AJSocketService();
		m_socketService.SetDelegate(this);
		m_socketService.SetMaxTimeOut(0);
		m_socketService.ConnectWithServer(host, port);
		m_socketService.SetLogType("Tconn");
		m_tconndThread = new Thread(m_socketService);
		m_tconndThread.start();
		m_isOpen = true;
	}

	/**
	 * SetExit asks the socket loop to stop, then the caller polls every 1 ms until the thread has
	 * ended, so the login state is reset only after the old socket can no longer call back.
	 */
	public void Close() {
		if (m_isOpen) {
			
			m_socketService.SetExit();
			if (Thread.currentThread() != m_tconndThread) {
				while (m_tconndThread.isAlive()) {
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			AppleJuice.GetInstance().SetLoginState(AJLoginState.AJLoginStateNone);
			SetState(AJTconndState.AJTconndStateNotConnect);
			m_isOpen = false;
		}
	}

	@Override
	public void HandMessage(Vector<AJBufferStream> recvQueue) {
		while (recvQueue.size() > 0) {
			AJBufferStream msgStream = recvQueue.get(0);
			
			// 第三个字节为命令号
			msgStream.SetPosition(0);
			msgStream.ReadByte();
			msgStream.ReadByte();
			int cmd = msgStream.ReadByte();
			msgStream.SetPosition(0);
			switch (cmd) {
			case TDPU_CMD_NONE:
				HandleTpduCmdNone(msgStream);
				break;
			case TDPU_CMD_CHGSKEY:
				HandleTpduCmdChgSKey(msgStream);
				break;
			case TDPU_CMD_IDENT:
				AJBasicInfo.GetInstance().EndTiming("TconnSecondTime");
				HandleTpduCmdIdent(msgStream);
				break;
			case TDPU_CMD_STOP:
				HandleTpduCmdStop(msgStream);
				break;
			case TDPU_CMD_SYN:
				AJBasicInfo.GetInstance().EndTiming("TconnFirstTime");
				HandleTdpuCmdSyn(msgStream);
				break;
			}

			recvQueue.remove(0);
		}
	}
	
	@Override
	public int PackRecvData(int recvLen, AJBufferStream recvBuf,
	AJSocketDelegate delegate) {

		int uTPDUBaseLen = 12;
		while (recvLen >= uTPDUBaseLen) {
			byte szTPDUBase[] = new byte[12];
			int  iPkg = 0;
			if (recvLen >= uTPDUBaseLen) {
			int curPosition = recvBuf.m_position;

	        recvBuf.ReadBytes(szTPDUBase, 0, uTPDUBaseLen - 8);

	        int iHead = recvBuf.ReadInt();
	        int iBody = recvBuf.ReadInt();
			iPkg = iHead + iBody;
			// Rewinds so the header is only peeked; the message copy below starts from the frame's
			// first byte.
			recvBuf.SetPosition(curPosition);
			}

				// A partial frame, or a size of 0 or less, stops the loop; without the iPkg > 0
				// check a zero size would subtract nothing and loop forever.
				if (recvLen >= iPkg && iPkg > 0) {
					AJBufferStream message = new AJBufferStream();
					message.WriteBytesFrom(recvBuf, 0, iPkg);
					delegate.RecvProtocol(message);
				} else
					break; // 半包
				recvLen -= iPkg;
			}
			
		return recvLen;
	}

	@Override
	public void HandleSocketError(int errorCode) {
		Log.w("AJTconndService", "HandleSocketError:" + Integer.toString(errorCode));	
		// When a config refresh is due and has not yet happened, a socket error refreshes the
		// config instead of taking the normal error path.
		if (AJConfigManager.IsNeedUpdateConfig()
				&& !AJConfigManager.GetInstance().IsUpdated()) {
			CancelSendTimer();
			// Close resets the login state; a login in progress goes on through the config update,
			// so its failure still reaches HanldeLoginFailed.
			boolean isConnecting = AppleJuice.GetInstance().GetLoginState() == AJLoginState.AJLoginStateConnecting;
			AJTconndService.GetInstance().Close();
			if (isConnecting)
				AppleJuice.GetInstance().SetLoginState(AJLoginState.AJLoginStateConnecting);
			AJConfigManager.GetInstance().UpdateConfig(AJConfigFollowState.Login);
		} else {
			// Socket errors are tagged with AJ_ERROR_SOCKET, an error class that ErrorHandle
			// closes the connection for.
			ErrorHandle(AJErrorNo.AJ_ERROR_SOCKET | errorCode);
		}
	}
	
	/**
	 * Entry point for a login. It starts total timing and clears the cancel flag. With no network
	 * it fails at once; otherwise it stores the UI flags, opens the socket and sends the first
	 * packet. Open must come first because Login sends through m_socketService.
	 */
	public void LoginPlatform(String host,int port,boolean showUI, boolean showTips)
	{
		AJBasicInfo.GetInstance().StartTiming("TconnTotalTime");
		m_hasCancelled = false;
		if (!AJTools.IsNetworkAvailable()) {
			m_showUI = false;
			// Socket error 2 (no network) also closes the connection; with m_showUI cleared, no
			// toast is shown.
			ErrorHandle(AJErrorNo.AJ_ERROR_SOCKET | 2);
		} else {
			m_showTips = showTips;
			m_showUI = showUI;
			if (showUI){
				AppleJuice.GetInstance().ShowLoadingWaitView();
			}
			Open(host, port);
			Login();
		}
	}

    /**
     * The state becomes Connecting before anything is sent; ErrorHandle checks that state to treat
     * a later error as a failed login. The handshake timer started after the send raises
     * AJ_ERROR_TIMEOUT unless a SYN, CHGSKEY or IDENT handler cancels it first.
     */
    public void Login()
    {
    	AppleJuice.GetInstance().SetLoginState(AJLoginState.AJLoginStateConnecting);
    	byte[] buffer = AJLoginPackInterface.LoginPlatform(AppleJuice.GetInstance().m_Uin);
    	if (buffer!= null) {
    		AJBufferStream sendMsg = new AJBufferStream();
    		sendMsg.WriteBytes(buffer, 0);
			AJBasicInfo.GetInstance().StartTiming("TconnFirstTime");
    		m_socketService.SendProtocol(sendMsg);
    		SetState(AJTconndState.AJTconndStateConnecting);
    		StartSendTimer();
    	} else {
    		ErrorHandle(AJErrorNo.AJ_ERROR_PACK);
    	}
    }

	/**
	 * The one-argument form fails both cached and already-sent requests.
	 */
	public void ErrorHandle(int iErrorCode)
	{
		ErrorHandle(iErrorCode, false);
	}
	
    /**
     * With onlyRemoveCacheRequest set, only cached requests are failed and sent ones are left to
     * their own replies or timers; HandleLoginArea uses that form. The callbacks and the
     * login-failure handler are issued before Close, which then resets the login state to None.
     */
    public void ErrorHandle(int iErrorCode, boolean onlyRemoveCacheRequest)
    {
		Log.e("AJTconndService", "ErrorHandle:" + Integer.toHexString(iErrorCode));
    	AJBasicInfo.GetInstance().SetTconnError(iErrorCode);
		AJBasicInfo.GetInstance().EndLog();
    	boolean CloseConnection = false;
    	// Keeps only the bits above the low 16, so the switch sees an error class. For example
    	// 0x990005 & ~0xffff gives AJ_ERROR_SOCKET, which closes the connection;
    	// AJ_ERROR_LOGIN_AREA matches no case and leaves it open.
    	int iErrorType = iErrorCode & ~0xffff;
        switch (iErrorType)
        {
            case AJErrorNo.AJ_ERROR_PACK:
                CloseConnection = true;
                break;
            case AJErrorNo.AJ_ERROR_TIMEOUT:
                CloseConnection = true;
                break;
            case AJErrorNo.AJ_ERROR_SOCKET:
                CloseConnection = true;
                break;
        }
    	// Cancelling here stops a pending handshake timer from reporting a second timeout after
    	// this error.
    	CancelSendTimer();
    	if (!onlyRemoveCacheRequest) {
    		// These calls go by method name as a string, so the strings must match the method
    		// names or the dispatch finds nothing.
    		AJMethodUtils.performSelector(this, "RemoveAllRequests", Integer.valueOf(iErrorCode));
    	} else {
    		AJMethodUtils.performSelector(this, "RemoveAllCacheRequests", Integer.valueOf(iErrorCode));
    	}
    	// An error while Connecting means the login itself failed, so the user sees the error text
    	// and the failure handler runs.
    	if (AppleJuice.GetInstance().GetLoginState() == AJLoginState.AJLoginStateConnecting) {
    		if (m_showUI){
    			String errorDesc = AJErrorNo.sGetErrorDescription(iErrorCode);
    			AJMethodUtils.performSelector(AppleJuice.GetInstance(), "ShowToastTips", errorDesc);
    		}
    		AJMethodUtils.performSelector(this, "HanldeLoginFailed");
    	}
    	if (CloseConnection) {
    		Close();
    	}
    	
    	// Drops any pending main-view launch unless an auth view is present.
    	if (!AppleJuice.GetInstance().HasAuthView()) {
    		AppleJuice.GetInstance().m_launchUI = false;
    	}
    }
	
    /**
     * Unlike ErrorHandle, this discards cached and pending requests without calling their
     * callbacks.
     */
    public void LogOut()
    {
    	m_cacheRequestList.clear();
    	m_requestsMap.clear();
    	Close();
    }
    
    /**
     * Kept as a field so the area-login request and its timeout both route their result map to
     * HandleLoginArea.
     */
    IRequestCallBack mLoginAreaCallBack = new IRequestCallBack() {
		
		@Override
		public void RequestFinished(HashMap<String, Object> retMap) {
			HandleLoginArea(retMap);
		}
	};
    
    /**
     * Last step of login. Timings end and a due config refresh runs before the cancel check, so
     * both happen even after a cancel. A timeout arrives here as errorNo AJ_ERROR_TIMEOUT and goes
     * to ErrorHandle, where the timeout class closes the connection.
     */
    private void HandleLoginArea(HashMap<String, Object> retMap)
    {
    	AJBasicInfo.GetInstance().EndTiming("TconnThirdTime");
    	AJBasicInfo.GetInstance().EndTiming("TconnTotalTime");
		AJBasicInfo.GetInstance().EndLog();
    	if (AJConfigManager.IsNeedUpdateConfig()) {
    		AJConfigManager.GetInstance().UpdateConfig(AJConfigFollowState.None);
    		AJConfigManager.GetInstance().SetUpdated(false);
    	}
		Log.i("AJTconndService", "HandleLoginArea");
    	if (m_hasCancelled) {
    		return;
    	}
    	Integer errorNo = (Integer)retMap.get("errorNo");
    	if (errorNo == null || errorNo.intValue() == 0) {
    		byte[] buffer = (byte[]) retMap.get("data");
    		TCrsSvcResLoginArea res = new TCrsSvcResLoginArea();
    		res.UnPack(buffer);
    		// iRet 101 fails only the cached requests and returns with the connection left open;
    		// 102 clears the AppleJuice cache and then carries on as a success, as does any other
    		// non-zero value.
    		if (res.stResult.iRet != 0) {
    			if (res.stResult.iRet ==  101) {
    				ErrorHandle(AJErrorNo.AJ_ERROR_LOGIN_AREA, true);
    				return;
    			} else if (res.stResult.iRet == 102) {
    				AppleJuice.GetInstance().RemoveAllCache();
				}
    		}
    		// Set before flushing, so requests made from here on through the public SendCrsMsg are
    		// sent directly instead of cached again.
    		AppleJuice.GetInstance().SetLoginState(AJLoginState.AJLoginStateConnected);
    		
    		AppleJuice.GetInstance().HasAuthView(false);
    		SendCacheMessages();
    		ProcessRemainingBills();
    		if (AJAuthService.GetDelegate() != null) {
    			AJAuthService.GetDelegate().LoginServiceSuccess();
    		}
    		if (m_showUI)
    			AppleJuice.GetInstance().HideCurrentView();
    		if (m_showTips){
    			Intent it = new Intent();
    	        it.setClass(AppleJuice.GetInstance().GetContext(), AJLoginTipsActivity.class);
    	        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	        AppleJuice.GetInstance().GetContext().startActivity(it);
    		} else if (AppleJuice.GetInstance().m_launchUI) {
    			AppleJuice.GetInstance().LaunchMainViewWithOption(AppleJuice.GetInstance().m_launchOption);
    		}
    		AJLogin.ClearLastInput();
    	} else
    	{
    		ErrorHandle(errorNo.intValue(), true);
    	}
    }
    
    /**
     * Launches the main view if one was requested, then fetches the user's profile to show a
     * welcome toast.
     */
    public void ShowLoginTipsFinised()
    {
    	if (AppleJuice.GetInstance().m_launchUI) {
    		AppleJuice.GetInstance().LaunchMainViewWithOption(AppleJuice.GetInstance().m_launchOption);
    	}
    	AJFriendRequest.RequestUserProfile(AppleJuice.GetInstance().m_Uin, new IRequestCallBack() {
			@Override
			public void RequestFinished(HashMap<String, Object> retMap) {
				HandleGetUserProfile(retMap);
			}
    	});
    }
    
    /**
     * Builds the area-login request from the user, game, client version, device, screen and
     * network details. The sub-command CROSS_SERVICE_REQ_LOGINEREA bypasses the not-connected
     * check in SendCrsMsg, so it is sent at once with its callback and timeout.
     */
    private void HandleLoginSuccess(){
		Log.i("AJTconndService", "HandleLoginSuccess");
    	TCrsSvcReqLoginArea stSvcReqLoginArea = new TCrsSvcReqLoginArea();
    	stSvcReqLoginArea.dwUin = AppleJuice.GetInstance().m_Uin;
    	stSvcReqLoginArea.dwAppID = AppleJuice.GetInstance().m_gameID;
    	stSvcReqLoginArea.dwAreaID = 3;
    	stSvcReqLoginArea.szAjCltVer = AJConfig.GetInstance().GetVersion();
    	stSvcReqLoginArea.szTermSoftVer = android.os.Build.VERSION.RELEASE;
    	stSvcReqLoginArea.szTermHardVer = android.os.Build.MODEL;
    	stSvcReqLoginArea.iChannel = AJConfig.GetInstance().GetChannelId();
    	
    	// Screen size is read from the current activity only while the cached width is still 0.
    	if (AJTools.s_screenWidth == 0) {
    		AJTools.GetScreenHeight(AJGlobalInfo.currentActivity);
    		AJTools.GetScreenWidth(AJGlobalInfo.currentActivity);
    	}
    	
    	stSvcReqLoginArea.dwScreenX = AJTools.s_screenWidth;
    	stSvcReqLoginArea.dwScreenY = AJTools.s_screenHeight;
    	
    	// The hardware model and, below, the network name are cut to their first 15 characters.
    	if (stSvcReqLoginArea.szTermHardVer.length() > 15) {
    		stSvcReqLoginArea.szTermHardVer = stSvcReqLoginArea.szTermHardVer.substring(0, 15);
    	}
    	
    	stSvcReqLoginArea.szAppVer = AJTools.getAppVersionName();
    	stSvcReqLoginArea.szTelecomOper = AJTools.GetSimProvider();
    	
    	stSvcReqLoginArea.szNetwork = AJTools.GetActiveNetWorkName();
    	if (stSvcReqLoginArea.szNetwork != null && stSvcReqLoginArea.szNetwork.length() > 15) {
    		stSvcReqLoginArea.szNetwork = stSvcReqLoginArea.szNetwork.substring(0, 15);
    	}
    	byte[] buffer = stSvcReqLoginArea.Pack();
    	SendCrsMsg(AJCmdIDs.CROSS_SERVICE_REQ_LOGINEREA, buffer, mLoginAreaCallBack);
    }
    
    /**
     * Ignored after a cancel. It resets the login and auth states, shows the login view again only
     * when an auth view exists and UI is on, and otherwise just hides the current view if UI is
     * on.
     */
    private void HanldeLoginFailed(){
    	if (m_hasCancelled) {
    		return;
    	}
		Log.e("AJTconndService", "HanldeLoginFailed");
    	AppleJuice.GetInstance().SetLoginState(AJLoginState.AJLoginStateNone);
    	AppleJuice.GetInstance().SetAuthState(AJAuthState.AJAuthStateNone);
    	if (AppleJuice.GetInstance().HasAuthView() && m_showUI) {
    		AppleJuice.GetInstance().ShowLoginView();
    	} else {
    		if (m_showUI)
    			AppleJuice.GetInstance().HideCurrentView();
    	}
    }
    
    /**
     * The flag is set first so that replies still in flight are ignored. Sent requests are dropped
     * without callbacks, while cached requests stay queued.
     */
    public void HandleLoginCancelled()
    {
		Log.w("AJTconndService", "HandleLoginCancelled");
    	m_hasCancelled = true;
    	Close();
    	CancelSendTimer();
    	AppleJuice.GetInstance().SetLoginState(AJLoginState.AJLoginStateNone);
    	Log.d("AJTconndService", "HasAuthView = " + AppleJuice.GetInstance().HasAuthView() + " m_showUI = " + m_showUI);
    	if (AppleJuice.GetInstance().HasAuthView() &&  m_showUI) {    		
    		AppleJuice.GetInstance().SetAuthState(AJAuthState.AJAuthStateNone);
    		AppleJuice.GetInstance().ShowLoginView();
    	} else {
    		AppleJuice.GetInstance().m_launchUI = false;
    	}
    	m_requestsMap.clear();
    }
    
    /**
     * Reached when STOP reports an auth failure; after closing, the auth state is marked expired
     * and authentication is retried from the saved info.
     */
    private void HandleTGTExpire(){
		Log.w("AJTconndService", "HandleTGTExpire");
    	Close();
    	AppleJuice.GetInstance().SetAuthState(AJAuthState.AJAuthStateExpired);  
    	AJWLogin.GetInstance().AuthWithSavedInfo();
    }
    
    /**
     * Does nothing for an ID that is not pending.
     */
    public void removeRequest(int requestID){
    	if (m_requestsMap.containsKey(requestID)) {
    		m_requestsMap.remove(requestID);
    	}
    }
    
    /**
     * The whole frame, rewound to 0 by HandMessage, is parsed for its stop reason; any reason
     * other than auth failure is treated as a pack error, which closes the connection.
     */
    private void HandleTpduCmdStop(AJBufferStream msgStream) {
		Log.w("AJTconndService", "HandleTpduCmdStop");
    	CancelSendTimer();
    	byte[] buffer = new byte[msgStream.AvailableBytes()];
    	msgStream.ReadBytes(buffer, 0, buffer.length);
    	int ret = AJLoginPackInterface.HandleTpduCmdStop(buffer);
    	if (ret == TPDU_REASON_AUTH_FAIL) {
    		AJMethodUtils.performSelector(this, "HandleTGTExpire");
    		return;
    	}

    	ErrorHandle(AJErrorNo.AJ_ERROR_PACK);
    }
    
    /**
     * First server reply in the handshake: the pack layer builds the answer into ret. On success
     * the answer is sent, second-phase timing starts and the handshake timer is restarted for the
     * next reply.
     */
    private void HandleTdpuCmdSyn(AJBufferStream msgStream)
    {
		Log.i("AJTconndService", "HandleTdpuCmdSyn");
    	CancelSendTimer();
    	byte[] buffer = new byte[msgStream.AvailableBytes()];
    	msgStream.ReadBytes(buffer, 0, buffer.length);
    	AJLoginPackInterface pack = new AJLoginPackInterface();
    	// Result is an inner class, so it needs an AJLoginPackInterface instance to be created.
    	AJLoginPackInterface.Result ret = pack.new Result();
    	AJLoginPackInterface.HandleTpduCmdSyn(buffer, ret);
    	if (ret.m_retCode == 0) {
    		AJBufferStream sendMsg = new AJBufferStream();
    		sendMsg.WriteBytes(ret.m_retBuffer, 0);
			AJBasicInfo.GetInstance().StartTiming("TconnSecondTime");
    		m_socketService.SendProtocol(sendMsg);
    		StartSendTimer();
        } else {
        	ErrorHandle(AJErrorNo.AJ_ERROR_PACK);
        }
    }
    
    /**
     * Third handshake step; the handshake timer is not restarted, because the area login that
     * follows has its own per-request timeout.
     */
    private void HandleTpduCmdChgSKey(AJBufferStream msgStream)
    {
		Log.i("AJTconndService", "HandleTpduCmdChgSKey");
    	CancelSendTimer();
        byte[] buffer = new byte[msgStream.AvailableBytes()];
    	msgStream.ReadBytes(buffer, 0, buffer.length);
    	int ret = AJLoginPackInterface.HandleTpduCmdChgSkey(buffer);
        if (ret == 0) {
        	AJBasicInfo.GetInstance().StartTiming("TconnThirdTime");
        	// A successful key change goes on to the area login (HandleLoginSuccess), which sends
        	// sub-command CROSS_SERVICE_REQ_LOGINEREA.
        	AJMethodUtils.performSelector(this ,"HandleLoginSuccess");
        } else {
        	ErrorHandle(AJErrorNo.AJ_ERROR_PACK);
        }
    }
    
    /**
     * A successful IDENT only records the connected state and starts no new timer.
     */
    private void HandleTpduCmdIdent(AJBufferStream msgStream)
    {
		Log.i("AJTconndService", "HandleTpduCmdIdent");
    	CancelSendTimer();
        byte[] buffer = new byte[msgStream.AvailableBytes()];
    	msgStream.ReadBytes(buffer, 0, buffer.length);
    	int ret = AJLoginPackInterface.HandleTpduCmdIdent(buffer);
        if (ret == 0) {
        	SetState(AJTconndState.AJTconndStateConnected);
        } else {
        	ErrorHandle(AJErrorNo.AJ_ERROR_PACK);
        }
    }
    
    /**
     * Data frames carry responses to SendCrsMsg requests; the pack layer gives back the payload
     * and the request ID, which HandleResponse uses to find the callback.
     */
    private void HandleTpduCmdNone(AJBufferStream msgStream)
    {
        byte[] buffer = new byte[msgStream.AvailableBytes()];
    	msgStream.ReadBytes(buffer, 0, buffer.length);
    	
    	AJLoginPackInterface pack = new AJLoginPackInterface();
    	AJLoginPackInterface.Result ret = pack.new Result();
    	AJLoginPackInterface.HandleTpduCmdNone(buffer,ret);
        if (ret.m_retCode == 0) {
        	
        	HashMap<String, Object> pkgDictionary = new HashMap<String, Object>();
        	pkgDictionary.put("data", ret.m_retBuffer);
        	pkgDictionary.put("requestID", Integer.valueOf(ret.m_requestID));
        	if (ret.m_retBuffer.length == 0) {
        		ret.m_retBuffer = null;
        	}
        	AJMethodUtils.performSelector(this ,"HandleResponse", pkgDictionary);
        } else {
        	ErrorHandle(AJErrorNo.AJ_ERROR_PACK);
        }
    }
    
    /**
     * Uses the default command CRS_CMD_CRSSERVICE.
     */
    public int SendCrsMsg(int uSubCmd, byte[] sendData, IRequestCallBack cb, long extraData)
    {
    	return SendCrsMsg(AJCmdIDs.CRS_CMD_CRSSERVICE, uSubCmd, sendData, cb, extraData);
    }
    
    /**
     * Uses the default command and an extra value of 0.
     */
    public int SendCrsMsg(int uSubCmd, byte[] sendData, IRequestCallBack cb)
    {
    	return SendCrsMsg(AJCmdIDs.CRS_CMD_CRSSERVICE, uSubCmd, sendData, cb, 0L);
    }
    
    /**
     * The request ID is always returned, even when the request is only cached. Example: with auth
     * Authorized and login None, the first request gets ID 0 and is cached, and a silent login
     * starts; after area login, SendCacheMessages sends ID 0 with its original callback.
     */
    public int SendCrsMsg(int iCmd, int uSubCmd, byte[] sendData, IRequestCallBack cb, long extraData)
    {
    	int requestID = sSequenceID;
    	sSequenceID += 1;
    	m_requestExtraDataMap.put(requestID, extraData);
    	// 未登录时先缓存请求（登录请求本身除外），并尝试授权或登录
    	if (AppleJuice.GetInstance().GetLoginState() != AJLoginState.AJLoginStateConnected
    			&& uSubCmd != AJCmdIDs.CROSS_SERVICE_REQ_LOGINEREA) {
    		AddCacheMessage(iCmd, uSubCmd, sendData, cb, requestID, false);
    		if (AppleJuice.GetInstance().GetAuthState() == AJAuthState.AJAuthStateExpired) {
    			AJWLogin.GetInstance().AuthWithSavedInfo();
    		}
    		Log.w("AppleJuice.GetInstance().m_hasAuthView", new StringBuilder( "" + AppleJuice.GetInstance().m_hasAuthView).toString());
    		Log.w("AppleJuice.GetInstance().GetAuthState()", "" + AppleJuice.GetInstance().GetAuthState());
    		// A missing auth with no auth view opens the auth view; an authorized user with no
    		// login in progress starts a login with no UI and no tips.
    		if (AppleJuice.GetInstance().GetAuthState() == AJAuthState.AJAuthStateNone
    				&& !AppleJuice.GetInstance().m_hasAuthView) {
    			AJAuthService.LaunchAuthView(true, 0L, false, AppleJuice.GetInstance().m_keyType);
    		} else if (AppleJuice.GetInstance().GetAuthState() == AJAuthState.AJAuthStateAuthorized
    				&& AppleJuice.GetInstance().GetLoginState() == AJLoginState.AJLoginStateNone) {
    			LoginPlatform(AJDynamicConfig.GetInstance().GetLoginHost(),
    					AJDynamicConfig.GetInstance().GetLoginPort(), false, false);
    		}
    	} else {
    		Log.w("SendCrsMsg ", "SendCrsMsg");
    		SendCrsMsg(iCmd, uSubCmd, sendData, requestID, cb);
    	}
    	return requestID;
    }
    
    /**
     * The callback and timer are registered before sending, so even an immediate reply finds its
     * callback.
     */
    private void SendCrsMsg(int iCmd ,int uSubCmd ,byte[] sendData ,int uRequestID, IRequestCallBack cb)
    {
    	AddRequestActionMap(uRequestID, cb);
    	AddTimeoutTimer(uRequestID);
    	SendCrsMsg(iCmd, uSubCmd, uRequestID, sendData);
    }
    
    /**
     * When packing returns null nothing is sent, but the callback and timer are already
     * registered, so the request ends through its timeout.
     */
    private void SendCrsMsg(int iCmd, int uSubCmd, int uRequestID ,byte[] sendData)
    {
    	byte[] sendBuffer = AJLoginPackInterface.SendCrsMsg(iCmd, uSubCmd, sendData, uRequestID);
    	if (sendBuffer != null) {
    		AJBufferStream sendMsg = new AJBufferStream();
    		sendMsg.WriteBytes(sendBuffer, 0);
    		m_socketService.SendProtocol(sendMsg);
    	}
    }
    
    /**
     * Adds the stored extra value, calls the callback once and removes the entry; the request's
     * timer later finds no entry and does nothing.
     */
    private void HandleResponse(HashMap<String, Object> pkgDictionary)
    {
    	Integer requestID = (Integer)pkgDictionary.get("requestID");
    	if (m_requestsMap.containsKey(requestID)) {
    		pkgDictionary.put("extraData", m_requestExtraDataMap.get(requestID));
    		IRequestCallBack cb = m_requestsMap.get(requestID);
			if (cb != null) {
				cb.RequestFinished(pkgDictionary);
			}
    		removeRequest(requestID);
    	} else
    	{
        	Log.w("TConndService", "find not find the response method for the request:" + requestID.toString());
    	}
    }
    
    /**
     * Acts only while the request is still pending; the callback gets errorNo AJ_ERROR_TIMEOUT and
     * no "data" entry.
     */
    private void CheckTimeout(int requestID)
    {
    	if (m_requestsMap.containsKey(requestID)) {
    		Log.w("AJTconndService", "request Time out:" + Integer.toString(requestID));
    		IRequestCallBack cb = m_requestsMap.get(requestID);
    		if (cb != null) {
    			HashMap<String, Object> pkgDictionary =  new HashMap<String, Object>();
    			pkgDictionary.put("errorNo", Integer.valueOf(AJErrorNo.AJ_ERROR_TIMEOUT));
    			pkgDictionary.put("requestID", Integer.valueOf(requestID));
    			pkgDictionary.put("extraData", m_requestExtraDataMap.get(requestID));
    			if (cb != null) {
    				cb.RequestFinished(pkgDictionary);
				}
    		}
    		removeRequest(requestID);
    	}
    }
    
    /**
     * The one call here passes isReport false.
     */
    private void AddCacheMessage(int icmd, int uSubCmd, byte[] sendData, IRequestCallBack cb, int requestID, boolean isReport)
    {
    	MessageCache messageCache = new MessageCache();
    	messageCache.m_cmd = icmd;
        messageCache.m_subCmd = uSubCmd;
        messageCache.m_sendData = sendData;
        messageCache.m_cb = cb;
        messageCache.m_isReport = isReport;
        messageCache.m_requestID = requestID;
        m_cacheRequestList.add(messageCache);
    }
    
    private void AddRequestActionMap(int requestID, IRequestCallBack cb)
    {
    	m_requestsMap.put(requestID, cb);  
    }
    
    /**
     * The timer handle is not kept, so these timers cannot be cancelled; a finished request is
     * detected by the map lookup in CheckTimeout instead.
     */
    private void AddTimeoutTimer(int requestID)
    {
    	AJMethodUtils.sPerformSelector(this, "OnCheckTimer", Integer.valueOf(requestID), MAX_TIME_OUT);
    }
    
    /**
     * Passes -1 as the ID, so OnCheckTimer treats it as the handshake timer.
     */
    private void StartSendTimer()
    {
    	m_callTimeoutMehodID = AJMethodUtils.sPerformSelector(this, "OnCheckTimer", Integer.valueOf(-1), MAX_TIME_OUT);
    	Log.w("AJTConndService", "StartSendTimer:" + Integer.toString(m_callTimeoutMehodID));	
    }
    
    /**
     * The -1 guard makes repeated calls harmless.
     */
    private void CancelSendTimer()
    {
    	if (m_callTimeoutMehodID != -1) {
    		AJMethodUtils.sCancelPerformSelector(m_callTimeoutMehodID);
			Log.w("AJTConndService", "CancelSendTimer:" + Integer.toString(m_callTimeoutMehodID));	
			m_callTimeoutMehodID = -1;
		}
    }
    
    /**
     * Non-negative IDs are request timers; -1 is the handshake timer, and its timeout closes the
     * connection and fails requests through ErrorHandle.
     */
    private void OnCheckTimer(Integer requestID)
    {
    	if (requestID.intValue() >= 0) {
    		CheckTimeout(requestID.intValue());
    	} else {
    		Log.w("AJTconndService", "login time out");
    		ErrorHandle(AJErrorNo.AJ_ERROR_TIMEOUT);
    	}
    }
    
    /**
     * Reached by name from ErrorHandle; it keeps report requests in the cache.
     */
    private void RemoveAllCacheRequests(Integer errorCode)
    {
    	RemoveAllCacheRequests(errorCode, true);
    }
    
    public void RemoveAllCacheRequests(Integer errorCode, boolean excludeReport)
    {
    	HashMap<String, Object> userInfo = new HashMap<String, Object>();
    	userInfo.put("errorNo", errorCode);
    	// The index moves only on a skip, because a removal shifts later entries down. Example:
    	// [A(report), B, C] with excludeReport true: A is skipped, B and C are answered and
    	// removed, and [A] is left.
    	for (int i = 0; i < m_cacheRequestList.size(); ) {
    		MessageCache msg = m_cacheRequestList.get(i);
    		if (excludeReport && msg.m_isReport) {
    			i++;
    			continue;
    		}
    		if (msg.m_cb != null ) {
    			userInfo.put("requestID", msg.m_requestID);
    			userInfo.put("extraData", m_requestExtraDataMap.get(msg.m_requestID));
    			msg.m_cb.RequestFinished(userInfo);
    		}
    		m_cacheRequestList.remove(i);
    	}
    }
    
    /**
     * Report requests stay cached unless the login state is already Connected; every sent request
     * is then answered with the same error.
     */
    private void RemoveAllRequests(Integer errorCode)
    {
    	boolean excludeReport = (AppleJuice.GetInstance().GetLoginState() != AJLoginState.AJLoginStateConnected);
    	RemoveAllCacheRequests(errorCode, excludeReport);
    	
    	HashMap<String, Object> userInfo = new HashMap<String, Object>();
    	userInfo.put("errorNo", errorCode);
    	Set<Integer> keySet = m_requestsMap.keySet();
    	for (Iterator<Integer> it = keySet.iterator(); it.hasNext();) {
			Integer requestID = it.next();
			IRequestCallBack cb = m_requestsMap.get(requestID);
			if (cb != null) {
				userInfo.put("requestID", requestID);
				userInfo.put("extraData", m_requestExtraDataMap.get(requestID));
				cb.RequestFinished(userInfo);
			}
		}
		// Each callback is answered once: their timeout timers find no entry later.
		m_requestsMap.clear();
    }
    
    /**
     * Sends the cached requests in insertion order under their original IDs and callbacks, each
     * with a new timeout, then empties the list.
     */
    private void SendCacheMessages()
    {
    	for (int i = 0; i < m_cacheRequestList.size(); i++) {
    		MessageCache msg = m_cacheRequestList.get(i);
    		SendCrsMsg(msg.m_cmd, msg.m_subCmd, msg.m_sendData, msg.m_requestID, msg.m_cb);
    	}
    	m_cacheRequestList.removeAllElements();
    }
    /**
     * On success the toast shows the user's name, or the Uin when the name is null or empty;
     * failures show nothing.
     */
    private void HandleGetUserProfile(HashMap<String, Object> retMap) {
    	TIgamePlusGetProfileRes stGetProfileRes = new TIgamePlusGetProfileRes();
    	int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetProfileRes);
    	if (ret == 0) {
    		String showText = "欢迎回来， ";
    		if (stGetProfileRes.stUserInfo.szName != null  && stGetProfileRes.stUserInfo.szName.length() > 0) {
				showText += stGetProfileRes.stUserInfo.szName;
			} else {
				showText += Long.toString(stGetProfileRes.stUserInfo.dwUin);
			}
			AppleJuice.GetInstance().ShowToastTips(showText);
		}
    }
    
    /**
     * Re-sends a withdraw confirmation for each bill stored locally; a bill is deleted only when
     * its confirmation succeeds, so failed ones are tried again after the next login.
     */
    public void ProcessRemainingBills(){
    	Vector<AJWithdrawBillInfo> billList = AJWithdrawSqlite.GetInstance().LoadBills();
    	if (billList != null) {
			for (int i = 0; i < billList.size(); i++) {
				AJWithdrawBillInfo billInfo = billList.get(i);
				if (billInfo != null) {
					AJWithdrawRequest.RequestConfirmWithdrawBy((byte)1, billInfo.m_money, 
							billInfo.m_billNo, billInfo.m_moneyType, new IRequestCallBack() {
								
								@Override
								public void RequestFinished(HashMap<String, Object> retMap) {
									HandleInternalConfirmWithdraw(retMap);
								}
							});
				}
			}
		}
    }
    
    /**
     * Deletes the bill named in the response only when the result map processes with 0.
     */
    private void HandleInternalConfirmWithdraw(HashMap<String, Object> retMap){
    	TIgamePlusWithdrawComfirmRes stWithdrawComfirmRes = new TIgamePlusWithdrawComfirmRes();
    	int ret = AJNetworkUtils.ProccessRetMap(retMap, stWithdrawComfirmRes);
    	if (ret == 0) {
    		AJWithdrawSqlite.GetInstance().DeleteBill(stWithdrawComfirmRes.szBillNo);
    	}
    }

	/**
	 * Changes whether later login steps show UI, without starting a login.
	 */
	public void SetShowUI(boolean showUI) {
		m_showUI = showUI;
	}
	
	/**
	 * Holds everything needed to send a request later under the ID already returned to its caller.
	 */
	private class MessageCache{
	    int m_cmd;                //协议命令号
	    int m_subCmd;             //子命令号
	    byte[] m_sendData;          //缓存的数据
	    IRequestCallBack m_cb;              //回调对象
	    boolean m_isReport;                 //是否是自动上报协议
	    int m_requestID;                   //请求ID
	};
};
