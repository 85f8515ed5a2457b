/*
 * Embedded as stResult in the CRS reply classes; because a reflective reader finds iRet by name,
 * renaming the field breaks that lookup.
 */
package com.welvaRen.network.protocol;

/**
 * Result head of every CRS reply. iRet 0 means success; AJNetworkUtils.ProccessRetMap reads it
 * by reflection. Pack and UnPack are native.
 */
public class TCrsSvcResponseHead implements IPackUnPack {
	public int	iRet;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
