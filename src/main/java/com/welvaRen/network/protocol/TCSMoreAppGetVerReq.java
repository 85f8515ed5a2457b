/*
 * Carries the uin, game, area and client version; the native Pack turns these fields into the
 * bytes of a package body.
 */
package com.welvaRen.network.protocol;

/**
 * More-app version check (20003). Pack and UnPack are native.
 */
public class TCSMoreAppGetVerReq implements IPackUnPack {
	public long	dwUin;
	public long	dwGameID;
	public long	dwAreaID;
	public long	dwClientVer;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
