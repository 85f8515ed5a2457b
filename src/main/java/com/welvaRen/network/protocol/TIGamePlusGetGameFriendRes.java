/*
 * Each astUserLastArray entry names a friend with the game and time of his last play; iRetNum
 * counts the entries and stResult gives the outcome.
 */
package com.welvaRen.network.protocol;

/**
 * Reply to 1211: the friends playing a game. Pack and UnPack are native.
 */
public class TIGamePlusGetGameFriendRes implements IPackUnPack {
	public TCrsSvcResponseHead 	stResult;
	public int                 	iRetNum;
	public TIGamePlusUserLast  	astUserLastArray[];

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
