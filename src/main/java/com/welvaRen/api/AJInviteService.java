/*
 * Opens the invite view through the shared singleton and holds one static delegate that other code
 * reads through the getter.
 */
package com.welvaRen.api;

import com.welvaRen.AppleJuice;

public class AJInviteService {
	private static IInviteServiceCallBack m_delegate = null;
	
	
	public static void SetDelegate(IInviteServiceCallBack delegate) {
		m_delegate = delegate;
	}
	
	public static IInviteServiceCallBack GetDelegate() {
		return m_delegate;
	}
	
	public static void LaunchInviteView() {
		AppleJuice.GetInstance().LaunchMainViewWithOption(AppleJuice.AJLaunchRootViewOption.AJInviteView);
	}
}
