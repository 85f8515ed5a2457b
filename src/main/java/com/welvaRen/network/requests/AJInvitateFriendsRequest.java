/*
 * Builds three kinds of game-service requests, packs each into bytes and hands them to the shared
 * AJTconndService instance through SendCrsMsg. Each method returns the request ID it gets back, so
 * the caller can match the reply delivered to its callback. Two methods send a
 * TIgamePlusSendTipsReq with a fixed tip ID, one with no users and one with a caller-supplied UIN
 * list. The third asks for game links and filters them by device terms taken from the static
 * s_friendsTypes bitmask.
 */
package com.welvaRen.network.requests;

import com.welvaRen.network.AJCmdIDs;
import com.welvaRen.network.AJTconndService;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIGamePlusGetGameLinksReq;
import com.welvaRen.network.protocol.TIGamePlusUserReq;
import com.welvaRen.network.protocol.TIgamePlusSendTipsReq;

public class AJInvitateFriendsRequest {

	/**
	 * Bit flags combined in s_friendsTypes. ALL_FRIENDS is -1, which has every bit set, so it is
	 * matched as a whole value rather than bit by bit.
	 */
	private final static int ALL_FRIENDS = -1;
	private final static int IPHONE_FRIENDS = (1 << 0);
	private final static int IPAD_FRIENDS = (1 << 1);
	private final static int ANDROID_FRIENDS = (1 << 2);
	private final static int WP7_FRIENDS = (1 << 3);
	private final static int ITOUCH_FRIENDS = (1 << 4);
	private static int s_friendsTypes = ANDROID_FRIENDS;

	public static int DoRequestsForTips(IRequestCallBack cb) {
		TIgamePlusSendTipsReq stSendTipsReq = new TIgamePlusSendTipsReq();
		stSendTipsReq.dwTipsId = 38524L;
		stSendTipsReq.iUserNum = 0;
		stSendTipsReq.iParaNum = 0;
		byte[] buffer = stSendTipsReq.Pack();
		int requestID = AJTconndService.GetInstance().SendCrsMsg(
				AJCmdIDs.IGAMEPLUS_SEND_TIPS_REQ, buffer, cb);
		return requestID;

	}
	
	public static int DoRequestsForInvitateFriends(int iUserNum,int iParaNum,long[] uinArray,IRequestCallBack cb) {
		TIgamePlusSendTipsReq stSendTipsReq = new TIgamePlusSendTipsReq();
		stSendTipsReq.dwTipsId = 38524L;
		stSendTipsReq.iUserNum = iUserNum;
		stSendTipsReq.iParaNum = iParaNum;
		stSendTipsReq.UinArray = uinArray;
		byte[] buffer = stSendTipsReq.Pack();
		int requestID = AJTconndService.GetInstance().SendCrsMsg(
				AJCmdIDs.IGAMEPLUS_SEND_TIPS_REQ, buffer, cb);
		return requestID;

	}

	public static int DoRequestsForFriends(long Uin, int startIndex, int reqNum,
			int appID, int tag,IRequestCallBack cb) {

		TIGamePlusGetGameLinksReq stGetGameLinksReq = new TIGamePlusGetGameLinksReq();

		stGetGameLinksReq.iLinksType = 1;
		stGetGameLinksReq.iStart = startIndex;
		stGetGameLinksReq.iNum = reqNum;
		stGetGameLinksReq.iGameId = appID;
		stGetGameLinksReq.iTag = tag;
		// Terms are written from slot 0 in ascending bit order and the list is closed with a 0, so
		// five flags plus the terminator need at most six of the ten slots. With the default
		// ANDROID_FRIENDS (4) only the third test passes, giving [3, 0, ...].
		stGetGameLinksReq.TermArray = new int[10];
		// ALL_FRIENDS is sent as a single -1 term. No terminator is written, but slot 1 is already
		// 0 from array initialisation.
		if (s_friendsTypes == ALL_FRIENDS) {
			stGetGameLinksReq.TermArray[0] = ALL_FRIENDS;
		} else {
			int numTerms = 0;
			if ((s_friendsTypes & IPHONE_FRIENDS) != 0) {
				stGetGameLinksReq.TermArray[numTerms] = 1;
				numTerms++;
			}
			if ((s_friendsTypes & IPAD_FRIENDS) != 0) {
				stGetGameLinksReq.TermArray[numTerms] = 2;
				numTerms++;
			}
			if ((s_friendsTypes & ANDROID_FRIENDS) != 0) {
				stGetGameLinksReq.TermArray[numTerms] = 3;
				numTerms++;
			}
			if ((s_friendsTypes & WP7_FRIENDS) != 0) {
				stGetGameLinksReq.TermArray[numTerms] = 4;
				numTerms++;
			}
			if ((s_friendsTypes & ITOUCH_FRIENDS) != 0) {
				stGetGameLinksReq.TermArray[numTerms] = 5;
				numTerms++;
			}
			stGetGameLinksReq.TermArray[numTerms] = 0;
		}

		stGetGameLinksReq.stUserReq = new TIGamePlusUserReq();
		stGetGameLinksReq.stUserReq.szSvrIp = "";
		stGetGameLinksReq.stUserReq.szSessKey = "";
		stGetGameLinksReq.stUserReq.dwUin = Uin;
		stGetGameLinksReq.stUserReq.iKeytype = 0;

		byte[] buffer = stGetGameLinksReq.Pack();
		int requestID = AJTconndService.GetInstance().SendCrsMsg(
				AJCmdIDs.IGAME_PLUS_GET_GAME_LINKS_REQ, buffer, cb);
		return requestID;
	}

}
