/*
 * Matching the echoed szBillNo against the one sent pairs each reply with its bill when several
 * confirmations are pending.
 */
package com.welvaRen.network.protocol;

/**
 * Reply to a withdraw confirm (1505); szBillNo names the confirmed bill. Pack and UnPack are native.
 */
public class TIgamePlusWithdrawComfirmRes implements IPackUnPack {
	public TCrsSvcResponseHead	stResult;
	public String             	szBillNo;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
