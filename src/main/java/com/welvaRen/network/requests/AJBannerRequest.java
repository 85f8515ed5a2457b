/*
 * Requests ad order info for one location: the request is packed, wrapped by
 * AJAppService.packageData and sent through AJAdService, with results going to the callback.
 */
package com.welvaRen.network.requests;

import com.welvaRen.network.AJAdService;
import com.welvaRen.network.AJAppService;
import com.welvaRen.network.AJCmdIDs;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TCSADReq;
import com.welvaRen.network.protocol.TCSMoreAppPkg;

public class AJBannerRequest {

	public static void RequestADOrderInfo(long dwUin, long dwGameID,
			long dwAreaID, long dwLoc,IRequestCallBack cb) {
		
		TCSADReq tCSADReq = new TCSADReq();
		tCSADReq.dwUin = dwUin;
		tCSADReq.dwGameID = dwGameID;
		tCSADReq.dwAreaID = dwAreaID;	
		tCSADReq.dwLoc = dwLoc;		
		
        byte[] contentBuffer = tCSADReq.Pack();
        TCSMoreAppPkg tCSMoreAppPkg = AJAppService.GetInstance().packageData(1, AJCmdIDs.CS_GET_AD_REQ, contentBuffer);
        // Packaging uses AJAppService, but sending goes through the AJAdService instance.
        AJAdService.GetInstance().SendCrsMsg(tCSMoreAppPkg, cb);
	}
}
