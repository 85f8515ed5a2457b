/*
 * Returns two numbers only: iOrder 150 with iTotal 1000 puts the user within the top 15 percent of
 * the rank.
 */
package com.welvaRen.network.protocol;

/**
 * Reply to 1320: the user's place iOrder among iTotal. Pack and UnPack are native.
 */
public class TIgamePlusGetTotalRankRes implements IPackUnPack {
	public TCrsSvcResponseHead	stResult;
	public int                	iTotal;
	public int                	iOrder;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
