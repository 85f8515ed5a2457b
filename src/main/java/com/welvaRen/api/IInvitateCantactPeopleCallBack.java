package com.welvaRen.api;

/**
 * Implemented by the app to be told which target an invitation reached.
 */
public interface IInvitateCantactPeopleCallBack 
{
	/**
	 邀请完成后通知应用
	 @param _invitatedTarget 被邀请的目标
	 */
	public void InviteServiceSuccess(String _invitatedTarget);
	

}
