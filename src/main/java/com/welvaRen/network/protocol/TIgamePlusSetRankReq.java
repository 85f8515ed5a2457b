/*
 * Needs the user header, so the score is recorded for dwUin; for example, iValue 5000 for rank
 * type 2 of game 10.
 */
package com.welvaRen.network.protocol;

/**
 * Score report (1314): iValue in rank type dwRankId of a game. Pack and UnPack are native.
 */
public class TIgamePlusSetRankReq implements IPackUnPack {
	public TIGamePlusUserReq	stUserReq;
	public long             	dwGameId;
	public long             	dwRankId;
	public int              	iValue;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
