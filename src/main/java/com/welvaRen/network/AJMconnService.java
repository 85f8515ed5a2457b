/*
 * Runs the authentication connection. It opens a socket worker on its own thread, sends an auth
 * request packet built by AJAuthPackInterface, and schedules a timeout through AJMethodUtils.
 * Incoming bytes are split into length-prefixed packets by PackRecvData, passed through
 * HandMessage to HandleMconnRes, and dispatched by result code to the success, redirect,
 * verify-code or account-string handlers, or to ErrorHandle. Socket errors lead to a retry with a
 * shorter timeout, a config refresh, or a reported error. Login state lives in the AppleJuice
 * singleton, and m_sendBuffer keeps the last request so a retry or redirect can send it again.
 */
package com.welvaRen.network;

import android.util.Log;

import com.welvaRen.AJConfig;
import com.welvaRen.AJDynamicConfig;
import com.welvaRen.AppleJuice;
import com.welvaRen.AppleJuice.AJAuthState;
import com.welvaRen.api.AJAuthService;
import com.welvaRen.common.AJBasicInfo;
import com.welvaRen.db.AJSQLLite;
import com.welvaRen.manager.config.AJConfigManager;
import com.welvaRen.manager.config.AJConfigManager.AJConfigFollowState;
import com.welvaRen.tools.AJMethodUtils;

import java.util.HashMap;
import java.util.Vector;

public class AJMconnService implements AJSocketServiceDelegate {

	/**
	 * Result codes returned by AJAuthPackInterface.HandleMconnRes. Any value outside these four
	 * goes straight to ErrorHandle as an error code.
	 */
	private static final int AJ_AUTH_MESSAGE_SUCCESS = 0;
	private static final int AJ_AUTH_MESSAGE_REDIRECT = 1001;
	private static final int AJ_AUTH_MESSAGE_VERIFYCODE = 1002;
	private static final int AJ_AUTH_MESSAGE_STR_ACCOUNT = 1003;
	
	private enum AJAuthType{
		AJAuthTypeAccount, AJAuthTypeTGTGT, AJAuthTypeTGT
	}
	
	private enum AJMconnState{
		AJMconnStateNotConnect, AJMconnStateConnecting, AJMconnStateReconnecting, AJMconnStateConnected, AJMconnStateConnectLost
	}
		
	private static AJMconnService											sInstance = null;
	
	/**
	 * Creates the instance on the first call; later calls return that same object.
	 */
	public static AJMconnService GetInstance()
	{
		if(sInstance==null)
		{
			sInstance = new AJMconnService();
		}
		return sInstance;
	}
	
	private AJSocketService													m_mconnSocket;
	private Thread															m_thread = null;
	private boolean															m_isOpen;
	private AJAuthType														m_authType;
	/**
	 * Id of the pending CheckTimeout call, or -1 when none is scheduled. CheckTimeout resets it to
	 * -1 when it fires.
	 */
	private int																m_callTimeoutMehodID = -1;
	private boolean															m_showTips = true;
	private boolean															m_hasCancelled = false;
	/**
	 * Last request packet. RetryConnect sends it again, and HandleAuthRedirect does too for
	 * account logins.
	 */
	private byte[]															m_sendBuffer = null;
	/**
	 * Retry budget, per-attempt timeout, and the amount each retry takes off the timeout.
	 * InitRetryParameter loads them on every Open.
	 */
	private int																m_retryTimes;
	private int																m_maxTimeOut;
	private int																m_dampTiem;
	private String															m_logType;
	
	private AJMconnState 													m_state = AJMconnState.AJMconnStateNotConnect;
	
	public   boolean IsOpen()
	{
		return m_isOpen;
	}
	
	/**
	 * The open flag and state are set only after the worker thread has started, so IsOpen reports
	 * true only once a socket exists.
	 */
	public void Open(String host, int port)
	{		
		//获得重试次数，重试间隔时间和最大超时时间
		InitRetryParameter();
		
		m_mconnSocket = new AJSocketService();
		m_mconnSocket.SetDelegate(this);
		m_mconnSocket.ConnectWithServer(host, port);
		m_mconnSocket.SetMaxTimeOut(m_maxTimeOut);
		m_mconnSocket.SetLogType("Mconn");
		m_thread = new Thread(m_mconnSocket);
		m_thread.start();
		
		m_state = AJMconnState.AJMconnStateConnecting;
		m_isOpen = true;
	}	
	
