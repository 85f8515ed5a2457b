/*
 * Fields for user, game, area and banner location; the native Pack gives the bytes to send.
 */
package com.welvaRen.network.protocol;

/**
 * Ad order request (30001) for the banner at dwLoc. Pack and UnPack are native.
 */
public class TCSADReq implements IPackUnPack {
	public long	dwUin;
	public long	dwGameID;
	public long	dwAreaID;
	public long	dwLoc;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
