/*
 * Holds the server's version number, which the native UnPack fills from the reply bytes.
 */
package com.welvaRen.network.protocol;

/**
 * Reply to the more-app version check (20004). Pack and UnPack are native.
 */
public class TCSMoreAppGetVerRes implements IPackUnPack {
	public long	dwServerVer;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