	/**
	 * Opens a socket only when none is open. The auth state becomes Authoring on a first login and
	 * Reauthoring in every other case. Clearing m_hasCancelled lets the success and failure
	 * handlers act again after an earlier user cancel.
	 */
	public void ConnectWithHost()
	{
		if(!m_isOpen)
		{						
			Open(AJDynamicConfig.GetInstance().GetAuthHost(), AJDynamicConfig.GetInstance().GetAuthPort());			
		}
		if(AppleJuice.GetInstance().GetAuthState() == AJAuthState.AJAuthStateNone)
		{
			AppleJuice.GetInstance().SetAuthState(AJAuthState.AJAuthStateAuthoring);
		}
		else
		{
			AppleJuice.GetInstance().SetAuthState(AJAuthState.AJAuthStateReauthoring);
		}
		m_hasCancelled = false;
	}
	
	/**
	 * A second call does nothing because m_isOpen is already false. SetExit signals the worker,
	 * and then the references are dropped.
	 */
	public void Close()
	{
		if(m_isOpen)
		{
			m_isOpen = false;
			m_mconnSocket.SetExit();
			m_thread = null;
			m_mconnSocket = null;
		}
	}
	
	/**
	 * Stores the Uin and its decimal text as the account, then connects and builds the request.
	 * Timing starts under m_logType, and HandMessage ends it when a reply arrives. The send is
	 * skipped if the socket or buffer is null, but the timer still starts, so a timeout ends the
	 * attempt.
	 */
	public void AuthWithAccout(long Uin,String password)
	{
		AppleJuice.GetInstance().m_Uin = Uin;
		AppleJuice.GetInstance().m_account = new StringBuilder().append(Uin).toString().trim();
		ConnectWithHost();
		AJAuthPackInterface.SetDeviceGUID("CF8631F7-B8C6-5E50-B47B-E992A56ABD2C");
		m_sendBuffer = AJAuthPackInterface.AuthWithAccount(Uin, password);
		m_logType = "MconnAccountTime";
		AJBasicInfo.GetInstance().StartTiming(m_logType);
		if(m_mconnSocket!=null&&m_sendBuffer!=null)
		m_mconnSocket.SendProtocol(m_sendBuffer);
		StartSendTimer();
		
		m_authType = AJAuthType.AJAuthTypeAccount;
	}
	
	/**
	 * A Uin of 0 marks an email login. Unlike the numeric variant, this sends without null checks.
	 */
	public void AuthWithEmailAccout(String account,String password)
	{
		AppleJuice.GetInstance().m_Uin = 0;
		AppleJuice.GetInstance().m_account = account;	
		ConnectWithHost();
		AJAuthPackInterface.SetDeviceGUID("CF8631F7-B8C6-5E50-B47B-E992A56ABD2C");
		m_sendBuffer = AJAuthPackInterface.AuthWithEmailAccount(account, password);		
		m_logType = "MconnEmailAccountTime";
		AJBasicInfo.GetInstance().StartTiming(m_logType);
		m_mconnSocket.SendProtocol(m_sendBuffer);		
		StartSendTimer();
		
		m_authType = AJAuthType.AJAuthTypeAccount;
	}
	
	/**
	 * Uses the Uin already stored in AppleJuice. No timing is started here, so m_logType keeps
	 * whatever value an earlier call set.
	 */
	public void AuthWithSavedInfo()
	{
		ConnectWithHost();
		AJAuthPackInterface.SetDeviceGUID("CF8631F7-B8C6-5E50-B47B-E992A56ABD2C");
		m_sendBuffer = AJAuthPackInterface.AuthWithSavedInfo(AppleJuice.GetInstance().m_Uin);
		m_mconnSocket.SendProtocol(m_sendBuffer);
		StartSendTimer();
		
		m_authType = AJAuthType.AJAuthTypeTGTGT;
	}
	
	/**
	 * Needs an open socket from an earlier login call. The packet is not stored in m_sendBuffer,
	 * so a later retry or redirect sends the previous request instead.
	 */
	public void AuthWithVerifyCode(String code)
	{
		byte[] buffer = AJAuthPackInterface.AuthWithVerifyCode(code);
		m_logType = "MconnVerifyCodeTime";
		AJBasicInfo.GetInstance().StartTiming(m_logType);
		m_mconnSocket.SendProtocol(buffer);
		StartSendTimer();
	}
	
