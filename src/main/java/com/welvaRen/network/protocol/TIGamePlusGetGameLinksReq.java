/*
 * Request for a page of links; AJFriendRequest fills TermArray as a zero-terminated list, and
 * native Pack encodes it.
 */
package com.welvaRen.network.protocol;

public class TIGamePlusGetGameLinksReq  implements IPackUnPack {
	public TIGamePlusUserReq stUserReq;
	public int 		iLinksType;
	public int 		iStart;
	public int 		iNum;
	public int 		iGameId;
	public int 		iTag;
	public int 		TermArray[];

	@Override
	public native int UnPack(byte[] buffer);
	
	@Override
	public native byte[] Pack();
}
