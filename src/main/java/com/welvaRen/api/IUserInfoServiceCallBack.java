package com.welvaRen.api;

import java.util.HashMap;

/**
 * Implemented by the app to receive user info queries. The map holds identities (String) or
 * gameFriendsNum (Integer), plus errno on failure; it may be null.
 */
public interface IUserInfoServiceCallBack 
{
	/**
	 查询成功时通知应用
	 */
	public void UserInfoServiceSuccess(HashMap<String, Object> userInfo);
	/**
	 查询失败时通知应用
	 */
	public void UserInfoServiceFailure(HashMap<String, Object> userInfo);
}
