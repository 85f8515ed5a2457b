/*
 * astRankArray holds iRankNum rank types; iDefalut 1 with three types means the second entry,
 * astRankArray[1], is shown first.
 */
package com.welvaRen.network.protocol;

/**
 * Reply to 1310. iDefalut is the index of the rank type shown first. Pack and UnPack are native.
 */
public class TIgamePlusGetRankCfgRes implements IPackUnPack {
	public TCrsSvcResponseHead	stResult;
	public int                	iRankNum;
	public int                	iDefalut;
	public TIgamePlusRankCfg  	astRankArray[];

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
