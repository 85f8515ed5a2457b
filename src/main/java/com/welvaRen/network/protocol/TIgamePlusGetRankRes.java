/*
 * astRankValueArray gives one TIgamePlusRankValue per rank type, iRankNum in all, each pairing a
 * rank id with the user's value.
 */
package com.welvaRen.network.protocol;

/**
 * Reply to 1312. Pack and UnPack are native.
 */
public class TIgamePlusGetRankRes implements IPackUnPack {
	public TCrsSvcResponseHead  	stResult;
	public int                  	iRankNum;
	public TIgamePlusRankValue  	astRankValueArray[];

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
