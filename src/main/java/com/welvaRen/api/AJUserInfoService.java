/*
 * Sends user identity and game-friend-count requests and hands each reply to one stored delegate,
 * using the same success and failure callbacks for both kinds. A null uins string fails at once
 * with a null map and sends nothing.
 */
package com.welvaRen.api;

import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIGamePlusGetUserIdentityRes;
import com.welvaRen.network.protocol.TIgamePlusGetHRFRes;
import com.welvaRen.network.requests.AJFriendRequest;
import com.welvaRen.network.requests.AJUserInfoRequest;
import com.welvaRen.tools.AJNetworkUtils;

import java.util.HashMap;

public class AJUserInfoService {
	private static IUserInfoServiceCallBack m_delegate = null;

	public static void setDelegate(IUserInfoServiceCallBack __delegate) {
		m_delegate = __delegate;
	}

	public static void QueryUserIdentities(String uins) {
		if (uins == null) {
			if (m_delegate != null)
				m_delegate.UserInfoServiceFailure(null);
			return;
		}
		AJUserInfoRequest.RequestQueryUserIdentities(uins,
				new IRequestCallBack() {

					@Override
					public void RequestFinished(HashMap<String, Object> retMap) {
						HandleSocketGetUserIdentityRes(retMap);
					}
				});
	}

	private static void HandleSocketGetUserIdentityRes(
			HashMap<String, Object> retMap) {
		TIGamePlusGetUserIdentityRes tIGamePlusGetUserIdentityRes = new TIGamePlusGetUserIdentityRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap,
				tIGamePlusGetUserIdentityRes);
		HashMap<String, Object> userInfoMap = new HashMap<String, Object>();
		// Identities are stored before the return code is checked, so the failure map also holds
		// whatever the parsed reply left in that field.
		userInfoMap.put("identities",
				tIGamePlusGetUserIdentityRes.szIdentities);
		if (ret != 0) {
			userInfoMap.put("errno", 1);
			if (m_delegate != null)
				m_delegate.UserInfoServiceFailure(userInfoMap);
			return;
		}
		if (m_delegate != null) {
			m_delegate.UserInfoServiceSuccess(userInfoMap);
		}
	}

	public static void GetGameFriendsNum(long _uin, int _appID) {

		// The friend count is fetched through the honor-rank friends request, and the reply's
		// friend count becomes gameFriendsNum.
		AJFriendRequest.RequestHonorRankFriends(_uin, _appID,
				new IRequestCallBack() {

					@Override
					public void RequestFinished(HashMap<String, Object> retMap) {
						HandleGetHRFRes(retMap);
					}
				});

	}

	private static void HandleGetHRFRes(HashMap<String, Object> retMap) {
		TIgamePlusGetHRFRes stGetHRFRes = new TIgamePlusGetHRFRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetHRFRes);
		HashMap<String, Object> getHRFResMap = new HashMap<String, Object>();
		getHRFResMap.put("gameFriendsNum", stGetHRFRes.iFriendCnt);
		// As in the identity handler, the count goes into the map on failure too, beside errno 1.
		if (ret != 0) {
			getHRFResMap.put("errno", 1);
			if (m_delegate != null)
				m_delegate.UserInfoServiceFailure(getHRFResMap);
			return;
		}
		if (m_delegate != null) {
			m_delegate.UserInfoServiceSuccess(getHRFResMap);
		}
	}
}
