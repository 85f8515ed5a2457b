/*
 * Takes a bare uin, with no user header, naming whose micro-blog status is asked for.
 */
package com.welvaRen.network.protocol;

/**
 * Micro-blog status of a user (1600). Pack and UnPack are native.
 */
public class TIgamePlusGetTwitterStatusReq implements IPackUnPack {
	public long	dwUin;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
