/*
 * Builds friend and profile queries. Each method creates a protocol object and fills its nested
 * TIGamePlusUserReq with the Uin, an empty server IP and session key, and key type 0. It packs the
 * object natively, sends it through AJTconndService.SendCrsMsg with its command id and returns the
 * request id. RequestFriendList also turns the s_friendsTypes bit mask into a list of terminal
 * codes.
 */
package com.welvaRen.network.requests;

import com.welvaRen.network.AJCmdIDs;
import com.welvaRen.network.AJTconndService;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIGamePlusGetBatchUserReq;
import com.welvaRen.network.protocol.TIGamePlusGetGameFriendReq;
import com.welvaRen.network.protocol.TIGamePlusGetGameLinksReq;
import com.welvaRen.network.protocol.TIGamePlusUserReq;
import com.welvaRen.network.protocol.TIgamePlusGetHRFReq;
import com.welvaRen.network.protocol.TIgamePlusGetProfileReq;

public class AJFriendRequest {
	
	/**
	 * One bit per terminal kind; RequestFriendList maps bits 0x1 to 0x10 to codes 1 to 5 in this
	 * order.
	 */
	private static final int IPHONE_FRIENDS   = 0x1;
	private static final int IPAD_FRIENDS     = 0x2;
	private static final int ANDROID_FRIENDS  = 0x4;
	private static final int WP7_FRIENDS      = 0x8;
	private static final int ITOUCH_FRIENDS   = 0x10;
	/**
	 * -1 has every bit set, so it is tested before the single bits and sent as a lone -1.
	 */
	private static final int ALL_FRIENDS      = -1;
	
	/**
	 * Nothing in this class reassigns it, so the friend list carries only the Android code.
	 */
	private static int s_friendsTypes = ANDROID_FRIENDS;

