/*
 * Opens the application list screen as a single page for the given user. It first marks the launch
 * option as the more-apps view, then records that option in the operational log once the activity
 * is started.
 */
package com.welvaRen.api;

import android.content.Context;
import android.content.Intent;

import com.welvaRen.AppleJuice;
import com.welvaRen.application.AJApplicationList;
import com.welvaRen.common.AJOperationalLog;

public class AJAppcationService {
	public static void LaunchAppcationView(Context _context, long _Uin) {
		AppleJuice.GetInstance().m_launchOption = AppleJuice.AJLaunchRootViewOption.AJMoreApp;
		Intent launchIntent = new Intent();
        launchIntent.setClass(_context, AJApplicationList.class);
        launchIntent.putExtra("singlePage", true);
        launchIntent.putExtra("m_Uin", _Uin);
        _context.startActivity(launchIntent);
        AJOperationalLog.RecordLog(AppleJuice.GetInstance().m_launchOption);
	}
}
