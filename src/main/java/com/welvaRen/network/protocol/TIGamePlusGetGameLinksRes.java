/*
 * UinArray carries only friend uins, with iRetNum of them filled; on a first page, iTotal 55 and
 * iRetNum 20 leave 35 for later pages.
 */
package com.welvaRen.network.protocol;

/**
 * Reply to the friend list request (1205): iRetNum friend uins of iTotal, from iStart. Pack and UnPack are native.
 */
public class TIGamePlusGetGameLinksRes implements IPackUnPack {
	public TCrsSvcResponseHead	stResult;
	public int                	iTotal;
	public int                	iRetNum;
	public long               	UinArray[];

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
