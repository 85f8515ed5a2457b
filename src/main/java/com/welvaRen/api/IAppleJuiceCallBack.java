package com.welvaRen.api;

import java.util.HashMap;

/**
 * Implemented by the app to learn when the SDK's screens come and go and when the user logs out.
 */
public interface IAppleJuiceCallBack 
{
	/**
	 SDK界面即将显示时通知应用
	 */
	public void AppleJuiceActivityWillAppear();
	/**
	 SDK界面即将关闭时通知应用
	 */
	public void AppleJuiceActivityWillDisappear();
	/**
	 用户注销时通知应用
	 */
	public void AppleJuiceLogout();
	/**
	 SDK出现异常时通知应用
	 @param exceptionInfo 异常信息
	 */
	public void AppleJuiceException(HashMap<String, Object> exceptionInfo);
}
