/*
 * Builds game list and game detail requests for the CRS service. Each method fills a fresh request
 * struct, calls its native Pack, and hands the bytes to the AJTconndService singleton together
 * with a command id and the callback; the returned id lets the caller match the later reply.
 * Nothing is kept between calls, so the methods can be called in any order.
 */
package com.welvaRen.network.requests;

import com.welvaRen.network.AJCmdIDs;
import com.welvaRen.network.AJTconndService;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIGamePlusUserReq;
import com.welvaRen.network.protocol.TIgamePlusGetAllAppReq;
import com.welvaRen.network.protocol.TIgamePlusGetAppInfoReq;
import com.welvaRen.network.protocol.TIgamePlusGetCfgReq;
import com.welvaRen.network.protocol.TIgamePlusGetTagReq;

/**
 * Game list and game description requests. Each packs one request, sends it through SendCrsMsg
 * and returns the request id.
 */
public class AJGameRequest {

	/**
	 * One page of every game, from the 0-based startIndex.
	 */
	public static int RequestAllGameList(long Uin, int startIndex, int reqNum,
	IRequestCallBack cb){
		
		// The header always carries an empty IP and session key with key type 0; only the uin
		// identifies the user.
		TIgamePlusGetAllAppReq stGetAllAppReq = new TIgamePlusGetAllAppReq();
		stGetAllAppReq.stUserReq = new TIGamePlusUserReq();
		stGetAllAppReq.stUserReq.szSvrIp = "";
		stGetAllAppReq.stUserReq.szSessKey = "";
		stGetAllAppReq.stUserReq.iKeytype = 0;
		stGetAllAppReq.stUserReq.dwUin = Uin;
		// startIndex 20 and reqNum 10 ask for the games at positions 20 to 29.
		stGetAllAppReq.iStart = startIndex;
		stGetAllAppReq.iNum = reqNum;
		
		byte[] buffer = stGetAllAppReq.Pack();
		int requestID = AJTconndService.GetInstance().SendCrsMsg(
				AJCmdIDs.IGAMEPLUS_GET_ALLAPP_REQ, buffer, cb);
		return requestID;
	}
	
	/**
	 * One page of the games Uin has played (the "my games" list; a friend's uin gives that
	 * friend's games).
	 */
	public static int RequestGameListByTag(long Uin, int startIndex, int reqNum,
	IRequestCallBack cb){
		
		TIgamePlusGetTagReq stGetTagReq = new TIgamePlusGetTagReq();
		stGetTagReq.stUserReq = new TIGamePlusUserReq();
		stGetTagReq.stUserReq.szSvrIp = "";
		stGetTagReq.stUserReq.szSessKey = "";
		stGetTagReq.stUserReq.iKeytype = 0;
		stGetTagReq.stUserReq.dwUin = Uin;
		stGetTagReq.iStart = startIndex;
		stGetTagReq.iNum = reqNum;
		
		byte[] buffer = stGetTagReq.Pack();
		// The struct layout matches RequestAllGameList; only the command id IGAMEPLUS_GET_TAG_REQ
		// differs.
		int requestID = AJTconndService.GetInstance().SendCrsMsg(
				AJCmdIDs.IGAMEPLUS_GET_TAG_REQ, buffer, cb);
		return requestID;
	}
	
	/**
	 * Asks for the URL and md5 of one of the game's config files: cfgType 0 is the game-info XML,
	 * 1 the honor XML.
	 */
	public static int RequestGameInfo(int cfgType, long gameId, IRequestCallBack cb){
		
		// No user header here: the config file depends only on the game and the type.
		TIgamePlusGetCfgReq stGetCfgReq = new TIgamePlusGetCfgReq();
		stGetCfgReq.dwGameId = gameId;
		stGetCfgReq.iCfgType = cfgType;
		
		byte[] buffer = stGetCfgReq.Pack();
		int requestID = AJTconndService.GetInstance().SendCrsMsg(
				AJCmdIDs.IGAMEPLUS_GET_GAMEINFO_REQ, buffer, cb);
		return requestID;
	}
	
	/**
	 * Asks for the store description of one game (name, version, download URL, package).
	 */
	public static int RequestAppInfo(long gameId, IRequestCallBack cb){
		
		TIgamePlusGetAppInfoReq stGetAppInfoReq = new TIgamePlusGetAppInfoReq();
		// The gameId goes into the field named dwAppId; no other mapping is applied.
		stGetAppInfoReq.dwAppId = gameId;
		
		byte[] buffer = stGetAppInfoReq.Pack();
		int requestID = AJTconndService.GetInstance().SendCrsMsg(
				AJCmdIDs.IGAMEPLUS_GET_APPINFO_REQ, buffer, cb);
		return requestID;
	}
}
