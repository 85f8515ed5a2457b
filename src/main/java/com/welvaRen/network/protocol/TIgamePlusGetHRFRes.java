/*
 * Carries two numbers and no list beside stResult, for example iOrder 3 and iFriendCnt 12.
 */
package com.welvaRen.network.protocol;

/**
 * Reply to the summary request (1401): the user's order and the count of friends playing. Pack and UnPack are native.
 */
public class TIgamePlusGetHRFRes implements IPackUnPack {
	public TCrsSvcResponseHead	stResult;
	public int                	iOrder;
	public int                	iFriendCnt;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
