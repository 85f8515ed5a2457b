/*
 * Request helpers for the status, picture upload, post and follow commands. Each fills one
 * protocol object from its arguments, packs it with the native Pack and sends the bytes with a
 * command id through AJTconndService.SendCrsMsg. It then returns the request id it gets back,
 * which callers can match against the callback.
 */
package com.welvaRen.network.requests;

import com.welvaRen.network.AJCmdIDs;
import com.welvaRen.network.AJTconndService;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusAddTwitterAtteReq;
import com.welvaRen.network.protocol.TIgamePlusGetTwitterStatusReq;
import com.welvaRen.network.protocol.TIgamePlusSendTwitterReq;
import com.welvaRen.network.protocol.TIgamePlusUploadPicReq;

public class AJBlogRequest {

	/**
	 * Only the Uin goes into this request.
	 */
	public static int RequestTwitterStatusReq(long dwUin, IRequestCallBack cb) {
		
		TIgamePlusGetTwitterStatusReq tIgamePlusGetTwitterStatusReq = new TIgamePlusGetTwitterStatusReq(); 
		tIgamePlusGetTwitterStatusReq.dwUin = dwUin;
		
		byte[] buffer = tIgamePlusGetTwitterStatusReq.Pack();
		
		int requestID = AJTconndService.GetInstance().SendCrsMsg(
				AJCmdIDs.IGAMEPLUS_GET_TWITTER_STATUS_REQ, buffer, cb);
		return requestID;
	}
	
	/**
	 * Sends a single fragment whose fields come straight from the arguments; nothing here splits
	 * the picture or checks dwCurSize against szBuf.length.
	 */
	public static int TIgamePlusUploadPicReq(int dwPicTotalSize, int totalFraction, 
	String szTsfuuid, long dwFtSeq, long dwCurSize, byte[] szBuf,IRequestCallBack cb){
		TIgamePlusUploadPicReq tIgamePlusUploadPicReq = new TIgamePlusUploadPicReq();
		// The int arguments widen to the long fields without change.
		tIgamePlusUploadPicReq.dwPicTotalSize =dwPicTotalSize;
		tIgamePlusUploadPicReq.dwTotalFraction= totalFraction;
		tIgamePlusUploadPicReq.szTsfuuid= szTsfuuid;
		tIgamePlusUploadPicReq.dwFtSeq= dwFtSeq;
		tIgamePlusUploadPicReq.dwCurSize = dwCurSize;
		// The caller's array is stored as is, not copied.
		tIgamePlusUploadPicReq.szBuf = szBuf;
		
		byte[] buffer = tIgamePlusUploadPicReq.Pack();
		
		int requestID = AJTconndService.GetInstance().SendCrsMsg(
				AJCmdIDs.IGAMEPLUS_UPLOAD_PIC_REQ, buffer, cb);
		
		return requestID;
	}
	
	public static int TIgamePlusSendTwitterReq(int iContype, int iFrom, 
	String szContent, String szUrl,IRequestCallBack cb){
		TIgamePlusSendTwitterReq tIgamePlusSendTwitterReq = new TIgamePlusSendTwitterReq();
		tIgamePlusSendTwitterReq.iContype = iContype;
		tIgamePlusSendTwitterReq.iFrom = iFrom;
		tIgamePlusSendTwitterReq.szContent = szContent;
		tIgamePlusSendTwitterReq.szUrl = szUrl;
		
		byte[] buffer = tIgamePlusSendTwitterReq.Pack();
		
		int requestID = AJTconndService.GetInstance().SendCrsMsg(
				AJCmdIDs.IGAMEPLUS_SEND_TWITTER_REQ, buffer, cb);
		
		return requestID;		
	}
	
	/**
	 * iUinNum is sent as given and not checked against UinArray.length.
	 */
	public static int TIgamePlusAddTwitterAtteReq(int iUinNum, long[] UinArray, 
	IRequestCallBack cb){
		TIgamePlusAddTwitterAtteReq tIgamePlusAddTwitterAtteReq = new TIgamePlusAddTwitterAtteReq();
		tIgamePlusAddTwitterAtteReq.iUinNum = iUinNum;
		tIgamePlusAddTwitterAtteReq.UinArray = UinArray;
		
		byte[] buffer = tIgamePlusAddTwitterAtteReq.Pack();
		
		int requestID = AJTconndService.GetInstance().SendCrsMsg(
				AJCmdIDs.IGAMEPLUS_ADD_TWITTER_ATTE_REQ, buffer, cb);
		
		return requestID;
	}
}
