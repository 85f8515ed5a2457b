/*
 * bFlag, dwMoney and dwMoneyType describe the withdrawal, and szBillNo ties the confirmation to
 * its stored bill.
 */
package com.welvaRen.network.protocol;

/**
 * Withdraw confirm (1504) for one stored bill. Pack and UnPack are native.
 */
public class TIgamePlusWithdrawComfirmReq implements IPackUnPack {
	public byte  	bFlag;
	public long  	dwMoney;
	public String	szBillNo;
	public long  	dwMoneyType;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
