/*
 * EventIdArray lists ids only, with iNum entries in use; for example, iNum 3 means indexes 0 to 2.
 */
package com.welvaRen.network.protocol;

/**
 * Reply to 1402: the ids of the unlocked honor events. Pack and UnPack are native.
 */
public class TIgamePlusGetHonorEventRes implements IPackUnPack {
	public TCrsSvcResponseHead	stResult;
	public int                	iNum;
	public long               	EventIdArray[];

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
