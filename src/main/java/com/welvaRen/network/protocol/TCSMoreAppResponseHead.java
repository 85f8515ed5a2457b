/*
 * Holds only the integer result code; any value other than 0 counts as failure.
 */
package com.welvaRen.network.protocol;

/**
 * Result head of the more-app and ad replies. iRet 0 means success. Pack and UnPack are native.
 */
public class TCSMoreAppResponseHead implements IPackUnPack {
	public int	iRet;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
