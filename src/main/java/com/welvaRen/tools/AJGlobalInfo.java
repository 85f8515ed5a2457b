/*
 * Process-wide static state shared across the app: the current activity, network and task helpers,
 * login server endpoints, preference key names, UI colours and a stack of pushed AJActivity
 * instances. FinishAllActivities unwinds that stack from the top and records in m_lastActivity
 * what was at its bottom.
 */
package com.welvaRen.tools;

import android.app.Activity;

import com.welvaRen.http.AJTaskExecutor;
import com.welvaRen.service.Aj_RequestCmdManager;
import com.welvaRen.ui.common.AJActivity;

import java.util.Vector;

public class AJGlobalInfo {
	public static Activity currentActivity;
	public static String tempNetResult;
	public static AJTaskExecutor taskExecutor;
	public static int netTimeOut = 10 * 1000;
	public static boolean hasSDCard;
	public static Aj_RequestCmdManager requestCmdManager;
	public static String game_R_className = "com.welvaRen.R";
	public static byte[] TGT;
	public static byte[] ST;
	public static String TGTGTURL = "mconn.example";
	public static int TGTGTPORT = 80;
	public static String TGTURL = "mconn.example";
	public static int TGTPORT = 80;
	public static String loginCheckShow = "安全中心发现您的帐号异常,输入下图字符以完成验证";
	public static String loginCheckClickShow = "点击图片刷新验证码";

	public static String MconnServiceNameTag = "AppleJuice.service.Aj_MconnService";

	// 登录信息保存
	public static String AJ_LOGIN_TAG = "ajLoginTag";
	public static String AJ_LOGIN_UIM = "ajLoginUim";
	public static String AJ_LOGIN_SAVEPASSWORD = "ajSaveLoginPassword";
	public static String AJ_LOGIN_AUTOLOGIN = "ajLoginAutoLogin";
	
	public static String AJ_GAMEINFO_TAG = "ajGameInfo";
	public static String AJ_GAMEDOWN_TAG = "ajGameDownTag";
	
	public static String platformPackageName;
	public static boolean bottomCheck = false;
	public static boolean s_canCancel = true;
	public static int gameId = 0;
	public static String gameName;

	/**
	 * Colour values are ARGB ints with a fully opaque alpha byte.
	 */
	public static int ButtonTextColorUnPressed = 0xFF85671F;
	public static int ButtonTextColorPressed = 0xFF777D6D;
	public static int ItemTextColorUnPressed = 0xFF425128;
	public static int ItemTextColorPressed = 0xFFFFFFFF;
	public static int BLOGIMAGEUPLOADSIZE = 3072;
	public static long AJGAMEID = 1000;

	/**
	 * Finishes and removes activities from the end of m_pushedActivities until only i remain.
	 * Keeping the main activity sets i to 1 and clears m_lastActivity. Otherwise i is 0, the
	 * bottom entry is saved in m_lastActivity, and every entry is finished. With three entries and
	 * true, entries 2 and 1 are finished and entry 0 stays.
	 */
	public static void FinishAllActivities(boolean bJustKeepMainActivity) {
		int i = 0;
		if (bJustKeepMainActivity) {
			i = 1;
			m_lastActivity = null;
		} else {
			if (m_pushedActivities.size() > 0) {
				m_lastActivity = m_pushedActivities.get(0);
			} else
				m_lastActivity = null;
		}
		while (m_pushedActivities.size() > i) {
			AJActivity ajActivity = m_pushedActivities
					.get(m_pushedActivities.size() - 1);
			ajActivity.finish();
			m_pushedActivities.remove(m_pushedActivities.size() - 1);
		}

	}

	/**
	 * FinishAllActivities treats the last element as the top of the stack and index 0 as its
	 * bottom.
	 */
	public static Vector<AJActivity> m_pushedActivities = new Vector<AJActivity>();
	public static AJActivity m_lastActivity = null;
}
