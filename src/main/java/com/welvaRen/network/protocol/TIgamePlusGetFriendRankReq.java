/*
 * Names the game and the rank type through dwGameId and dwRankId; the user header supplies whose
 * friends are ranked.
 */
package com.welvaRen.network.protocol;

/**
 * Rank of the user's friends in one rank type (1316). Pack and UnPack are native.
 */
public class TIgamePlusGetFriendRankReq implements IPackUnPack {
	public TIGamePlusUserReq	stUserReq;
	public long             	dwGameId;
	public long             	dwRankId;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
