/*
 * astRankValueArray holds iRetNum TIgamePlusRankInfo rows, each with a uin, a value and a place in
 * the overall rank.
 */
package com.welvaRen.network.protocol;

/**
 * Reply to 1322. Pack and UnPack are native.
 */
public class TIgamePlusGetTopTotalRankRes implements IPackUnPack {
	public TCrsSvcResponseHead 	stResult;
	public int                 	iRetNum;
	public TIgamePlusRankInfo  	astRankValueArray[];

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
