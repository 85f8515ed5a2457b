/*
 * Pairs the user header with a terminal type filter; the reply arrives under the next command
 * number, 1101.
 */
package com.welvaRen.network.protocol;

/**
 * Profile request (1100). iTermtype -1 asks for every terminal type. Pack and UnPack are native.
 */
public class TIgamePlusGetProfileReq implements IPackUnPack {
	public TIGamePlusUserReq	stUserReq;
	public int              	iTermtype;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
