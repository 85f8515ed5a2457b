/*
 * Identifies the asker by uin, game and area; dwStartIndex and dwCount pick the window of list
 * entries wanted.
 */
package com.welvaRen.network.protocol;

/**
 * One page of the more-app list (20001), dwCount entries from dwStartIndex. Pack and UnPack are native.
 */
public class TCSMoreAppReq implements IPackUnPack {
	public long	dwUin;
	public long	dwGameID;
	public long	dwAreaID;
	public long	dwStartIndex;
	public long	dwCount;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
