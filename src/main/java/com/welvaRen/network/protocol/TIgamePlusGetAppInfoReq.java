/*
 * Needs no user header, only the app id; RequestAppInfo passes its gameId straight into dwAppId.
 */
package com.welvaRen.network.protocol;

/**
 * Full app description of one game (1300). Pack and UnPack are native.
 */
public class TIgamePlusGetAppInfoReq implements IPackUnPack {
	public long	dwAppId;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
