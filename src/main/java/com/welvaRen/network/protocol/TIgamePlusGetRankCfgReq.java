/*
 * Needs only the game id; the reply lists every rank type that game defines.
 */
package com.welvaRen.network.protocol;

/**
 * Rank types of one game (1310). Pack and UnPack are native.
 */
public class TIgamePlusGetRankCfgReq implements IPackUnPack {
	public long	dwGameId;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
