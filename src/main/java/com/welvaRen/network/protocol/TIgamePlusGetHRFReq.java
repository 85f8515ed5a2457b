/*
 * Sends the user header and one game id; the reply comes back under a different command number,
 * 1401.
 */
package com.welvaRen.network.protocol;

/**
 * Honor, rank and friends summary of one game (1400). Pack and UnPack are native.
 */
public class TIgamePlusGetHRFReq implements IPackUnPack {
	public TIGamePlusUserReq	stUserReq;
	public long             	dwGameId;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
