/*
 * Honor value request for one game id and a counted Uin array, encoded by native Pack.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetHonorValueReq  implements IPackUnPack {
	public long 				dwGameId;
	public int 					iNum;
	public long 				UinArray[];
	
	@Override
	public native int UnPack(byte[] buffer);
	
	@Override
	public native byte[] Pack();
}
