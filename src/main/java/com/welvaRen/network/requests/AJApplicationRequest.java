/*
 * Sends requests to the more-app service: each method fills a request object, packs it natively,
 * wraps the bytes with AJAppService.packageData under a command id and sends the package through
 * SendCrsMsg. Results arrive only through the callback, since neither method returns a request id.
 */
package com.welvaRen.network.requests;

import com.welvaRen.network.AJAppService;
import com.welvaRen.network.AJCmdIDs;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TCSMoreAppGetVerReq;
import com.welvaRen.network.protocol.TCSMoreAppPkg;
import com.welvaRen.network.protocol.TCSMoreAppReq;

public class AJApplicationRequest {

	public static void RequestAppVersion(long dwUin, long dwGameID,
			long dwAreaID, long dwClientVer, IRequestCallBack cb) {
		
		TCSMoreAppGetVerReq tCSMoreAppGetVerReq = new TCSMoreAppGetVerReq();
		tCSMoreAppGetVerReq.dwUin = dwUin;
		tCSMoreAppGetVerReq.dwGameID = dwGameID;
		tCSMoreAppGetVerReq.dwAreaID = dwAreaID;
		tCSMoreAppGetVerReq.dwClientVer = dwClientVer;
        
        byte[] contentBuffer = tCSMoreAppGetVerReq.Pack();
        // Wraps the packed body; the command id is what tells the two requests apart.
        TCSMoreAppPkg tCSMoreAppPkg = AJAppService.GetInstance().packageData(1, AJCmdIDs.CS_GET_MOREAPP_VER_REQ, contentBuffer);
        AJAppService.GetInstance().SendCrsMsg(tCSMoreAppPkg, cb);
	}

	public static void RequestAppList(long dwUin, long dwGameID, long dwAreaID,
			long dwStartIndex, long dwCount, IRequestCallBack cb) {
		
		TCSMoreAppReq tCSMoreAppReq = new TCSMoreAppReq();
		tCSMoreAppReq.dwUin = dwUin;
		tCSMoreAppReq.dwGameID = dwGameID;
		tCSMoreAppReq.dwAreaID = dwAreaID;	
		tCSMoreAppReq.dwStartIndex = dwStartIndex;
		tCSMoreAppReq.dwCount = dwCount;
		
        // dwStartIndex and dwCount are passed on unchanged, so paging is left to the caller.
        byte[] contentBuffer = tCSMoreAppReq.Pack();
        TCSMoreAppPkg tCSMoreAppPkg = AJAppService.GetInstance().packageData(1, AJCmdIDs.CS_GET_MOREAPP_REQ, contentBuffer);
        AJAppService.GetInstance().SendCrsMsg(tCSMoreAppPkg, cb);
	}
}
