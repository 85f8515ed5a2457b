/*
 * Game friend request with a user header, game id and links type, encoded by native Pack.
 */
package com.welvaRen.network.protocol;

public class TIGamePlusGetGameFriendReq  implements IPackUnPack{
	public TIGamePlusUserReq stUserReq;
	public int	 iGameId;
	public int	 iLinksType;

	@Override
	public native int UnPack(byte[] buffer);
	
	@Override
	public native byte[] Pack();
}
