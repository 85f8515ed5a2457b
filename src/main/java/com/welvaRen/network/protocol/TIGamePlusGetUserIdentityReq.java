/*
 * Sends the uins to look up packed into one string rather than an array, so the caller must format
 * szTypes itself.
 */
package com.welvaRen.network.protocol;

/**
 * Identity query (1212). szTypes holds the uins asked about. Pack and UnPack are native.
 */
public class TIGamePlusGetUserIdentityReq implements IPackUnPack {
	public String	szTypes;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
