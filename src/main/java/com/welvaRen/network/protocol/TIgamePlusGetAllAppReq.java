/*
 * Pairs the user header with paging: iStart is 0-based, so iStart 20 with iNum 10 asks for games
 * 21 to 30.
 */
package com.welvaRen.network.protocol;

/**
 * One page of all games (1308). Pack and UnPack are native.
 */
public class TIgamePlusGetAllAppReq implements IPackUnPack {
	public TIGamePlusUserReq	stUserReq;
	public int              	iStart;
	public int              	iNum;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