	/**
	 * Unlike the other login calls, this one sets no device GUID before building the packet.
	 */
	public void AuthWithTGT()
	{
		ConnectWithHost();
		m_sendBuffer = AJAuthPackInterface.AuthWithTGT();
		m_mconnSocket.SendProtocol(m_sendBuffer);
		StartSendTimer();
		
		m_authType = AJAuthType.AJAuthTypeTGT;
	}
	
	
	//////******************************回调接口函数************************************
	
	@Override
	public void HandMessage(Vector<AJBufferStream> recvQueue) {
		// Drains the queue from the head. Each message is rewound to position 0 before parsing and
		// is removed only after it has been handled.
		while(recvQueue.size()>0)
		{
			AJBufferStream msgStream = recvQueue.get(0);
			msgStream.SetPosition(0);
			if(m_logType!=null)
			AJBasicInfo.GetInstance().EndTiming(m_logType);
			HandleMconnRes(msgStream);
			recvQueue.remove(0);
		}
	}

	@Override
	public int PackRecvData(int recvLen, AJBufferStream recvBuf,
			AJSocketDelegate delegate) {
		// The leading short holds the whole packet length, including that field, because the
		// position is restored before copying. For example, with recvLen 10 and a first short of
		// 6, one 6-byte message is delivered and recvLen drops to 4. If the next short is 8, the
		// loop stops and 4 leftover bytes are returned.
		int curPosition;
		int pkgLength ;		
		while (recvLen >= 2)
		{
			curPosition = recvBuf.m_position;
			pkgLength = recvBuf.ReadShort();
			recvBuf.SetPosition(curPosition);	
			
			if (pkgLength <= 0)
			{
				break;
			}
			
			//判断长度是否足够
			if (recvLen < pkgLength)
			{
				break;
			}
			
			AJBufferStream message = new AJBufferStream();
			
			message.WriteBytesFrom(recvBuf, 0, pkgLength);
			//交由代理处理
			delegate.RecvProtocol(message);
			
			recvLen -= pkgLength;
		}
		
		return recvLen;

	}

	@Override
	public void HandleSocketError(int errorCode) {
		Log.w("AJMconnService", "HandleSocketError:"+Integer.toString(errorCode));
		if(errorCode == 3 &&
			AppleJuice.GetInstance().GetAuthState() == AJAuthState.AJAuthStateAuthoring)
		{
			if(m_retryTimes>0 && m_maxTimeOut>0)
			{
				RetryConnect();
			}
			else
			{
				if(AJConfigManager.IsNeedUpdateConfig())
				{
					CancelSendTimer();
					GetInstance().Close();
					AJConfigManager.GetInstance().UpdateConfig(AJConfigFollowState.Auth);
				}
				else
				{		
					ErrorHandle(AJErrorNo.AJ_ERROR_SOCKET | errorCode);
				}
			}
		}
		else
		{
			if(AJConfigManager.IsNeedUpdateConfig())
			{
				CancelSendTimer();
				GetInstance().Close();
				AJConfigManager.GetInstance().UpdateConfig(AJConfigFollowState.Auth);
			}
			else
			{		
				ErrorHandle(AJErrorNo.AJ_ERROR_SOCKET | errorCode);
			}
		}
	}
	
