/*
 * Keeps the session state on one shared instance: the Android context, auth and login states,
 * account credentials and the chosen launch option. Other components read and write this state,
 * and this class routes requests to open platform screens. Initialized must run before anything
 * else, because every Toast and startActivity call here uses the stored m_context.
 * LaunchMainViewWithOption checks the auth and login states in turn and starts authentication,
 * re-authentication or platform login as needed. Only once connected does it open the chosen
 * screen, or for microblog options first query the user's microblog status and continue in the
 * async callback. Logout and ApplicationBecameInactive tear the session down again.
 */
package com.welvaRen;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.welvaRen.api.AJAuthService;
import com.welvaRen.api.AJMicroblogService;
import com.welvaRen.api.IAppleJuiceCallBack;
import com.welvaRen.application.AJApplicationList;
import com.welvaRen.blog.AJBlogEditShare;
import com.welvaRen.blog.AJBlogImagePreview;
import com.welvaRen.blog.AJBlogNoEditShare;
import com.welvaRen.common.AJMyGameList;
import com.welvaRen.common.AJOperationalLog;
import com.welvaRen.common.AJUserFriendList;
import com.welvaRen.db.AJSQLLite;
import com.welvaRen.invitating.AJInvitateContactPeople;
import com.welvaRen.invitating.AJInvitateFriends;
import com.welvaRen.network.AJErrorNo;
import com.welvaRen.network.AJLogConnService;
import com.welvaRen.network.AJTconndService;
import com.welvaRen.network.AJWLogin;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusAddTwitterAtteRes;
import com.welvaRen.network.protocol.TIgamePlusGetTwitterStatusRes;
import com.welvaRen.network.requests.AJBlogRequest;
import com.welvaRen.service.AJLogReportService;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJImageTools;
import com.welvaRen.tools.AJMethodUtils;
import com.welvaRen.tools.AJNetworkUtils;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.AJAdBanner;
import com.welvaRen.ui.AJCenterActivity;
import com.welvaRen.ui.AJHomePage;
import com.welvaRen.ui.AJHonorActivity;
import com.welvaRen.ui.AJRankActivity;
import com.welvaRen.ui.common.AJActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reached through GetInstance. The instance fields are public and written directly by other
 * classes, so the getters and setters are not the only path to this state.
 */
public class AppleJuice {

	/**
	 * Static list shared by every caller. It is created lazily in lauchBanner and searched by tag
	 * in closeBanner.
	 */
	public static ArrayList<AJAdBanner> m_bannerArray;
	
	public static long PLATFORM_APPID 					= 2104321L;
	
	/**
	 * Created lazily by GetInstance with no locking, so the first call creates it.
	 */
	private static AppleJuice sInstance = null;				// AppleJuice单例模式

	public long m_appId									= 0;
	/**
	 * Only element 0 is used, as the app id passed to the auth view when the array is non-null and
	 * non-empty.
	 */
	public long[] m_subAppId							= null;
	public int m_keyType								= 0;
	/**
	 * LaunchMainViewWithOption branches on this: None triggers a platform login, Connecting shows
	 * the wait view, and only Connected opens a screen at once.
	 */
	public enum AJLoginState
	{
		AJLoginStateNone,
		AJLoginStateConnecting,
		AJLoginStateConnected,
	};
	
	/**
	 * LaunchMainViewWithOption checks this before the login state: None starts the auth view, and
	 * Expired re-authenticates with saved info.
	 */
	public enum AJAuthState
	{
		AJAuthStateNone,
		AJAuthStateAuthoring,
		AJAuthStateExpired,
		AJAuthStateReauthoring,			
		AJAuthStateAuthorized,	
	}
	
	public enum AJBlogStatus			//增加微博状态
	{
		AJBlogCheck,
	}
	
	/**
	 * Starts at -1 and is set from the server's iStatus in HandleBlogUserStatus; 1 means microblog
	 * is enabled.
	 */
	private int m_blogUserStatus 		= -1;
	private AJBlogStatus m_blogStatus;
	
