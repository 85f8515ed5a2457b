/*
 * Has the same fields as the all-games request; only the command number sets the two apart.
 */
package com.welvaRen.network.protocol;

/**
 * One page of the games a user has played (1306). Pack and UnPack are native.
 */
public class TIgamePlusGetTagReq implements IPackUnPack {
	public TIGamePlusUserReq	stUserReq;
	public int              	iStart;
	public int              	iNum;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