	/////***********************************错误处理******************************
	public void ErrorHandle(int errorCode)
	{
		Log.e("AJMconnService", "ErrorHandle:"+Integer.toHexString(errorCode));		
		// Code 0 leaves the connection open; any other code closes it.
		boolean need_close = (errorCode == 0) ? false : true; 
		AJBasicInfo.GetInstance().SetMconnError(errorCode);
		AJBasicInfo.GetInstance().EndLog();
		if(need_close)
		{
			Close();
		}
		CancelSendTimer();
		String errorDesc = AJErrorNo.sGetErrorDescription(errorCode);
		// The tip shows only with a login view; the failure handling is posted either way, and
		// without a view it releases the cached requests.
		if(AppleJuice.GetInstance().HasAuthView())
		{		
				AJMethodUtils.performSelector(AppleJuice.GetInstance(),"ShowToastTips",errorDesc);
		}
		AJMethodUtils.performSelector(this, "HandleAuthFailed", errorCode);
		AJAuthService.GetDelegate();
		// When there is no login view, m_launchUI is cleared so the later platform login does not
		// bring one up.
		if(!AppleJuice.GetInstance().HasAuthView())
			AppleJuice.GetInstance().m_launchUI = false;
	}	
	

	
	/**
	 * The timeout is cancelled first because a reply has arrived. All remaining bytes of the
	 * message are copied into one array for parsing.
	 */
	public void HandleMconnRes(AJBufferStream message)
	{
		CancelSendTimer();
		int uPkglen = message.AvailableBytes();
		byte[] buffer = new byte[uPkglen];
		message.ReadBytes(buffer, 0, uPkglen);
		int ret = AJAuthPackInterface.HandleMconnRes(buffer);
		switch(ret)
		{
		case AJ_AUTH_MESSAGE_SUCCESS:
			AJMethodUtils.performSelector(this, "HandleAuthSucess");
			break;
		case AJ_AUTH_MESSAGE_STR_ACCOUNT:
			AJMethodUtils.performSelector(this, "HandleStrAccount");
			break;
		case AJ_AUTH_MESSAGE_REDIRECT:
			AJMethodUtils.performSelector(this, "HandleAuthRedirect");
			break;
		case AJ_AUTH_MESSAGE_VERIFYCODE:
			AJMethodUtils.performSelector(this, "HandleAuthVerifyCode");
			break;
		default://错误处理
			ErrorHandle(ret);
		}
	}
	
	/**
	 * The server resolved a string account to a Uin. The account request is rebuilt for that Uin
	 * with a null password and sent again.
	 */
	public void HandleStrAccount()
	{
		AppleJuice.GetInstance().m_Uin = AJAuthPackInterface.GetUin();
		m_sendBuffer = AJAuthPackInterface.AuthWithAccount(AppleJuice.GetInstance().m_Uin,null);
		m_mconnSocket.SendProtocol(m_sendBuffer);
		StartSendTimer();		
		m_authType = AJAuthType.AJAuthTypeAccount;
	}
	
	/**
	 * Skipped when the user has cancelled, so a late reply is ignored. TGT logins do not save user
	 * info. The delegate is told only on a first-time login, and the state becomes Authorized only
	 * after the platform login has been started.
	 */
	public void HandleAuthSucess()
	{	
		if(!m_hasCancelled)
		{
			Log.i("AJMconnService", "HandleAuthSucess");
			
			// Stays null, so the delegate always receives a null info map.
			HashMap<String, Object> authInfo = null; 
			if(m_authType!=AJAuthType.AJAuthTypeTGT)
			{
				AJSQLLite.SaveUserInfo();
			}
			
			Close();			
			
			if(AppleJuice.GetInstance().GetAuthState() == AJAuthState.AJAuthStateAuthoring)
			{  			
				if(AJAuthService.GetDelegate()!= null)
					AJAuthService.GetDelegate().AuthServiceSuccess(AppleJuice.GetInstance().m_Uin,authInfo);
			}
			
			boolean showUI = (AppleJuice.GetInstance().GetAuthState()== AJAuthState.AJAuthStateAuthoring);

			//登录界面消失
			if(showUI)
			{			
				AppleJuice.GetInstance().HideCurrentView();
			}
			AJBasicInfo.GetInstance().EndTiming("MconnTotalTime");
			AppleJuice.GetInstance().HasAuthView(showUI&&AppleJuice.GetInstance().m_launchUI);
			AJTconndService.GetInstance().LoginPlatform(AJDynamicConfig.GetInstance().GetLoginHost(), AJDynamicConfig.GetInstance().GetLoginPort(),showUI && AppleJuice.GetInstance().m_launchUI,showUI && AppleJuice.GetInstance().m_showTips);		
			AppleJuice.GetInstance().SetAuthState(AJAuthState.AJAuthStateAuthorized);
		}
	}
	
