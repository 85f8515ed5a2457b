/*
 * Drives account login through a WtloginHelper subclass held by one lazily created instance, and
 * keeps the shared AppleJuice state (account, uin, saved password signature, auth state) in step
 * with each attempt. A public Auth method records the account and auth type and starts a timing
 * log. The private AuthWithAccount then moves the auth state to authoring or reauthoring and asks
 * the helper for tickets, with or without a password. The helper answers through its overridden
 * callbacks, which funnel into HandleMessage; that ends the timing and branches to success,
 * verify-code picture, or failure handling. Cancel and failure paths roll the auth state back, and
 * InitHelp replaces the helper so a later attempt starts fresh.
 */
package com.welvaRen.network;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welvaRen.AJConfig;
import com.welvaRen.AJDynamicConfig;
import com.welvaRen.AppleJuice;
import com.welvaRen.AppleJuice.AJAuthState;
import com.welvaRen.api.AJAuthService;
import com.welvaRen.common.AJBasicInfo;
import com.welvaRen.db.AJSQLLite;
import com.welvaRen.tools.AJMethodUtils;

import java.util.HashMap;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WloginSimpleInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.tools.util;

public class AJWLogin {

	/**
	 * Created on the first GetInstance call; nothing else writes it.
	 */
	private static AJWLogin m_instance;
	/**
	 * Set true once a ticket request has been sent, and back to false by success or failure
	 * handling; the cancel paths leave it as it is.
	 */
	private boolean m_isOpen = false;
	private AJWLoginHelp m_wLoginHelp;
	/**
	 * Receives picture refresh notices for the verify-code view; it may be null, and every use
	 * checks for that.
	 */
	private IRefreshVerifyCode m_delegate;
	/**
	 * Timing key started by the public Auth methods and ended in HandleMessage; AuthWithSavedInfo
	 * does not set it, so it keeps the previous attempt's key, or null before any attempt.
	 */
	private String m_logType;
	/**
	 * Only AutoSave changes success handling: the saved password signature is then neither
	 * overwritten nor saved again.
	 */
	private AJAuthType m_authType;

	private enum AJAuthType{
		NormalAccount,
		EmailAccount,
		AutoSave
	}

	/**
	 * Overloads with a byte[][] st parameter answer sub-app requests and pass the filled tickets
	 * on; the others pass null for st.
	 */
	private class AJWLoginHelp extends WtloginHelper{

		private AJWLoginHelp() {
		}

		public void OnGetStWithPasswd(String userAccount, long dwAppid, long[] dwSubAppid, String userPasswd,
				WUserSigInfo userSigInfo, byte[][] st, int ret) {
			Log.d("AJWLogin", "OnGetStWithPasswd: has sub app");
			AJWLogin.this.HandleMessage(userSigInfo, st, ret);
		}

		public void OnGetStWithPasswd(String userAccount, long dwAppid, String userPasswd,
				WUserSigInfo userSigInfo, int ret) {
			Log.d("AJWLogin", "OnGetStWithPasswd: has not sub app");
			AJWLogin.this.HandleMessage(userSigInfo, null, ret);
		}

		public void OnGetStWithoutPasswd(String userAccount, long dwSrcAppid, long dwDstAppid, long[] dwDstSubAppid,
				WUserSigInfo userSigInfo, byte[][] st, int ret) {
			Log.d("AJWLogin", "OnGetStWithoutPasswd: has sub app");
			AJWLogin.this.HandleMessage(userSigInfo, st, ret);
		}

		public void OnGetStWithoutPasswd(String userAccount, long dwSrcAppid, long dwDstAppid,
				WUserSigInfo userSigInfo, int ret) {
			Log.d("AJWLogin", "OnGetStWithoutPasswd: has not sub app");
			AJWLogin.this.HandleMessage(userSigInfo, null, ret);
		}

		public void OnCheckPictureAndGetSt(String userAccount, byte[] userInput,
				WUserSigInfo userSigInfo, byte[][] st, int ret) {
			Log.d("AJWLogin", "OnCheckPictureAndGetSt: has sub app");
			// S_GET_IMAGE only asks the delegate to refresh the picture; HandleMessage is skipped, so
			// no timing ends and no success or failure runs.
			if (ret == util.S_GET_IMAGE) {
				if(null != AJWLogin.this.m_delegate)
				{
					AJWLogin.this.m_delegate.Refresh();
				}
				return;
			} else {
				AJWLogin.this.HandleMessage(userSigInfo, st, ret);
				return;
			}
		}

