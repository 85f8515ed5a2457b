/*
 * Same layout as the all-games reply: iRetGameNum TBaseGameInfo entries in this page and
 * iGameTotal overall, so 7 of 7 means the list is complete.
 */
package com.welvaRen.network.protocol;

/**
 * Reply to 1306: iRetGameNum games of iGameTotal. Pack and UnPack are native.
 */
public class TIgamePlusGetTagRes implements IPackUnPack {
	public TCrsSvcResponseHead	stResult;
	public int                	iRetGameNum;
	public int                	iGameTotal;
	public TBaseGameInfo      	astGameInfoArray[];

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
