package com.welvaRen.api;

import java.util.HashMap;

/**
 * Implemented by the app to learn how login and authorization ended.
 */
public interface IAuthServiceCallBack 
{
	/**
	 登陆成功时通知应用
	 */
	public void LoginServiceSuccess();
	/**
	 广告平台获得认证成功时后通知应用
	 @param iUserID 返回一个返回值为LONG的广告平台识别号
	 @param UserInfor 返回应用级别所获得的用户信息
	 */
	public void AuthServiceSuccess(long iUserID,HashMap<String, Object> UserInfor);
	/**
	 停止授权方法完成时通知应用
	 */
	public void AuthServiceCancelled();
}
