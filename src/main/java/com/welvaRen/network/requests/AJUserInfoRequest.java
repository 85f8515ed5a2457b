/*
 * Sends a user-identity query: the caller's type string is put into a
 * TIGamePlusGetUserIdentityReq, packed and sent through AJTconndService, and the returned request
 * ID identifies the reply passed to the callback.
 */
package com.welvaRen.network.requests;

import com.welvaRen.network.AJCmdIDs;
import com.welvaRen.network.AJTconndService;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIGamePlusGetUserIdentityReq;

public class AJUserInfoRequest {

	//玩家用户信息相关请求部分
	public static int RequestQueryUserIdentities(String strTypes,IRequestCallBack cb) {

		TIGamePlusGetUserIdentityReq tIGamePlusGetUserIdentityReq = new TIGamePlusGetUserIdentityReq();
		tIGamePlusGetUserIdentityReq.szTypes = strTypes;
		
		byte[] buffer = tIGamePlusGetUserIdentityReq.Pack();
		int requestID = AJTconndService.GetInstance().SendCrsMsg(
				AJCmdIDs.IGAME_PLUS_GET_USER_IDENTITY_REQ, buffer, cb);
		return requestID;
	}
}
