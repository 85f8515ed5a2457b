/*
 * dwRankId is the key passed in later rank requests, and szRankName is the text that labels it.
 */
package com.welvaRen.network.protocol;

/**
 * One rank type: its name and id. Element of TIgamePlusGetRankCfgRes. Pack and UnPack are native.
 */
public class TIgamePlusRankCfg implements IPackUnPack {
	public long  	dwRankId;
	public String	szRankName;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
