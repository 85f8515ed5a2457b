/*
 * Sends honor reports and honor event queries through AJTconndService, returning each request id.
 */
package com.welvaRen.network.requests;

import com.welvaRen.network.AJCmdIDs;
import com.welvaRen.network.AJTconndService;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusAddHonorEventReq;
import com.welvaRen.network.protocol.TIgamePlusGetHonorEventReq;

public class AJHonorRequest {

	/**
	 * Reports all given ids in one request; honorIDs must be non-null, since its length becomes
	 * iNum.
	 */
	public static int RequestReportHonor(long[] honorIDs, long extraData,
	IRequestCallBack cb) {		
			
		TIgamePlusAddHonorEventReq stAddHonorEventReq = new TIgamePlusAddHonorEventReq();
		stAddHonorEventReq.iNum = honorIDs.length;
		// The caller's array is sent as is, not copied.
		stAddHonorEventReq.EventIdArray = honorIDs;		
		
		byte[] buffer = stAddHonorEventReq.Pack();		
		int requestID = AJTconndService.GetInstance().SendCrsMsg(
				AJCmdIDs.IGAMEPLUS_ADD_HONOR_EVENT_REQ, buffer, cb, extraData);
		return requestID;
	}
	
	public static int RequestHonorEvent(long Uin, long appID, IRequestCallBack cb){
		
		TIgamePlusGetHonorEventReq stGetHonorEventReq = new TIgamePlusGetHonorEventReq();
		stGetHonorEventReq.dwUin = Uin;
		stGetHonorEventReq.dwGameId = appID;
		
		byte[] buffer = stGetHonorEventReq.Pack();		
		int requestID = AJTconndService.GetInstance().SendCrsMsg(
				AJCmdIDs.IGAMEPLUS_GET_HONOR_EVENT_REQ, buffer, cb);
		return requestID;
	}
}
