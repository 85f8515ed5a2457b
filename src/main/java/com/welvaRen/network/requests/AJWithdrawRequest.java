/*
 * Sends one withdraw confirmation: copies the four arguments into a new request struct, packs it
 * natively and sends it through the AJTconndService singleton, returning the request id.
 */
package com.welvaRen.network.requests;

import com.welvaRen.network.AJCmdIDs;
import com.welvaRen.network.AJTconndService;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusWithdrawComfirmReq;

/**
 * Withdraw requests. Only the confirmation is sent; the reply echoes the bill number.
 */
public class AJWithdrawRequest {

	/**
	 * billNo names the stored bill being confirmed; flag, money and moneyType go out unchanged.
	 */
	public static int RequestConfirmWithdrawBy(byte flag, long money, String billNo,
	long moneyType, IRequestCallBack cb){
		
		TIgamePlusWithdrawComfirmReq stWithdrawComfirmReq = new TIgamePlusWithdrawComfirmReq();
		stWithdrawComfirmReq.bFlag = flag;
		stWithdrawComfirmReq.dwMoney = money;
		stWithdrawComfirmReq.szBillNo = billNo;
		stWithdrawComfirmReq.dwMoneyType = moneyType;
		
		byte[] buffer = stWithdrawComfirmReq.Pack();
		int requestID = AJTconndService.GetInstance().SendCrsMsg(
				AJCmdIDs.IGAMEPLUS_WITHDRAW_CONFIRM_REQ, buffer, cb);
		return requestID;
	}
}