	/**
	 * The three AJBlog options are routed through checkBlogUserStatus; the others go to
	 * LanuchMainViewWithOption.
	 */
	public enum AJLaunchRootViewOption
	{
		AJMainView,
		AJMainViewAndHonor,
		AJMainViewAndInvite,
		AJMainViewAndRank,
		
		AJHonorView,
		AJRankView,
		AJInviteView,
		AJInviteContactView,
		AJBlogEditShare,	//增加微博分享(有编辑功能)
		AJBlogNoEditShare,	//增加微无编辑功能
		AJBlogListen,		//增加微博收听
		AJMoreApp,
	}
	
	public long m_gameID								= 0;			// 当前游戏ID
	public String m_gameName							= null;			// 当前游戏名称
	public boolean m_hasAuthView						= false;		// 标志是否正在登陆handle
	public boolean m_showTips							= true;
	public byte[] m_TGTGT								= null;			// TGT校验
	public  String m_account							= null;			// 登陆帐号
	public long m_Uin									= 0;			// 登陆号码
	public String m_userName							= null;
	public String m_userHeadURL							= null;
	public boolean m_authAuth							= true;	
	public boolean m_savePassword						= true;
	public boolean m_launchUI							= false;
	/**
	 * Must be set by Initialized; every Toast and startActivity in this class dereferences it.
	 */
	public Context m_context							= null;
	public boolean m_isMainViewDisplaying				= false;
	public boolean m_firstLuanchView					= true;

	/**
	 * May be null; each callback site checks it before calling.
	 */
	private IAppleJuiceCallBack m_delegate				= null;

	public AJLaunchRootViewOption m_launchOption		= AJLaunchRootViewOption.AJMainView;
	private AJAuthState m_authState						= AJAuthState.AJAuthStateNone;
	private AJLoginState m_loginState					= AJLoginState.AJLoginStateNone;

	/**
	 * Lazy creation on first call; every later call returns the same object.
	 */
	public static AppleJuice GetInstance() {
		if (sInstance == null) {
			sInstance = new AppleJuice();
		}
		return sInstance;
	}

	/**
	 * Order matters: the context is stored first so the services started below can reach it
	 * through GetInstance.
	 */
	public static void Initialized(Context context) {

		GetInstance().m_context = context;

		// Builds the game's resource class name from its package, e.g. package "a.b" gives
		// "a.b.R".
		AJGlobalInfo.game_R_className = context.getPackageName() + ".R";

		// 加载动态库
		System.loadLibrary("AppleJuice");

		// Forces creation of the method-utils singleton now rather than on first use.
		AJMethodUtils.GetInstance();

		// 静态配置与动态配置
		AJConfig.GetInstance();
		// Creates both configuration singletons; the login host and port are later read from
		// AJDynamicConfig.
		AJDynamicConfig.GetInstance();
		
		// 初始化图片的存储路径
		AJImageTools.InitSavePaths();

		// 日志上传任务开启
		AJLogConnService.GetInstance().StartService();
		
	}

	public Context GetContext() {
		return m_context;
	}

	public void SetDelegate(IAppleJuiceCallBack delegate) {
		m_delegate = delegate;
	}

	public IAppleJuiceCallBack GetDelegate() {
		return m_delegate;
	}

	public void SetLoginState(AJLoginState state) {
		m_loginState = state;
	}

	public void SetAuthState(AJAuthState state) {
		m_authState = state;
	}
	
	public void SetBlogState(AJBlogStatus state) {		//增加微博状态设置
		m_blogStatus = state;
	}

	public AJLoginState GetLoginState() {
		return m_loginState;
	}

	public AJAuthState GetAuthState() {
		return m_authState;
	}
	
	public AJBlogStatus GetBlogStatus() {       //增加微博状态获取
		return m_blogStatus;
	}
	
	public boolean HasAuthView() {
		return m_hasAuthView;
	}

	public void HasAuthView(boolean hasAuthView) {
		m_hasAuthView = hasAuthView;
	}

	/**
	 * Auto auth needs both a nonzero uin and a saved TGT; Logout clears both, so this returns
	 * false afterwards.
	 */
	public boolean CanAutoAuth() {
		return m_Uin != 0 && m_TGTGT != null;
	}

