/*
 * Carries no user header, so the file requested depends only on dwGameId and iCfgType.
 */
package com.welvaRen.network.protocol;

/**
 * Config file of one game (1408); iCfgType picks the file. Pack and UnPack are native.
 */
public class TIgamePlusGetCfgReq implements IPackUnPack {
	public int 	iCfgType;
	public long	dwGameId;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
