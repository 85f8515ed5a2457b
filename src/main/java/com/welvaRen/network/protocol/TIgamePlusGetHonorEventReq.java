/*
 * Takes a bare uin with no user header, so it can ask about another user's unlocked events.
 */
package com.welvaRen.network.protocol;

/**
 * Honor events a user has unlocked in a game (1402). Pack and UnPack are native.
 */
public class TIgamePlusGetHonorEventReq implements IPackUnPack {
	public long	dwUin;
	public long	dwGameId;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
