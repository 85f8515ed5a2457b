/*
 * Integer command ids that tag requests and replies in the client–server protocol, grouped by
 * feature in blocks: login at 1000, profile and tips in the 1100s, links, friends and identity in
 * the 1200s, app info, tags and ranks in the 1300s, honor and game info in the 1400s, balance in
 * the 1500s, sharing in the 1600s, more-app lists and ads in the 20000 and 30000 blocks. Where a
 * reply id is defined here, it is the request id plus one.
 */
package com.welvaRen.network;

public class AJCmdIDs
{
	/**
	 * The more-app list and its version check each pair a request with a reply one above it, e.g.
	 * 20001 and 20002.
	 */
	public static final int CS_GET_MOREAPP_REQ = 20001;
	public static final int CS_GET_MOREAPP_RES = 20002;
	public static final int CS_GET_MOREAPP_VER_REQ = 20003;
	public static final int CS_GET_MOREAPP_VER_RES = 20004;
	public static final int CS_GET_AD_REQ = 30001;
	public static final int CS_GET_AD_RES = 30002;
	public static final int CRS_CMD_CRSSERVICE = 100; 
	// get user profile
	public static final int IGAMEPLUS_GET_PROFILE_REQ = 1100;

	/**
	 * Area login request; the response id 1001 follows this request id.
	 */
	public static final int CROSS_SERVICE_REQ_LOGINEREA = 1000;
	public static final int CROSS_SERVICE_RES_LOGINEREA = 1001;
	/** get tags **/
	public static final int IGAMEPLUS_GET_TAG_REQ = 1306;
	
	public static final int IGAMEPLUS_GET_APPINFO_REQ = 1300;
	public static final int IGAMEPLUS_GET_RANK_CFG_REQ = 1310;
	// get rank info
	public static final int IGAMEPLUS_GET_RANK_REQ = 1312;
	public static final int IGAMEPLUS_SET_RANK_REQ = 1314;
	public static final int IGAMEPLUS_GET_FRIEND_RANK_REQ = 1316;
	// total ranking
	public static final int IGAMEPLUS_GET_TOTAL_RANK_REQ = 1320;
	public static final int IGAMEPLUS_GET_TOP_TOTAL_RANK_REQ = 1322;
	// honor ranking
	public static final int IGAMEPLUS_GET_HONOR_RANK_FRIEND_REQ = 1400;
	public static final int IGAMEPLUS_GET_HONOR_EVENT_REQ = 1402;
	public static final int IGAMEPLUS_ADD_HONOR_EVENT_REQ = 1404;
	public static final int IGAMEPLUS_GET_GAMEINFO_REQ = 1408;
	// get all app infos
	public static final int IGAMEPLUS_GET_ALLAPP_REQ = 1308;
	public static final int IGAMEPLUS_GET_TIPS_REQ = 1104;
	public static final int IGAMEPLUS_SEND_TIPS_REQ = 1106;
	
	// get game links
	public static final int IGAME_PLUS_GET_GAME_LINKS_REQ = 1204;
	public static final int IGAME_PLUS_GET_BATCH_USER_REQ = 1208;
	// get game friend info
	public static final int IGAME_PLUS_GET_GAME_FRIEND_REQ = 1210;

	
	// add twitter attention
	public static final int IGAMEPLUS_ADD_TWITTER_ATTE_REQ = 1604;
	
	/**
	 * Requests in the 1100–1600 blocks take even values, e.g. 1500, 1502, 1504, leaving the odd
	 * value after each free in this class, as 1213 is for 1212.
	 */
	public static final int IGAMEPLUS_GET_BALANCE_REQ = 1500;
	public static final int IGAMEPLUS_PRE_WITHDRAW_REQ = 1502;
	public static final int IGAMEPLUS_WITHDRAW_CONFIRM_REQ = 1504;
	// get user identity
	public static final int IGAME_PLUS_GET_USER_IDENTITY_REQ = 1212;
	public static final int IGAME_PLUS_GET_USER_IDENTITY_RES = 1213;
	//----------------------share---------------------------//
	public static final int IGAMEPLUS_GET_TWITTER_STATUS_REQ = 1600;
	public static final int IGAMEPLUS_SEND_TWITTER_REQ = 1602;
	public static final int IGAMEPLUS_UPLOAD_PIC_REQ = 1606;
	
}