	public static int RequestUserProfile(long Uin, IRequestCallBack cb){
		
		TIgamePlusGetProfileReq stGetProfileReq = new TIgamePlusGetProfileReq();
		stGetProfileReq.stUserReq = new TIGamePlusUserReq();
		stGetProfileReq.stUserReq.szSvrIp = "";
		stGetProfileReq.stUserReq.szSessKey = "";
		stGetProfileReq.stUserReq.iKeytype = 0;
		stGetProfileReq.stUserReq.dwUin = Uin;
		stGetProfileReq.iTermtype = -1;
		
		byte[] buffer = stGetProfileReq.Pack();		
		int requestID = AJTconndService.GetInstance().SendCrsMsg(
				AJCmdIDs.IGAMEPLUS_GET_PROFILE_REQ, buffer, cb);
		return requestID;
	}
	public static int RequestFriendList(long Uin, int startIndex, int appID,
	int tag,IRequestCallBack cb){
		
		TIGamePlusGetGameLinksReq stGetGameLinksReq = new TIGamePlusGetGameLinksReq();
		// iNum is fixed at 10, while iStart comes from the caller.
		stGetGameLinksReq.iLinksType = 1;
		stGetGameLinksReq.iStart = startIndex;
		stGetGameLinksReq.iNum = 10;
		stGetGameLinksReq.iGameId = appID;
		stGetGameLinksReq.iTag = tag;
		// Ten slots hold at most five codes plus the 0 end marker.
		stGetGameLinksReq.TermArray = new int[10];
		if(s_friendsTypes == ALL_FRIENDS) {
			stGetGameLinksReq.TermArray[0] = -1;
		}else {
			// For the current mask 0x4 only the Android test passes, so TermArray becomes 3, 0 and
			// the rest stay 0.
			int numTerms = 0;
			if((s_friendsTypes&IPHONE_FRIENDS) != 0) {
				stGetGameLinksReq.TermArray[numTerms++] = 1;
			}
			if((s_friendsTypes&IPAD_FRIENDS) != 0) {
				stGetGameLinksReq.TermArray[numTerms++] = 2;
			}
			if((s_friendsTypes&ANDROID_FRIENDS) != 0) {
				stGetGameLinksReq.TermArray[numTerms++] = 3;
			}
			if((s_friendsTypes&WP7_FRIENDS) != 0) {
				stGetGameLinksReq.TermArray[numTerms++] = 4;
			}
			if((s_friendsTypes&ITOUCH_FRIENDS) != 0) {
				stGetGameLinksReq.TermArray[numTerms++] = 5;
			}
			// 0 ends the list; it is written explicitly even though new int arrays start zeroed.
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
	/**
	 * Honor rank friend request for one game id; only the user header and dwGameId are set.
	 */
	public static int RequestHonorRankFriends(long Uin, long appID,
	IRequestCallBack cb){
		
		TIgamePlusGetHRFReq stGetHRFReq = new TIgamePlusGetHRFReq();
		stGetHRFReq.stUserReq = new TIGamePlusUserReq();
		stGetHRFReq.stUserReq.dwUin = Uin;
		stGetHRFReq.stUserReq.szSvrIp = "";
		stGetHRFReq.stUserReq.szSessKey = "";
		stGetHRFReq.stUserReq.iKeytype = 0;
		stGetHRFReq.dwGameId = appID;
		
		byte[] buffer = stGetHRFReq.Pack();		
		int requestID = AJTconndService.GetInstance().SendCrsMsg(
				AJCmdIDs.IGAMEPLUS_GET_HONOR_RANK_FRIEND_REQ, buffer, cb);
		return requestID;
	}
	public static int RequestBatchUser(long Uin, int numUsers, long[] UinList,
	IRequestCallBack cb){
		
		TIGamePlusGetBatchUserReq stGetBatchUserReq = new TIGamePlusGetBatchUserReq();
		stGetBatchUserReq.stUserReq = new TIGamePlusUserReq();
		stGetBatchUserReq.stUserReq.szSvrIp = "";
		stGetBatchUserReq.stUserReq.szSessKey = "";
		stGetBatchUserReq.stUserReq.iKeytype = 0;
		stGetBatchUserReq.stUserReq.dwUin = Uin;
		stGetBatchUserReq.stUserReq.iKeytype = 0;
		stGetBatchUserReq.iUserNum = numUsers;
		// Copies the first numUsers entries: a UinList shorter than numUsers throws
		// ArrayIndexOutOfBoundsException, a negative count throws NegativeArraySizeException, and
		// 0 sends an empty array.
		stGetBatchUserReq.UinArray = new long[numUsers];
		for(int i=0; i<stGetBatchUserReq.iUserNum; i++){
			stGetBatchUserReq.UinArray[i] = UinList[i];
		}
		
		byte[] buffer = stGetBatchUserReq.Pack();		
		int requestID = AJTconndService.GetInstance().SendCrsMsg(
				AJCmdIDs.IGAME_PLUS_GET_BATCH_USER_REQ, buffer, cb);
		return requestID;
	}
	/**
	 * Uses links type 1, the same value RequestFriendList sends.
	 */
	public static int RequestGameFriends(long Uin, int appID,
	IRequestCallBack cb){
		TIGamePlusGetGameFriendReq stGetGameFriendReq = new TIGamePlusGetGameFriendReq();
		stGetGameFriendReq.stUserReq = new TIGamePlusUserReq();
		stGetGameFriendReq.stUserReq.szSvrIp = "";
		stGetGameFriendReq.stUserReq.szSessKey = "";
		stGetGameFriendReq.stUserReq.iKeytype = 0;
		stGetGameFriendReq.stUserReq.dwUin = Uin;
		
		stGetGameFriendReq.iGameId = appID;
		stGetGameFriendReq.iLinksType = 1;
		
		byte[] buffer = stGetGameFriendReq.Pack();	
		int requestID = AJTconndService.GetInstance().SendCrsMsg(
				AJCmdIDs.IGAME_PLUS_GET_GAME_FRIEND_REQ, buffer, cb);
		return requestID;
	}
}
