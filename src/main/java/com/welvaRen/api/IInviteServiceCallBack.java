package com.welvaRen.api;

/**
 * Implemented by the app to be told which friends an invitation reached.
 */
public interface IInviteServiceCallBack 
{
	/**
	 邀请好友完成后通知应用
	 @param _invitatedUins 被邀请的好友号码
	 */
	public void InviteServiceSuccess(long[] _invitatedUins);
}
