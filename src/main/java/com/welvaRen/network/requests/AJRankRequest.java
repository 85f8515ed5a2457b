/*
 * Builds rank read and score report requests. Each method fills a new request struct, packs it
 * natively and sends it through the AJTconndService singleton with a command id and callback,
 * returning the request id. The per-user calls carry a user header whose only real field is the
 * uin; RequestTopTotalRank has none, because the overall list does not depend on who asks. Only
 * RequestGetRank and RequestReportScore pass extraData.
 */
package com.welvaRen.network.requests;

import com.welvaRen.network.AJCmdIDs;
import com.welvaRen.network.AJTconndService;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIGamePlusUserReq;
import com.welvaRen.network.protocol.TIgamePlusGetFriendRankReq;
import com.welvaRen.network.protocol.TIgamePlusGetRankReq;
import com.welvaRen.network.protocol.TIgamePlusGetTopTotalRankReq;
import com.welvaRen.network.protocol.TIgamePlusGetTotalRankReq;
import com.welvaRen.network.protocol.TIgamePlusSetRankReq;

/**
 * Rank requests. extraData goes to SendCrsMsg unchanged and comes back in the reply map.
 */
public class AJRankRequest {

	/**
	 * The user's values in every rank of the game.
	 */
	public static int RequestGetRank(long Uin, long gameId, long extraData,
	IRequestCallBack cb){
		
		// A single reply covers every rank type of the game, so no rank id is set.
		TIgamePlusGetRankReq stGetRankReq = new TIgamePlusGetRankReq();
		stGetRankReq.stUserReq = new TIGamePlusUserReq();
		stGetRankReq.stUserReq.szSvrIp = "";
		stGetRankReq.stUserReq.szSessKey = "";
		stGetRankReq.stUserReq.iKeytype = 0;
		stGetRankReq.stUserReq.dwUin = Uin;
		stGetRankReq.dwGameId = gameId;
		
		byte[] buffer = stGetRankReq.Pack();
		int requestID = AJTconndService.GetInstance().SendCrsMsg(
				AJCmdIDs.IGAMEPLUS_GET_RANK_REQ, buffer, cb, extraData);
		return requestID;
	}
	
	/**
	 * Reports value as the user's score in rank rankId of game gameId; for example, value 5000
	 * with rankId 2 records 5000 in that rank type. extraData travels as it does in
	 * RequestGetRank.
	 */
	public static int RequestReportScore(long Uin, long gameId, long rankId,
	int value, long extraData, IRequestCallBack cb){
		
		TIgamePlusSetRankReq stSetRankReq = new TIgamePlusSetRankReq();
		stSetRankReq.stUserReq = new TIGamePlusUserReq();
		stSetRankReq.stUserReq.szSvrIp = "";
		stSetRankReq.stUserReq.szSessKey = "";
		stSetRankReq.stUserReq.iKeytype = 0;
		stSetRankReq.stUserReq.dwUin = Uin;
		stSetRankReq.dwGameId = gameId;
		stSetRankReq.dwRankId = rankId;
		stSetRankReq.iValue = value;
		
		byte[] buffer = stSetRankReq.Pack();
		int requestID = AJTconndService.GetInstance().SendCrsMsg(
				AJCmdIDs.IGAMEPLUS_SET_RANK_REQ, buffer, cb, extraData);
		return requestID;
	}
	
	/**
	 * The user and the user's friends in one rank, in rank order.
	 */
	public static int RequestFriendsRank(long Uin, long appID, long rankId,
	IRequestCallBack cb){
		
		TIgamePlusGetFriendRankReq stGetFriendRankReq = new TIgamePlusGetFriendRankReq();
		stGetFriendRankReq.stUserReq = new TIGamePlusUserReq();
		stGetFriendRankReq.stUserReq.szSvrIp = "";
		stGetFriendRankReq.stUserReq.szSessKey = "";
		stGetFriendRankReq.stUserReq.iKeytype = 0;
		stGetFriendRankReq.stUserReq.dwUin = Uin;
		// The parameter named appID is stored in dwGameId, as in RequestTotalRank and
		// RequestTopTotalRank.
		stGetFriendRankReq.dwGameId = appID;
		stGetFriendRankReq.dwRankId = rankId;
		
		byte[] buffer = stGetFriendRankReq.Pack();
		int requestID = AJTconndService.GetInstance().SendCrsMsg(
				AJCmdIDs.IGAMEPLUS_GET_FRIEND_RANK_REQ, buffer, cb);
		return requestID;
	}
	
	/**
	 * The number of players in one rank and the user's place among them.
	 */
	public static int RequestTotalRank(long Uin, long appID, long rankId,
	IRequestCallBack cb){
		
		// Has the same fields as RequestFriendsRank; only the command id sets the two requests
		// apart.
		TIgamePlusGetTotalRankReq stGetTotalRankReq = new TIgamePlusGetTotalRankReq();
		stGetTotalRankReq.stUserReq = new TIGamePlusUserReq();
		stGetTotalRankReq.stUserReq.szSvrIp = "";
		stGetTotalRankReq.stUserReq.szSessKey = "";
		stGetTotalRankReq.stUserReq.iKeytype = 0;
		stGetTotalRankReq.stUserReq.dwUin = Uin;
		stGetTotalRankReq.dwGameId = appID;
		stGetTotalRankReq.dwRankId = rankId;
		
		byte[] buffer = stGetTotalRankReq.Pack();
		int requestID = AJTconndService.GetInstance().SendCrsMsg(
				AJCmdIDs.IGAMEPLUS_GET_TOTAL_RANK_REQ, buffer, cb);
		return requestID;
	}
	
	/**
	 * One page of the overall rank: num rows from the 1-based place startIndex.
	 */
	public static int RequestTopTotalRank(long appID, long rankId, int startIndex,
	int num, IRequestCallBack cb){
		
		// No user header: the page is the same whoever asks.
		TIgamePlusGetTopTotalRankReq stGetTopTotalRankReq = new TIgamePlusGetTopTotalRankReq();
		stGetTopTotalRankReq.dwGameId = appID;
		stGetTopTotalRankReq.dwRankId = rankId;
		// startIndex is 1-based, so startIndex 11 with num 10 asks for places 11 to 20.
		stGetTopTotalRankReq.iStart = startIndex;
		stGetTopTotalRankReq.iNum = num;
		
		byte[] buffer = stGetTopTotalRankReq.Pack();
		int requestID = AJTconndService.GetInstance().SendCrsMsg(
				AJCmdIDs.IGAMEPLUS_GET_TOP_TOTAL_RANK_REQ, buffer, cb);
		return requestID;
	}
}
