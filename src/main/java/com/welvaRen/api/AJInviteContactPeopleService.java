/*
 * Stores the SMS text and key on the shared singleton, then opens the invite-contacts view. The
 * delegate is only held here for other code to fetch.
 */
package com.welvaRen.api;

import com.welvaRen.AppleJuice;

public class AJInviteContactPeopleService {
	private static IInvitateCantactPeopleCallBack m_delegate = null;

	public static void SetDelegate(IInvitateCantactPeopleCallBack delegate) {
		m_delegate = delegate;
	}

	public static IInvitateCantactPeopleCallBack GetDelegate() {
		return m_delegate;
	}

	public static void LaunchInviteView(String smsContent, String smsKey) {
		AppleJuice.GetInstance().setSmsValue(smsContent, smsKey);
		AppleJuice.GetInstance().LaunchMainViewWithOption(
				AppleJuice.AJLaunchRootViewOption.AJInviteContactView);
	}
}
