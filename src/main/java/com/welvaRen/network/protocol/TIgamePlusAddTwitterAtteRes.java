/*
 * Carries only the result head; stResult.iRet 0 means the follow succeeded.
 */
package com.welvaRen.network.protocol;

/**
 * Reply to a micro-blog follow (1605). Pack and UnPack are native.
 */
public class TIgamePlusAddTwitterAtteRes implements IPackUnPack {
	public TCrsSvcResponseHead	stResult;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
