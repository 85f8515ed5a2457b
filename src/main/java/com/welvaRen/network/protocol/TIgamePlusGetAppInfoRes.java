/*
 * stAppInfo holds the game's full TIgamePlusAppInfo description, which is meaningful only when
 * stResult.iRet is 0.
 */
package com.welvaRen.network.protocol;

/**
 * Reply to 1300. Pack and UnPack are native.
 */
public class TIgamePlusGetAppInfoRes implements IPackUnPack {
	public TCrsSvcResponseHead	stResult;
	public TIgamePlusAppInfo  	stAppInfo;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
