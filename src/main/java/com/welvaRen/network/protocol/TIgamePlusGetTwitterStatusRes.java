/*
 * Beside stResult it returns only iStatus, a single integer flag for the user asked about.
 */
package com.welvaRen.network.protocol;

/**
 * Reply to 1600. iStatus 1 means the micro-blog is opened. Pack and UnPack are native.
 */
public class TIgamePlusGetTwitterStatusRes implements IPackUnPack {
	public TCrsSvcResponseHead	stResult;
	public int                	iStatus;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
