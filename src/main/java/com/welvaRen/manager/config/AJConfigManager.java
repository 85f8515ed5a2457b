/*
 * Fetches the dynamic configuration from a server through AJConfigConnService, loads it into
 * AJDynamicConfig, saves it to the local "AJConfig" store, and then resumes the auth or login flow
 * that asked for it. UpdateConfig records which flow to follow and snapshots that flow's current
 * host and port, then starts the fetch. The connection service answers through GetConfigSuccess or
 * GetConfigFailed. An unchanged address counts as a failure; a changed one resets authentication
 * or reconnects and logs in.
 */
package com.welvaRen.manager.config;

import android.util.Log;

import com.welvaRen.AJDynamicConfig;
import com.welvaRen.AppleJuice;
import com.welvaRen.network.AJBufferStream;
import com.welvaRen.network.AJConfigConnService;
import com.welvaRen.network.AJErrorNo;
import com.welvaRen.network.AJTconndService;
import com.welvaRen.tools.AJTools;

/**
 * Singleton that registers itself as the connection service's callback, so every fetch result
 * comes back to this one instance.
 */
public class AJConfigManager implements IConfigCallBack {
	
	private static AJConfigManager m_instance = null;
	
	private AJConfigConnService m_configConnService;
	private boolean m_isUpdated; // 是否已经从服务器更新过配置
	private AJConfigFollowState m_followState; // 记录配置更新完成后，跟随到哪个服务
	/**
	 * Address of the followed service before the fetch; ConfigUpdated compares the new address
	 * with it. Set to "" and 0 when following None.
	 */
	private String m_oldHost;
	private int m_oldPort;
	
	// 记录key值
	public static String KEY_GAME_ID = "gameId";
	public static String KEY_CONFIG_VERSION = "configVersion";
	public static String KEY_AUTH_HOST = "authHost";
	public static String KEY_AUTH_PORT = "authPort";
	public static String KEY_LOGIN_HOST = "loginHost";
	public static String KEY_LOGIN_PORT = "loginPort";
	public static String KEY_LOG_HOST = "logHost";
	public static String KEY_LOG_PORT = "logPort";
	public static String KEY_LOG_LEVEL = "logLevel";
	public static String KEY_LOG_INTERVAL = "logInterval";
	
	
	// 更新配置成功后，跟随到哪个服务
	public enum AJConfigFollowState {
		/**
		 * Auth makes a changed address reset the auth state, Login makes it open the login
		 * connection and log in, and None makes ConfigUpdated and GetConfigFailed do nothing.
		 */
		Auth,
		Login,
		None
	};
	
	// 构造函数
	private AJConfigManager() {
		m_configConnService = new AJConfigConnService();
		m_configConnService.SetCallBack(this);
		m_isUpdated = false;
	}
	
	public static AJConfigManager GetInstance() {
		if (m_instance == null) {
			m_instance = new AJConfigManager();
		}
		return m_instance;
	}
	
	// 是否需要更新动态配置
	public static boolean IsNeedUpdateConfig() {
		// 本地有网络时，去服务器拉取配置
		return AJTools.IsNetworkAvailable();
	}
	
	public boolean IsUpdated() {
		return m_isUpdated;
	}
	
	public void SetUpdated(boolean isUpdated) {
		m_isUpdated = isUpdated;
	}
	
	// 更新配置
	public void UpdateConfig(AJConfigFollowState followState) {
		
		// Once GetConfigSuccess has set the flag, calls do nothing until SetUpdated(false) clears
		// it.
		if (!m_isUpdated) {
			m_followState = followState;
			if (m_followState == AJConfigFollowState.Auth) { // 配置更新后，跟认证走
				// Read before the fetch because AJDynamicConfig.Init overwrites these values when
				// the reply arrives.
				m_oldHost = AJDynamicConfig.GetInstance().GetAuthHost();
				m_oldPort = AJDynamicConfig.GetInstance().GetAuthPort();
			}
			else if (m_followState == AJConfigFollowState.Login) {
				m_oldHost = AJDynamicConfig.GetInstance().GetLoginHost();
				m_oldPort = AJDynamicConfig.GetInstance().GetLoginPort();
			}
			else {
				m_oldHost = "";
				m_oldPort = 0;
			}
			
			// 从服务器获取配置
			m_configConnService.UpdateConfigFile();
		}
	}
	
