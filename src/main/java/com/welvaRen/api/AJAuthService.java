/*
 * Starts user authentication on the shared singleton, either by re-authenticating silently with
 * saved information or by opening the login activity. Each entry point does nothing unless the
 * auth state is none and no auth view is marked. Each marks the auth view before starting, so
 * repeated calls while one is pending are ignored. The overloads narrow to the four-argument form,
 * which also records the key type, the application IDs given to the auth packer and whether tips
 * are shown.
 */
package com.welvaRen.api;

import android.content.Intent;

import com.welvaRen.AJLogin;
import com.welvaRen.AppleJuice;
import com.welvaRen.common.AJBasicInfo;
import com.welvaRen.db.AJSQLLite;
import com.welvaRen.network.AJAuthPackInterface;
import com.welvaRen.network.AJWLogin;
import com.welvaRen.tools.AJGlobalInfo;

public class AJAuthService {
	private static IAuthServiceCallBack s_delegate = null;
	public static final int ST_SIG = 1;
	public static final int LS_KEY = 2;
	public static final int ST_WEB_SIG = 4;

	public static IAuthServiceCallBack GetDelegate() {
		return s_delegate;
	}

	/**
	 * Uses the cancel setting last stored in AJGlobalInfo, so an earlier explicit call decides it.
	 */
	public static void LaunchAuthView(long appID) {
		LaunchAuthView(AJGlobalInfo.s_canCancel, appID);
	}

	public static void SetDelegate(IAuthServiceCallBack delegate) {
		s_delegate = delegate;
	}

	/**
	 * Reopens the login activity without touching the key type or app IDs, so it reuses whatever
	 * the last LaunchAuthView stored; it always shows tips and never tries auto-auth.
	 */
	public static void RelaunchAuthView() {
		if (AppleJuice.GetInstance().GetAuthState() == AppleJuice.AJAuthState.AJAuthStateNone
				&& !AppleJuice.GetInstance().HasAuthView()) {
			if (AppleJuice.GetInstance().m_Uin == 0)
				AJSQLLite.LoadUserInfo();
			AppleJuice.GetInstance().HasAuthView(true);
			AppleJuice.GetInstance().m_showTips = true;
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(AppleJuice.GetInstance().GetContext(), AJLogin.class);
			AppleJuice.GetInstance().GetContext().startActivity(intent);
		}

	}

	public static void LaunchAuthView(boolean canBeCancel, long appID) {
		LaunchAuthView(canBeCancel, appID, true, ST_SIG);
	}

	public static void LaunchAuthView(boolean canBeCancel, long appID,
			boolean isShowAuthTips, int keyType) {
		if (AppleJuice.GetInstance().GetAuthState() == AppleJuice.AJAuthState.AJAuthStateNone
				&& !AppleJuice.GetInstance().HasAuthView()) {
			AJGlobalInfo.s_canCancel = canBeCancel;
			AppleJuice.GetInstance().m_keyType = keyType;
			AppleJuice.GetInstance().m_appId = AppleJuice.PLATFORM_APPID;
			// An appID of 0 means no sub-application and only the platform ID is sent; otherwise,
			// for example with appID 42, the IDs become {platform, 42}.
			if (appID == 0) {
				AppleJuice.GetInstance().m_subAppId = null;
				AJAuthPackInterface
						.SetApplicationIDs(new long[] { AppleJuice.PLATFORM_APPID });
			} else {
				AppleJuice.GetInstance().m_subAppId = new long[1];
				AppleJuice.GetInstance().m_subAppId[0] = appID;
				AJAuthPackInterface
						.SetApplicationIDs(new long[] {
								AppleJuice.PLATFORM_APPID, appID });
			}
			AppleJuice.GetInstance().m_showTips = isShowAuthTips;
			AppleJuice.GetInstance().HasAuthView(true);

			if (AppleJuice.GetInstance().m_Uin == 0)
				AJSQLLite.LoadUserInfo();

			if (AppleJuice.GetInstance().m_authAuth
					&& AppleJuice.GetInstance().CanAutoAuth()) {
				AJBasicInfo.GetInstance().StartLog();
				AJBasicInfo.GetInstance().StartTiming("MconnTotalTime");
				AJWLogin.GetInstance().AuthWithSavedInfo();

				AppleJuice.GetInstance().ShowLoadingWaitView();
			} else {
				Intent intent = new Intent();
				// FLAG_ACTIVITY_NEW_TASK is needed because the stored context is not necessarily
				// an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(AppleJuice.GetInstance().GetContext(),
						AJLogin.class);
				AppleJuice.GetInstance().GetContext().startActivity(intent);
			}
		}

	}
}
