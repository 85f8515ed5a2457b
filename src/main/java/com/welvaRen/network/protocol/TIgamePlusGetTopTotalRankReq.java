/*
 * Needs no user header; iStart 1 with iNum 10 asks for places 1 through 10 of rank dwRankId in
 * game dwGameId.
 */
package com.welvaRen.network.protocol;

/**
 * One page of the overall rank (1322); iStart counts from 1. Pack and UnPack are native.
 */
public class TIgamePlusGetTopTotalRankReq implements IPackUnPack {
	public long	dwGameId;
	public long	dwRankId;
	public int 	iStart;
	public int 	iNum;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