	/**
	 * Writes ten values from AJDynamicConfig to the "AJConfig" store as strings, so it must run
	 * after Init to save the new values.
	 */
	private void SaveConfig(){
		
		AJTools.saveInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", KEY_GAME_ID, String.valueOf(AJDynamicConfig.GetInstance().GetGameId()));
		AJTools.saveInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", KEY_CONFIG_VERSION, String.valueOf(AJDynamicConfig.GetInstance().GetConfigVersion()));
		AJTools.saveInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", KEY_AUTH_HOST, AJDynamicConfig.GetInstance().GetAuthHost());
		AJTools.saveInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", KEY_AUTH_PORT, String.valueOf(AJDynamicConfig.GetInstance().GetAuthPort()));
		AJTools.saveInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", KEY_LOGIN_HOST, AJDynamicConfig.GetInstance().GetLoginHost());
		AJTools.saveInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", KEY_LOGIN_PORT, String.valueOf(AJDynamicConfig.GetInstance().GetLoginPort()));
		AJTools.saveInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", KEY_LOG_HOST, AJDynamicConfig.GetInstance().GetLogHost());
		AJTools.saveInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", KEY_LOG_PORT, String.valueOf(AJDynamicConfig.GetInstance().GetLogPort()));
		AJTools.saveInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", KEY_LOG_LEVEL, String.valueOf(AJDynamicConfig.GetInstance().GetLogLevel()));
		AJTools.saveInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", KEY_LOG_INTERVAL, String.valueOf(AJDynamicConfig.GetInstance().GetLogInterval()));
		
		Log.v("AJConfigManager", "m_followState = " + m_followState);
	}
	
	private void ConfigUpdated() {
		
		if (m_followState == AJConfigFollowState.Auth) {
			if (m_oldHost.equals(AJDynamicConfig.GetInstance().GetAuthHost()) && m_oldPort == AJDynamicConfig.GetInstance().GetAuthPort()) {
				
				// 更新后认证服务的host、port没有变化，当作是认证服务挂了
				GetConfigFailed();
			}
			else {
				// 否则，重置认证状态，使用新的配置重新走认证流程
				AppleJuice.GetInstance().SetAuthState(AppleJuice.AJAuthState.AJAuthStateNone);
			}
		}
		else if (m_followState == AJConfigFollowState.Login) {
			if (m_oldHost.equals(AJDynamicConfig.GetInstance().GetLoginHost()) && m_oldPort == AJDynamicConfig.GetInstance().GetLoginPort()) {
				
				// 更新后tconnd的host、port没有变化，当作是tconnd挂了
				GetConfigFailed();
			}
			else {
				// 否则，连接新的tconnd
				AJTconndService.GetInstance().Open(AJDynamicConfig.GetInstance().GetLoginHost(), AJDynamicConfig.GetInstance().GetLoginPort());
				
				// 这里调登录接口，跳过认证，直接登录
				AJTconndService.GetInstance().Login();
			}
		}
	}
	

	//////////////////////////////////////////
	//////////IConfigCallBack的回调函数//////////
	//////////////////////////////////////////
	@Override
	public void GetConfigSuccess(AJBufferStream buffer) {

		// 标记已从服务器更新过配置
		SetUpdated(true);
		// The config block starts at byte 16 of the reply as a signed short length followed by
		// that many bytes. The flag is already set, so even a rejected reply stops later
		// UpdateConfig calls.
		buffer.SetPosition(16);
		short sConfigSize = buffer.ReadShort();
		// A short caps the block at 32767 bytes; a length of 0 passes an empty array to Init.
		if (sConfigSize < 0) {
			GetConfigFailed();
			return;
		}
		byte[] byteConfig = new byte[sConfigSize];
		try {
			// The exception means the reply holds fewer bytes than the declared length.
			buffer.ReadBytes(byteConfig, 0, sConfigSize);
		} catch (IndexOutOfBoundsException e) {
			GetConfigFailed();
			return;
		}
		// Order matters: Init replaces the values, SaveConfig reads them back, and ConfigUpdated
		// compares them with the snapshot.
		AJDynamicConfig.GetInstance().Init(byteConfig);

		// 将AJConfig保存到本地
		this.SaveConfig();

		// 配置已经更新了，继续走流程
		ConfigUpdated();
	}

	/**
	 * Reached from the connection service and from this class for a rejected reply or unchanged
	 * address. Only Login reacts, passing AJ_ERROR_SOCKET | 2 to the login service; Auth, None and
	 * an unset state do nothing.
	 */
	@Override
	public void GetConfigFailed() {
		
		if (m_followState == AJConfigFollowState.Auth) {
			// 跟认证走，不用处理
		}
		else if (m_followState == AJConfigFollowState.Login) {
			// 跟tconnd走，交给tconnd服务做错误处理
			AJTconndService.GetInstance().ErrorHandle(AJErrorNo.AJ_ERROR_SOCKET | 2);
		}
	}

}
