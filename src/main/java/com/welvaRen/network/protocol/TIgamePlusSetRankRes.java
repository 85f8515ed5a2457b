/*
 * Holds only stResult; iRet 0 means the score was accepted.
 */
package com.welvaRen.network.protocol;

/**
 * Reply to a score report (1315). Pack and UnPack are native.
 */
public class TIgamePlusSetRankRes implements IPackUnPack {
	public TCrsSvcResponseHead	stResult;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