	public void ShowToastTips(String text) {
		Toast toast = Toast.makeText(m_context, text, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * The visibility flag is updated before the delegate is told, so a delegate reading
	 * m_isMainViewDisplaying sees the new value.
	 */
	public void ActivityWillAppear() {
		m_isMainViewDisplaying = true;
		if (m_delegate != null) {
			m_delegate.AppleJuiceActivityWillAppear();
		}
	}

	public void ActivityWillDisappear() {
		m_isMainViewDisplaying = false;
		if (m_delegate != null) {
			m_delegate.AppleJuiceActivityWillDisappear();
		}
	}

	/**
	 * If the check screen is already on top, a new code request means the last input was wrong, so
	 * it shows an error toast and stops its loading view instead of restarting the screen.
	 */
	public void ShowLoginCheckView(String url) {
		if (AJGlobalInfo.currentActivity != null && AJGlobalInfo.currentActivity.getClass() == AJLoginCheck.class) {
			ShowToastTips("输入验证码有误，请重试");
			((AJLoginCheck) AJGlobalInfo.currentActivity).closeLoading();
		} else {
			Intent intent = new Intent();
			intent.putExtra("IMAGEURL", url);
			// NEW_TASK is needed because m_context may not be an Activity, and Android requires
			// this flag to start an activity from a non-Activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(m_context, AJLoginCheck.class);
			// The current screen is finished before the check screen starts, so only one
			// login-flow screen stays open.
			if (AJGlobalInfo.currentActivity != null)
				AJGlobalInfo.currentActivity.finish();
			m_context.startActivity(intent);
		}
	}
	
	/**
	 * Same flow as the URL variant, but passes the image bytes under "IMAGEBYTE".
	 */
	public void ShowLoginCheckView(byte[] bmByte) {
		if (AJGlobalInfo.currentActivity != null && AJGlobalInfo.currentActivity.getClass() == AJLoginCheck.class) {
			ShowToastTips("输入验证码有误，请重试");
			((AJLoginCheck) AJGlobalInfo.currentActivity).closeLoading();
		} else {
			Intent intent = new Intent();
			intent.putExtra("IMAGEBYTE", bmByte);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(m_context, AJLoginCheck.class);
			if (AJGlobalInfo.currentActivity != null)
				AJGlobalInfo.currentActivity.finish();
			m_context.startActivity(intent);
		}
	}

	/**
	 * If the login screen is already on top, it only hides its loading view. Otherwise it closes
	 * any other login-flow screen, marks that an auth view is up, and starts AJLogin.
	 */
	public void ShowLoginView() {
		if (AJGlobalInfo.currentActivity != null && AJGlobalInfo.currentActivity.getClass() == AJLogin.class) {
			((AJLogin) AJGlobalInfo.currentActivity).HideLoadingView();
		} else {
			HideCurrentView();
			GetInstance().HasAuthView(true);
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(m_context, AJLogin.class);
			m_context.startActivity(intent);
		}
	}
	
	
	/**
	 * Writes static fields of AJInvitateContactPeople, so the values apply to every later contact
	 * invite screen.
	 */
	public void setSmsValue(String smsContet,String smsKey){
		AJInvitateContactPeople.SMSCONTENT = smsContet;
		AJInvitateContactPeople.KEY = smsKey;
	}
	
	
	public void ShowLoadingWaitView() {
		Intent intent = new Intent();
		intent.setClass(m_context, AJAutoLogin.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		m_context.startActivity(intent);
	}
	
	/**
	 * Same wait screen as ShowLoadingWaitView, with showTextFlag 1 passed to AJAutoLogin.
	 */
	public void ShowLoadingBlogCheckView() {    //增加微博CheckView
		Intent intent = new Intent();
		intent.putExtra("showTextFlag", 1);
		intent.setClass(m_context, AJAutoLogin.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		m_context.startActivity(intent);
	}

	/**
	 * Closes the current activity only when it is one of the three login-flow screens; any other
	 * screen is left open and stays recorded.
	 */
	public void HideCurrentView() {
		if (AJGlobalInfo.currentActivity != null) {
			Class<?> cls = AJGlobalInfo.currentActivity.getClass();
			if (cls != AJLogin.class && cls != AJAutoLogin.class && cls != AJLoginCheck.class) {
				return;
			}
			Log.w("close ", "HideCurrentView");
			AJGlobalInfo.currentActivity.finish();
			// Cleared so later checks against currentActivity do not touch the finished activity.
			AJGlobalInfo.currentActivity = null;
		}
	}

	public void RemoveAllCache() {
		
	}
	
	/**
	 * blogType 0 fills the editable share screen and 1 the non-editable one; both set the shared
	 * screenshot bitmap, and any other value changes nothing.
	 */
	public void setBlogValue(int blogType,Bitmap blogBitmap,String blogContent,String blogMessage){
		if(blogType ==  0){
			AJBlogImagePreview.m_screenShotBitmap = blogBitmap;
			AJBlogEditShare.m_blogContent = blogContent;
			AJBlogEditShare.m_blogMessage = blogMessage;
		}else if(blogType ==  1){
			AJBlogImagePreview.m_screenShotBitmap = blogBitmap;
			AJBlogNoEditShare.m_blogContent = blogContent;
			AJBlogNoEditShare.m_blogMessage = blogMessage;
		}
	}

	/**
	 * Example: auth Authorized, login Connected, option AJRankView. No branch of the state chain
	 * fires, m_launchUI and the option are stored, and LanuchMainViewWithOption opens
	 * AJRankActivity.
	 */
	public void LaunchMainViewWithOption(AJLaunchRootViewOption launchOption) {
		AJActivity.setCanShowGameManager(false);//设置进入应用前，应用管理都重置为未启动
		// Only one branch of this chain runs, and the auth state is checked before the login
		// state.
		if(m_authState == AJAuthState.AJAuthStateNone) {
			if(GetInstance().m_subAppId != null && GetInstance().m_subAppId.length > 0){
				AJAuthService.LaunchAuthView(AJGlobalInfo.s_canCancel,GetInstance().m_subAppId[0], GetInstance().m_showTips, GetInstance().m_keyType);
			}else
				AJAuthService.LaunchAuthView(0L);
			
		} else if(m_authState == AJAuthState.AJAuthStateExpired){
			AJWLogin.GetInstance().AuthWithSavedInfo();
		} else if(m_loginState == AJLoginState.AJLoginStateNone) {
			// Without a network it shows a toast and returns early, so neither m_launchUI nor
			// m_launchOption is updated.
			if(!AJTools.IsNetworkAvailable() && GetInstance().m_context != null)
			{
				AJTools.makeText(GetInstance().m_context, "您的网络状况不稳定，请检查",Toast.LENGTH_SHORT).show();
				return;
			}
			AJTconndService.GetInstance().LoginPlatform(AJDynamicConfig.GetInstance().GetLoginHost(), AJDynamicConfig.GetInstance().GetLoginPort(), true, false);
		} else if(m_loginState == AJLoginState.AJLoginStateConnecting) {
			ShowLoadingWaitView();
			AJTconndService.GetInstance().SetShowUI(true);
		}
		// The flag and option are stored in every non-returning case, so later readers of
		// m_launchOption see this request even when the screen is not opened here.
		GetInstance().m_launchUI = true;
		m_launchOption = launchOption;
		// A screen opens from this method only when already connected; microblog options first
		// need the server status check.
		if(m_loginState==AJLoginState.AJLoginStateConnected){
			if (m_launchOption == AJLaunchRootViewOption.AJBlogEditShare || m_launchOption == AJLaunchRootViewOption.AJBlogNoEditShare ||m_launchOption == AJLaunchRootViewOption.AJBlogListen) {
				checkBlogUserStatus();
			}else{
				LanuchMainViewWithOption();
			}
		}
	}
	
	/**
	 * Each banner is tagged with its dwLoc boxed as a Long so closeBanner can find it by location.
	 */
	public View lauchBanner(Context context,Activity activity,int width, int _height, long uin, long gameId, long dwLoc) {
		if(m_bannerArray == null){
			m_bannerArray = new ArrayList<AJAdBanner>();
		}
		AJAdBanner aJAdBanner = new AJAdBanner(context,activity,width, _height, uin, gameId, dwLoc);
		aJAdBanner.setTag(dwLoc);
		m_bannerArray.add(aJAdBanner);
		return aJAdBanner;
		
	}
	
	/**
	 * Closes only the first banner whose tag matches dwLoc; the banner stays in the list.
	 */
	public void closeBanner(long dwLoc){
		if(null == m_bannerArray || m_bannerArray.size()==0)
			return;
		for(int i = 0;i <m_bannerArray.size();i++){
			// The Long tag is unboxed for the comparison, so values are compared, not references.
			if(((Long)m_bannerArray.get(i).getTag()) == dwLoc){
				m_bannerArray.get(i).closeBanner();
				break;
			}
		}
	}
	
	public void LaunchCenterView(){
		Intent intent = new Intent(m_context, AJCenterActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		m_context.startActivity(intent);
		
	}
	
	/**
	 * Maps m_launchOption to an activity and its extras. Single views get "singlePage" and the
	 * MainViewAnd options get "WithHomePage". The flags are cleared after the start.
	 */
	private void LanuchMainViewWithOption() {
		m_firstLuanchView = true;
		Intent intent = new Intent();
		if (m_launchOption == AJLaunchRootViewOption.AJMainView) {
			intent.setClass(m_context, AJHomePage.class);
			intent.putExtra("request", true);
		} else if (m_launchOption == AJLaunchRootViewOption.AJRankView) {
			intent.setClass(m_context, AJRankActivity.class);
			intent.putExtra("appID", GetInstance().m_gameID);
			intent.putExtra("appName", GetInstance().m_gameName);
			intent.putExtra("singlePage", true);
		} else if (m_launchOption == AJLaunchRootViewOption.AJHonorView) {
			intent.setClass(m_context, AJHonorActivity.class);
			intent.putExtra("appID", GetInstance().m_gameID);
			intent.putExtra("singlePage", true);
		} else if (m_launchOption == AJLaunchRootViewOption.AJInviteView) {
			intent.setClass(m_context, AJInvitateFriends.class);
			intent.putExtra("appID", GetInstance().m_gameID);
			intent.putExtra("singlePage", true);
		} else if (m_launchOption == AJLaunchRootViewOption.AJInviteContactView){
			intent.setClass(m_context, AJInvitateContactPeople.class);
			intent.putExtra("appID", GetInstance().m_gameID);
			intent.putExtra("singlePage", true);
		} else if (m_launchOption == AJLaunchRootViewOption.AJMainViewAndRank) {
			intent.setClass(m_context, AJRankActivity.class);
			intent.putExtra("appID", GetInstance().m_gameID);
			intent.putExtra("WithHomePage", true);
		} else if (m_launchOption == AJLaunchRootViewOption.AJMainViewAndHonor) {
			intent.setClass(m_context, AJHonorActivity.class);
			intent.putExtra("appID", GetInstance().m_gameID);
			intent.putExtra("WithHomePage", true);
		} else if (m_launchOption == AJLaunchRootViewOption.AJMainViewAndInvite) {
			intent.setClass(m_context, AJInvitateFriends.class);
			intent.putExtra("appID", GetInstance().m_gameID);
			intent.putExtra("WithHomePage", true);
		} else if (m_launchOption == AJLaunchRootViewOption.AJMoreApp) {
			intent.setClass(m_context, AJApplicationList.class);
			intent.putExtra("singlePage", true);
			intent.putExtra("m_Uin", GetInstance().m_Uin);
		}
		// Set after the branch chain so the flag applies to every option.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		m_context.startActivity(intent);
		// Logs the option that was actually launched, after the start request.
		AJOperationalLog.RecordLog(m_launchOption);
		m_hasAuthView = false;
		m_launchUI = false;
	}
	
	/**
	 * Clears the launch flags, closes any login-flow screen and shows the blog-check wait screen
	 * before the async status request. The outcome is handled only in HandleBlogUserStatus.
	 */
	private void checkBlogUserStatus(){
		m_hasAuthView = false;
		m_launchUI = false;
		GetInstance().HideCurrentView();        
		GetInstance().SetBlogState(AJBlogStatus.AJBlogCheck);
		GetInstance().ShowLoadingBlogCheckView();
		
		// The callback runs HandleBlogUserStatus with the raw result map.
		AJBlogRequest.RequestTwitterStatusReq(GetInstance().m_Uin, new IRequestCallBack() {
			
			@Override
			public void RequestFinished(HashMap<String, Object> retMap) {
				HandleBlogUserStatus(retMap);
			}
		});
	}
	
	/**
	 * Resets the blog state and closes the wait screen, since AJAutoLogin is one of the screens
	 * HideCurrentView closes. A nonzero parse result goes to RequestFailed; otherwise the option
	 * decides which screen opens.
	 */
	private void HandleBlogUserStatus(HashMap<String, Object> retMap){
		GetInstance().SetBlogState(null);	//校验结束，等待界面可自行关闭
		GetInstance().HideCurrentView();
		TIgamePlusGetTwitterStatusRes tIgamePlusGetTwitterStatusRes = new TIgamePlusGetTwitterStatusRes();
		// Fills the response object from the map; nonzero means the request or parsing failed.
		int ret = AJNetworkUtils.ProccessRetMap(retMap, tIgamePlusGetTwitterStatusRes);
		if (ret != 0){
			RequestFailed(ret);
			return;
		}else{
			GetInstance().HideCurrentView();
			// Stored so the status is kept after this callback; only 1 lets any of the three
			// options go ahead.
			m_blogUserStatus = tIgamePlusGetTwitterStatusRes.iStatus;
			if (m_launchOption == AJLaunchRootViewOption.AJBlogEditShare) {
				if (m_blogUserStatus == 1) {//打开了微博服务，可以使用
					Intent intent = new Intent();
					intent.setClass(m_context, AJBlogEditShare.class);
					intent.putExtra("appID", GetInstance().m_gameID);
					intent.putExtra("singlePage", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					m_context.startActivity(intent);
					m_hasAuthView = false;
					m_launchUI = false;
					AJOperationalLog.RecordLog(m_launchOption);
				}else{
					ShowToastTips("对不起，您需要开通微博功能");
				}
			}else if(m_launchOption == AJLaunchRootViewOption.AJBlogNoEditShare){
				if (m_blogUserStatus == 1) {//打开了微博服务，可以使用
					Intent intent = new Intent();
					intent.setClass(m_context, AJBlogNoEditShare.class);
					intent.putExtra("appID", GetInstance().m_gameID);
					intent.putExtra("singlePage", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					m_context.startActivity(intent);
					m_hasAuthView = false;
					m_launchUI = false;
					AJOperationalLog.RecordLog(m_launchOption);
				}else{
					ShowToastTips("对不起，您需要开通微博功能");
				}
			}else if (m_launchOption == AJLaunchRootViewOption.AJBlogListen) {
				// Listening needs a second request, so the wait screen comes back in
				// TIgamePlusAddTwitterAtteReqAction.
				if (m_blogUserStatus == 1) {//打开了微博服务，可以使用
					TIgamePlusAddTwitterAtteReqAction();
				}else{
					ShowToastTips("对不起，您需要开通微博功能");
				}
			}
		}
	}
	
	/**
	 * Shows the wait screen again and asks to follow every id in AJMicroblogService.uimArray,
	 * sending its length as the count.
	 */
	private void TIgamePlusAddTwitterAtteReqAction(){
		GetInstance().SetBlogState(AJBlogStatus.AJBlogCheck);
		GetInstance().ShowLoadingBlogCheckView();
		AJBlogRequest.TIgamePlusAddTwitterAtteReq(AJMicroblogService.uimArray.length, AJMicroblogService.uimArray, new IRequestCallBack() {
			
			@Override
			public void RequestFinished(HashMap<String, Object> retMap) {
				HandleAddListenMicroblog(retMap);
			}
		});
	}
	
	/**
	 * Two checks must both pass for success: the transport and parse result, then stResult.iRet in
	 * the response. Either failing shows the same failure toast.
	 */
	private void HandleAddListenMicroblog(HashMap<String, Object> retMap){
		GetInstance().SetBlogState(null);
		GetInstance().HideCurrentView();
		TIgamePlusAddTwitterAtteRes tIgamePlusAddTwitterAtteRes = new TIgamePlusAddTwitterAtteRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, tIgamePlusAddTwitterAtteRes);
		if (ret != 0){
			Toast.makeText(GetInstance().m_context, "收听失败，请稍候再试!", Toast.LENGTH_SHORT).show();
			return;
		}else{
			// Only on full success are the auth and launch flags cleared.
			if (tIgamePlusAddTwitterAtteRes.stResult.iRet == 0) {
				GetInstance().m_hasAuthView = false;
				GetInstance().m_launchUI = false;
				Toast.makeText(GetInstance().m_context, "收听成功!", Toast.LENGTH_SHORT).show();
				return;
			}else{
				Toast.makeText(GetInstance().m_context, "收听失败，请稍候再试!", Toast.LENGTH_SHORT).show();
				return;
			}
		}
	}
	
	/**
	 * Turns the code into text through AJErrorNo and shows it as a long toast.
	 */
	public void RequestFailed(int errorCode) {
		String errorDesc = AJErrorNo.sGetErrorDescription(errorCode);
		Toast.makeText(m_context, errorDesc, Toast.LENGTH_LONG).show();
	}

	/**
	 * Account data in the database is wiped only when cleanAccountInfo is true. Cached lists and
	 * both login services are reset, the delegate is notified, then the local state goes back to
	 * its defaults.
	 */
	public void Logout(boolean cleanAccountInfo) {
		Log.w("logout", "logout");
		if (cleanAccountInfo)
			AJSQLLite.CleanUserInfo();
		
		AJUserFriendList.GetInstance().Reset();
		AJMyGameList.GetInstance().Reset();
		
		AJWLogin.GetInstance().Logout();
		AJTconndService.GetInstance().LogOut();
		
		if (m_delegate != null) {
			m_delegate.AppleJuiceLogout();
		}

		// These reset values match the field initialisers, so the next launch begins from the None
		// states.
		m_hasAuthView = false;
		m_authAuth = true;
		m_savePassword = true;
		m_authState = AJAuthState.AJAuthStateNone;
		m_loginState = AJLoginState.AJLoginStateNone;

		// Clearing uin and TGT makes CanAutoAuth false until a new login.
		m_Uin = 0;
		m_account = null;
		m_TGTGT = null;
	}

	/**
	 * Compares the package of the top activity in the first running task with this app's package;
	 * if they differ, the session is torn down.
	 */
	public void CheckApplicationActive() {

		try {
			ActivityManager am = (ActivityManager) m_context.getSystemService(Context.ACTIVITY_SERVICE);
			// Asks for one task only, the one at the front.
			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			if (!taskInfo.isEmpty()) {
				ComponentName topActivity = taskInfo.get(0).topActivity;
				// When this app's package is on top, the session is kept.
				if (!topActivity.getPackageName().equals(m_context.getPackageName())) {
					ApplicationBecameInactive();
				}
			}
		} catch (Exception e) {
			// Any exception, such as a missing context or a failed system call, is printed and
			// swallowed, and the session is kept.
			e.printStackTrace();
		}

	}

	/**
	 * Clears the auth-view flag, closes the connection only if it is open, marks the login service
	 * closed and logs it out, then sets auth to None so the next launch re-authenticates.
	 */
	private void ApplicationBecameInactive() {
		AppleJuice.GetInstance().HasAuthView(false);
		
		if (AJTconndService.GetInstance().IsOpen()){
			AJTconndService.GetInstance().Close();
		}
		AJWLogin.GetInstance().SetOpen(false);
		AJWLogin.GetInstance().Logout();
		
		AppleJuice.GetInstance().SetAuthState(AJAuthState.AJAuthStateNone);
	}

	/**
	 * Stops the log report service started elsewhere; it uses m_context, so Initialized must have
	 * run.
	 */
	public void StopService() {
		Intent intent = new Intent(m_context, AJLogReportService.class);
		m_context.stopService(intent);
	}
	
}
