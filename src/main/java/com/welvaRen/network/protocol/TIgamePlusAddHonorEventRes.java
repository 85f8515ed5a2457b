/*
 * Result of an honor report: a response head plus success and failure counts, each paired with an
 * id array, decoded natively.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusAddHonorEventRes implements IPackUnPack {

	public TCrsSvcResponseHead stResult;
	public int 				iSucNum;
	public long 			SucEventIdArray[];
	public int 				iFailNum;
	public long 			FailEventIdArray[];
	
	@Override
	public native int UnPack(byte[] buffer);
	
	@Override
	public native byte[] Pack();
}
