/*
 * astTRankInfo holds rows, each with a uin, a value and a place; only the first iRetFrdCnt entries
 * belong to the reply.
 */
package com.welvaRen.network.protocol;

/**
 * Reply to 1316: iRetFrdCnt rows ordered by value. Pack and UnPack are native.
 */
public class TIgamePlusGetFriendRankRes implements IPackUnPack {
	public TCrsSvcResponseHead 	stResult;
	public int                 	iRetFrdCnt;
	public TIgamePlusRankInfo  	astTRankInfo[];

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
