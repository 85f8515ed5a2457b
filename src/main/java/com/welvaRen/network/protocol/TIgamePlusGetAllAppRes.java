/*
 * astGameInfoArray holds iRetGameNum TBaseGameInfo entries; iGameTotal counts all games, so an
 * iGameTotal of 45 with pages of 20 takes three requests.
 */
package com.welvaRen.network.protocol;

/**
 * Reply to 1308: iRetGameNum games of iGameTotal. Pack and UnPack are native.
 */
public class TIgamePlusGetAllAppRes implements IPackUnPack {
	public TCrsSvcResponseHead	stResult;
	public int                	iRetGameNum;
	public int                	iGameTotal;
	public TBaseGameInfo      	astGameInfoArray[];

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
