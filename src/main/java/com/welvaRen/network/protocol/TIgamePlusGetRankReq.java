/*
 * Sends the user header and game id; the reply returns one value per rank type rather than a
 * single rank.
 */
package com.welvaRen.network.protocol;

/**
 * The values of one user in every rank type of a game (1312). Pack and UnPack are native.
 */
public class TIgamePlusGetRankReq implements IPackUnPack {
	public TIGamePlusUserReq	stUserReq;
	public long             	dwGameId;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
