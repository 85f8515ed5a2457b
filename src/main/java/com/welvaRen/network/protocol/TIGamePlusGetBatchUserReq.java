/*
 * Batch user lookup; AJFriendRequest sets iUserNum and allocates a UinArray of exactly that length
 * before native Pack.
 */
package com.welvaRen.network.protocol;

public class TIGamePlusGetBatchUserReq  implements IPackUnPack {
	public TIGamePlusUserReq  stUserReq;
	public int 			iUserNum;
	public long 		UinArray[];
	 
	@Override
	public native int UnPack(byte[] buffer);
	
	@Override
	public native byte[] Pack();
}
