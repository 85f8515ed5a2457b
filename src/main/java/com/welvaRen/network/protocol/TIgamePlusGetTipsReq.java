/*
 * szGameVersion sends the game's version as text, along with the game id and the user header.
 */
package com.welvaRen.network.protocol;

/**
 * Login tips of one game for a user (1104). Pack and UnPack are native.
 */
public class TIgamePlusGetTipsReq implements IPackUnPack {
	public TIGamePlusUserReq	stUserReq;
	public long             	dwGameId;
	public String           	szGameVersion;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