		public void OnCheckPictureAndGetSt(String userAccount, byte[] userInput,
				WUserSigInfo userSigInfo, int ret) {
			Log.d("AJWLogin", "OnCheckPictureAndGetSt: has not sub app");
			if (ret == util.S_GET_IMAGE) {
				if(null != AJWLogin.this.m_delegate)
				{
					AJWLogin.this.m_delegate.Refresh();
				}
				return;
			} else {
				AJWLogin.this.HandleMessage(userSigInfo, null, ret);
				return;
			}
		}

		/**
		 * An errorCode of 0 hands the new picture bytes to the delegate, and any other value
		 * reports a failed refresh; nothing happens without a delegate.
		 */
		public void OnRefreshPictureData(String userAccount, byte[] pictureData, int errorCode) {
			Log.d("AJWLogin", "OnRefreshPictureData");
			if(null != AJWLogin.this.m_delegate) {
				if (errorCode == 0) {
					AJWLogin.this.m_delegate.RefreshSuccess(pictureData);
				} else {
					AJWLogin.this.m_delegate.RefreshFailed();
				}
			}
		}

		public void OnException(Exception e) {
			Log.e("AJWLogin", String.valueOf(e));
		}

	}

	private AJWLogin() {
		this.InitHelp();
	}

	/**
	 * Called from the constructor, Logout and both cancel handlers; each call replaces the helper
	 * with a new one set to this app's version, the device id if there is one, and a timeout of
	 * 30000.
	 */
	private void InitHelp(){

		this.m_wLoginHelp =  null;
		this.m_wLoginHelp = new AJWLoginHelp();
		this.m_wLoginHelp.SetAppClientVersion(this.GetVersion());
		// A phone without telephony has no device id: the helper then goes without an IMEI.
		String strDeviceId = ((TelephonyManager) AppleJuice.GetInstance().GetContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		if (strDeviceId != null) {
			this.m_wLoginHelp.SetIMEI(strDeviceId.getBytes());
		}
		this.m_wLoginHelp.SetTimeOut(30000);
	}
	
	/**
	 * Lazily creates the single instance; constructing it reads the telephony service through the
	 * AppleJuice context, so that context must be set first.
	 */
	public static AJWLogin GetInstance(){

		if (m_instance == null) {
			m_instance = new AJWLogin();
		}
		return m_instance;
	}

	public void Logout() {
		this.InitHelp();
	}
	
	/**
	 * The refreshed picture arrives through OnRefreshPictureData, not as a return value.
	 */
	public void RefreshImage() {
		this.m_wLoginHelp.RefreshPictureData(AppleJuice.GetInstance().m_account, 0);
	}

	public void SetInterface(IRefreshVerifyCode delegate) {
		this.m_delegate = delegate;
	}

	public boolean IsOpen() {
		return this.m_isOpen;
	}
	
	public void SetOpen(boolean isOpen) {
		this.m_isOpen = isOpen;
	}
	
	public void AuthWithAccount(long uin, String password) {
		Log.i("AJWLogin", "AuthWithAccount");

		this.m_authType = AJAuthType.NormalAccount;

		AppleJuice.GetInstance().m_Uin = uin;
		// The uin as decimal text becomes the account name passed to the helper.
		AppleJuice.GetInstance().m_account = new StringBuilder(String.valueOf(uin)).toString().trim();	
		this.m_logType = "MconnAccountTime";
		AJBasicInfo.GetInstance().StartTiming(this.m_logType);

		WUserSigInfo sigInfo = new WUserSigInfo();
		this.AuthWithAccount(password, sigInfo);
	}
	
	public void AuthWithEmailAccount(String username, String password){
		Log.i("AJWLogin", "AuthWithEmailAccount");

		this.m_authType = AJAuthType.EmailAccount;

		// Email logins start with uin 0; HandleAuthSuccess fills it in from the helper's user
		// info.
		AppleJuice.GetInstance().m_Uin = 0L;
		AppleJuice.GetInstance().m_account = username;	
		this.m_logType = "MconnEmailAccountTime";
		AJBasicInfo.GetInstance().StartTiming(this.m_logType);

		WUserSigInfo sigInfo = new WUserSigInfo();
		this.AuthWithAccount(password, sigInfo);
	}

	/**
	 * Reuses the account already held in AppleJuice and logs in with its stored password signature
	 * and an empty password; no timing starts here.
	 */
	public void AuthWithSavedInfo(){
		Log.i("AJWLogin", "AuthWithSavedInfo");

		this.m_authType = AJAuthType.AutoSave;

		WUserSigInfo sigInfo = new WUserSigInfo();
		sigInfo._userPasswdSig = AppleJuice.GetInstance().m_TGTGT;

		this.AuthWithAccount("", sigInfo);
	}

	/**
	 * Call this after HandleAuthVerifyCode has shown the picture; the reply comes back through
	 * OnCheckPictureAndGetSt, where a request for a new picture only triggers a delegate refresh.
	 */
	public void AuthWithVerifyCode(byte[] userInput){
		Log.i("AJWLogin", "AuthWithVerifyCode");
		
		this.m_logType = "MconnVerifyCodeTime";
		AJBasicInfo.GetInstance().StartTiming(this.m_logType);

		WUserSigInfo sigInfo = new WUserSigInfo();

		if(AppleJuice.GetInstance().m_subAppId == null) {
			this.m_wLoginHelp.CheckPictureAndGetSt(AppleJuice.GetInstance().m_account, userInput, sigInfo, 0);

		} else {
			// One ticket slot per sub app id, filled by the helper; for example, two sub app ids
			// give an st of length 2.
			byte[][] st = new byte[AppleJuice.GetInstance().m_subAppId.length][];
			this.m_wLoginHelp.CheckPictureAndGetSt(AppleJuice.GetInstance().m_account, userInput, sigInfo, st, 0);
		}
	}

	private void AuthWithAccount(String password, WUserSigInfo sigInfo){

		// Any state other than none, such as expired or authorized, counts as a reauthorization;
		// that later decides whether failure falls back to expired and whether success shows UI.
		if (AppleJuice.GetInstance().GetAuthState() == AJAuthState.AJAuthStateNone) {
			AppleJuice.GetInstance().SetAuthState(AJAuthState.AJAuthStateAuthoring);
		} else {
			AppleJuice.GetInstance().SetAuthState(AJAuthState.AJAuthStateReauthoring);
		}
		
		// The helper decides from its own stored data whether a password is needed for
		// PLATFORM_APPID; without a password, the request uses m_appId as both the source and the
		// destination app.
		if(this.m_wLoginHelp.IsNeedLoginWithPasswd(AppleJuice.GetInstance().m_account, AppleJuice.PLATFORM_APPID)) {
			if(AppleJuice.GetInstance().m_subAppId == null){
				this.m_wLoginHelp.GetStWithPasswd(AppleJuice.GetInstance().m_account, AppleJuice.GetInstance().m_appId, password, sigInfo, 0);
			}else {
				byte[][] st = new byte[AppleJuice.GetInstance().m_subAppId.length][];
				this.m_wLoginHelp.GetStWithPasswd(AppleJuice.GetInstance().m_account,
						AppleJuice.GetInstance().m_appId,
						AppleJuice.GetInstance().m_subAppId, password, sigInfo, st, 0);
			}
		} else {
			if (AppleJuice.GetInstance().m_subAppId == null){
				this.m_wLoginHelp.GetStWithoutPasswd(AppleJuice.GetInstance().m_account, AppleJuice.GetInstance().m_appId,AppleJuice.GetInstance().m_appId, sigInfo, 0);
			}else {
				byte[][] st = new byte[AppleJuice.GetInstance().m_subAppId.length][];
				this.m_wLoginHelp.GetStWithoutPasswd(AppleJuice.GetInstance().m_account,
						AppleJuice.GetInstance().m_appId,
						AppleJuice.GetInstance().m_appId,
						AppleJuice.GetInstance().m_subAppId, sigInfo, st, 0);
			}
		}
		
		// Set after the request is issued, since the helper replies later through callbacks.
		this.m_isOpen = true;
	}

	/**
	 * Cancels the pending request, forgets the account, clears the auth view flag and tells the
	 * auth delegate, then fails every cached request with the cancel error.
	 */
	public void HandleAuthCancelled(){
		Log.i("AJWLogin", "HandleAuthCancelled");

		this.m_wLoginHelp.CancelRequest();
		this.InitHelp();

		AppleJuice.GetInstance().m_Uin = 0L;
		AppleJuice.GetInstance().m_account = null;

		AppleJuice.GetInstance().HasAuthView(false);

		AppleJuice.GetInstance().m_launchUI = false;

		if(AJAuthService.GetDelegate() != null){
			AJAuthService.GetDelegate().AuthServiceCancelled();
		}
		
		// Rolls back the state set in AuthWithAccount: a first login returns to none and a
		// reauthorization becomes expired, while other states stay as they are.
		if (AppleJuice.GetInstance().GetAuthState() == AJAuthState.AJAuthStateAuthoring)
		{
			AppleJuice.GetInstance().SetAuthState(AJAuthState.AJAuthStateNone);
		}
		else if (AppleJuice.GetInstance().GetAuthState() == AJAuthState.AJAuthStateReauthoring) {
			AppleJuice.GetInstance().SetAuthState(AJAuthState.AJAuthStateExpired);
		}
		

		AJTconndService.GetInstance().RemoveAllCacheRequests(AJErrorNo.AJ_ERROR_AUTH_CANCEL, false);
	}

	/**
	 * Unlike HandleAuthCancelled, this keeps the account and returns to the login view if one is
	 * shown.
	 */
	public void HandleLoginCancelled(){
		Log.i("AJWLogin", "HandleLoginCancelled");

		this.m_wLoginHelp.CancelRequest();
		this.InitHelp();

		if (AppleJuice.GetInstance().GetAuthState() == AJAuthState.AJAuthStateAuthoring)
		{
			AppleJuice.GetInstance().SetAuthState(AJAuthState.AJAuthStateNone);
		}
		else if (AppleJuice.GetInstance().GetAuthState() == AJAuthState.AJAuthStateReauthoring) {
			AppleJuice.GetInstance().SetAuthState(AJAuthState.AJAuthStateExpired);
		}

		if (AppleJuice.GetInstance().HasAuthView()) {
			AppleJuice.GetInstance().ShowLoginView();
		}
	}

	/**
	 * Ends the timing of the current log type before dispatching on ret.
	 */
	private void HandleMessage(WUserSigInfo userSigInfo, byte[][] st,int ret) {
		if(this.m_logType != null) {
			AJBasicInfo.GetInstance().EndTiming(this.m_logType);
		}

		if(ret == util.S_SUCCESS) {
			this.HandleAuthSuccess(userSigInfo, st);
		} else if(ret == util.S_GET_IMAGE) {
			this.HandleAuthVerifyCode();
		} else {
			this.HandleAuthFailed(ret);
		}
	}

	private void HandleAuthSuccess(WUserSigInfo userSigInfo, byte[][] st){
		Log.d("AJWLogin", "HandleAuthSuccess");

		AJBasicInfo.GetInstance().EndTiming("MconnTotalTime");

		this.m_isOpen = false;

		// Empty holder filled by GetBasicUserInfo; its uin replaces the one set at login, which
		// for email logins was 0.
		WloginSimpleInfo userInfo = new WloginSimpleInfo(0L, new byte[0], new byte[0], new byte[0], new byte[0]);
		this.m_wLoginHelp.GetBasicUserInfo(AppleJuice.GetInstance().m_account, userInfo);
		AppleJuice.GetInstance().m_Uin = userInfo._uin;
		
		if(this.m_authType != AJAuthType.AutoSave) {
			if (userSigInfo != null) {
				AppleJuice.GetInstance().m_TGTGT = userSigInfo._userPasswdSig;
				AJSQLLite.SaveUserInfo();
			}
		}

		AJAuthPackInterface.SetSigInfo(0, userSigInfo._userStSig);

		if(AppleJuice.GetInstance().GetAuthState() == AJAuthState.AJAuthStateAuthoring && AJAuthService.GetDelegate() != null) {
			HashMap<String, Object> authInfo = new HashMap<String, Object>();

			// With a key type and at least one sub app id, only the first sub app id is reported,
			// and the bits of m_keyType pick which extras go in: bit 0 the first sub app ticket,
			// bit 1 lsKey, bit 2 stWebSig. For example, an m_keyType of 5 (binary 101) adds stSig
			// and stWebSig but not lsKey.
			if (AppleJuice.GetInstance().m_keyType != 0 && AppleJuice.GetInstance().m_subAppId != null && AppleJuice.GetInstance().m_subAppId.length > 0) {
				authInfo.put("appID", AppleJuice.GetInstance().m_subAppId[0]);

				if ((AppleJuice.GetInstance().m_keyType & (1)) == 1) {
					if (st != null && st.length > 0) {
						authInfo.put("stSig", st[0]);
					}
				}
				if (((AppleJuice.GetInstance().m_keyType >> 1) & (1)) == 1) {
					authInfo.put("lsKey", userSigInfo._lsKey);
				}
				if (((AppleJuice.GetInstance().m_keyType >> 2) & (1)) == 1) {
					authInfo.put("stWebSig", userSigInfo._userStWebSig);
				}
				Log.w("AJWLogin", "it is not correct sig type, sig type = " + AppleJuice.GetInstance().m_keyType);
			} else {
				authInfo.put("appID", AppleJuice.GetInstance().m_appId);
			}

			AJAuthService.GetDelegate().AuthServiceSuccess(AppleJuice.GetInstance().m_Uin, authInfo);
		}

		// UI is shown only for a first login; a reauthorization keeps the current view.
		boolean showUI = false;
		if(AppleJuice.GetInstance().GetAuthState() == AJAuthState.AJAuthStateAuthoring) {
			showUI = true;
		} else {
			showUI = false;
		}
		
		if(showUI) {
			AppleJuice.GetInstance().HideCurrentView();
		}

		// The auth view flag and LoginPlatform's UI flag are true only when this is a first login
		// and m_launchUI is set; the tips flag also needs m_showTips.
		AppleJuice.GetInstance().HasAuthView(showUI && AppleJuice.GetInstance().m_launchUI);
		AJTconndService.GetInstance().LoginPlatform(AJDynamicConfig.GetInstance().GetLoginHost(), AJDynamicConfig.GetInstance().GetLoginPort(), showUI && AppleJuice.GetInstance().m_launchUI , showUI && AppleJuice.GetInstance().m_showTips);

		// Set last, because the checks above must still read the authoring state.
		AppleJuice.GetInstance().SetAuthState(AJAuthState.AJAuthStateAuthorized);
	}

	/**
	 * Records the error, clears the helper's stored login data for the account, and picks a toast
	 * text: codes 1 and 5 get one text, -1000 gets another, and all other codes get a generic one.
	 */
	private void HandleAuthFailed(Integer errorCode)
	{
		Log.d("AJWLogin", "HandleAuthFailed errorCode = " + errorCode);
		AJBasicInfo.GetInstance().SetMconnError(errorCode);
		AJBasicInfo.GetInstance().EndLog();

		this.m_wLoginHelp.ClearUserLoginData(AppleJuice.GetInstance().m_account);

		this.m_isOpen = false;

		if(errorCode == 1 || errorCode == 5) {
			AJMethodUtils.performSelector(AppleJuice.GetInstance(), "ShowToastTips", "您的帐号或密码有误，请重新输入");
		} else if(errorCode == -1000) {
			AJMethodUtils.performSelector(AppleJuice.GetInstance(), "ShowToastTips", "您的网络状况不稳定，请重试");
		} else {
			AJMethodUtils.performSelector(AppleJuice.GetInstance(), "ShowToastTips", "未知错误");
		}

		AppleJuice.GetInstance().m_authAuth = false;

		if (AppleJuice.GetInstance().GetAuthState() == AJAuthState.AJAuthStateAuthoring)
		{
			AppleJuice.GetInstance().SetAuthState(AJAuthState.AJAuthStateNone);
		}
		else if (AppleJuice.GetInstance().GetAuthState() == AJAuthState.AJAuthStateReauthoring) {
			AppleJuice.GetInstance().SetAuthState(AJAuthState.AJAuthStateExpired);
		}

		// With a login view the user can retry, so cached requests stay; otherwise they all fail
		// with this error code.
		if (AppleJuice.GetInstance().HasAuthView()) {
			AppleJuice.GetInstance().ShowLoginView();
		} else {
			AJTconndService.GetInstance().RemoveAllCacheRequests(errorCode,false);
		}
	}

	/**
	 * Shows the verify-code view with the picture bytes the helper holds for the account; the
	 * user's answer goes to AuthWithVerifyCode.
	 */
	private void HandleAuthVerifyCode(){
		byte[] bmByte = this.m_wLoginHelp.GetPictureData(AppleJuice.GetInstance().m_account);
		AppleJuice.GetInstance().ShowLoginCheckView(bmByte);
	}

	private int GetVersion(){

		// "1.2.3" becomes 0x10203
		String sVersion = AJConfig.GetInstance().GetVersion().replace(".", "0");
		// Each dot became a zero digit and the result is read as hex, so "1.2.3" gives 66051,
		// while "1.10.2" reads as 0x110002.
		sVersion = "0x" + sVersion;
		int iVersion = 0;
		try {
			iVersion = Integer.decode(sVersion).intValue();
		} catch (Exception exception) {
			Log.e("AJWLogin", "GetVersion: " + exception);
		}

		return iVersion;
	}
}