	/**
	 * Maps Authoring to None and Reauthoring to Expired. It then shows the login view again, or,
	 * without a view, fails every cached request with this code.
	 */
	public void HandleAuthFailed(Integer errorCode)
	{			
		if(!m_hasCancelled)
		{
			Log.i("AJMconnService", "HandleAuthFailed");
			AppleJuice.GetInstance().m_authAuth = false;
			if(AppleJuice.GetInstance().GetAuthState() == AJAuthState.AJAuthStateAuthoring)
			{
				AppleJuice.GetInstance().SetAuthState(AJAuthState.AJAuthStateNone);
			}
			else if(AppleJuice.GetInstance().GetAuthState() == AJAuthState.AJAuthStateReauthoring)
			{
				AppleJuice.GetInstance().SetAuthState(AJAuthState.AJAuthStateExpired);
			}
			//登录失败唤起登录页面
			if(AppleJuice.GetInstance().HasAuthView())
			{			
				AppleJuice.GetInstance().ShowLoginView();
			}				
			else
			{
				AJTconndService.GetInstance().RemoveAllCacheRequests(errorCode, false);
			}			
		}		
	}
	
	public void HandleAuthVerifyCode()
	{
		Log.i("AJMconnService", "HandleAuthVerifyCode");
		//登录界面不消失，弹出登录验证码界面
		String  url = AJAuthPackInterface.GetVerifyCodeURL();
		AppleJuice.GetInstance().ShowLoginCheckView(url);
	}
	
	/**
	 * Clears the stored identity and view flags and notifies the delegate. It applies the same
	 * state mapping as a failure, then fails the cached requests with AJ_ERROR_AUTH_CANCEL.
	 */
	public void HandleAuthCancelled()
	{
		Log.i("AJMconnService", "HandleAuthCancelled");
		AppleJuice.GetInstance().m_Uin = 0;
		AppleJuice.GetInstance().m_account = null;
		AppleJuice.GetInstance().HasAuthView(false);
		AppleJuice.GetInstance().m_launchUI = false;
		if(AJAuthService.GetDelegate()!= null)
			AJAuthService.GetDelegate().AuthServiceCancelled();
		
		if(AppleJuice.GetInstance().GetAuthState() == AJAuthState.AJAuthStateAuthoring)
		{
			AppleJuice.GetInstance().SetAuthState(AJAuthState.AJAuthStateNone);
		}
		else if(AppleJuice.GetInstance().GetAuthState() == AJAuthState.AJAuthStateReauthoring)
		{
			AppleJuice.GetInstance().SetAuthState(AJAuthState.AJAuthStateExpired);
		}
		AJTconndService.GetInstance().RemoveAllCacheRequests(AJErrorNo.AJ_ERROR_AUTH_CANCEL, false);
	}
	
	/**
	 * m_hasCancelled is set first, so success or failure calls posted later return without acting
	 * until ConnectWithHost clears it.
	 */
	public void HandleLoginCancelled()
	{
        m_hasCancelled = true;
		Log.i("AJMconnService", "HandleLoginCancelled");
		Close();
		CancelSendTimer();
		if(AppleJuice.GetInstance().GetAuthState() == AJAuthState.AJAuthStateAuthoring)
		{
			AppleJuice.GetInstance().SetAuthState(AJAuthState.AJAuthStateNone);
		}
		else if(AppleJuice.GetInstance().GetAuthState() == AJAuthState.AJAuthStateReauthoring)
		{
			AppleJuice.GetInstance().SetAuthState(AJAuthState.AJAuthStateExpired);
		}
		if(AppleJuice.GetInstance().HasAuthView())
		{
			AppleJuice.GetInstance().ShowLoginView();
		}		
	}
	
	private void HandleAuthRedirect()
	{
		Log.i("AJMconnService", "HandleAuthRedirect");
		//先关闭
		Close();
		//获取重定向的IP和Port, 重新连接
		long redirectHost = AJAuthPackInterface.GetRedirectHost();
		int  redirectPort = AJAuthPackInterface.GetRedirectPort();
		String redirectHostStr = new StringBuilder().append(Integer.toString((int)(0XFF&redirectHost))).append(".").toString();
		redirectHostStr = new StringBuilder().append(redirectHostStr).append(Integer.toString((int)(0XFF00&redirectHost)>>8)).append(".").toString();
		redirectHostStr = new StringBuilder().append(redirectHostStr).append(Integer.toString((int)(0XFF0000&redirectHost)>>16)).append(".").toString();
		redirectHostStr = new StringBuilder().append(redirectHostStr).append(Integer.toString((int)((~0XFFFFFFL&redirectHost)>>24))).toString();
		// Open calls InitRetryParameter again, so a redirect resets the retry budget and timeout.
		Open(redirectHostStr,redirectPort);
		
		// Account logins send the cached packet again; TGT and saved-info logins rebuild theirs.
		if(m_authType == AJAuthType.AJAuthTypeAccount)
		{
			m_mconnSocket.SendProtocol(m_sendBuffer);
		}
		else if(m_authType == AJAuthType.AJAuthTypeTGT)
		{
			byte[] buffer = AJAuthPackInterface.AuthWithTGT();
			m_mconnSocket.SendProtocol(buffer);
		}
		else
		{
			byte[] buffer = AJAuthPackInterface.AuthWithSavedInfo(AppleJuice.GetInstance().m_Uin);
			m_mconnSocket.SendProtocol(buffer);
		}
		StartSendTimer();
	}
	
	/**
	 * The timeout is never below 30. For example, m_maxTimeOut 45 schedules 45, while 20 schedules
	 * 30.
	 */
	private void StartSendTimer()
	{
		if(m_maxTimeOut>30)
		{
			m_callTimeoutMehodID = AJMethodUtils.sPerformSelector(this,"CheckTimeout",m_maxTimeOut);		
		}
		else
		{
			m_callTimeoutMehodID = AJMethodUtils.sPerformSelector(this,"CheckTimeout",30.0F);
		}
	}
	
	private void CancelSendTimer()
	{
		if(m_callTimeoutMehodID>=0)
		{
			AJMethodUtils.sCancelPerformSelector(m_callTimeoutMehodID);
		}
	}
	
	/**
	 * The id is cleared before ErrorHandle, so the CancelSendTimer inside it has nothing to
	 * cancel.
	 */
	private void CheckTimeout()
	{
		Log.w("AJMconnService", "ChecktimeoutTask");
		m_callTimeoutMehodID = -1;
		ErrorHandle(AJErrorNo.AJ_ERROR_TIMEOUT);
	}
	
	/**
	 * A retry count of zero or less turns retries off and zeroes all three values. Otherwise a
	 * negative timeout or damp is raised to 0. HandleSocketError also needs m_maxTimeOut above 0,
	 * so a zero timeout stops retries too.
	 */
	private void InitRetryParameter()
	{
		m_retryTimes = AJConfig.GetInstance().GetMaxRetryTimes();
		m_maxTimeOut = AJConfig.GetInstance().GetFirstConnectTime();
		m_dampTiem = AJConfig.GetInstance().GetConnectDampTime();
		if(m_retryTimes<=0)
		{
			m_retryTimes = 0;
			m_maxTimeOut = 0;
			m_dampTiem = 0;
		}
		else
		{
			if(m_maxTimeOut<=0)
			{
				m_maxTimeOut = 0;
			}
			if(m_dampTiem<=0)
			{
				m_dampTiem = 0;
			}
		}
	}
	
	/**
	 * Each retry lowers the count by one and the timeout by the damp. For example, 3 retries,
	 * timeout 20 and damp 5 become 2 retries and timeout 15. It always reconnects to the
	 * configured auth host, never to a redirect host.
	 */
	private void RetryConnect()
	{
			Close();
			CancelSendTimer();
			--m_retryTimes;
			m_maxTimeOut -= m_dampTiem;
			Log.v("AJMconnService","RetryTimes = "+m_retryTimes+"; MaxTiemOut = "+m_maxTimeOut);
			m_mconnSocket = new AJSocketService();
			m_mconnSocket.SetDelegate(this);
			m_mconnSocket.ConnectWithServer(AJDynamicConfig.GetInstance().GetAuthHost(), AJDynamicConfig.GetInstance().GetAuthPort());
			m_mconnSocket.SetMaxTimeOut(m_maxTimeOut);
			m_thread = new Thread(m_mconnSocket);
			m_thread.start();
			
			m_state = AJMconnState.AJMconnStateConnecting;
			m_isOpen = true;
			// Sends the cached request again, which is the last one stored by a login call,
			// HandleStrAccount or redirect.
			m_mconnSocket.SendProtocol(m_sendBuffer);
			StartSendTimer();
	}
	
}
