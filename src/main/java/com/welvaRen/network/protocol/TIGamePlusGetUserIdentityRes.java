/*
 * Returns all identities in the single string szIdentities, alongside the usual result head in
 * stResult.
 */
package com.welvaRen.network.protocol;

/**
 * Reply to the identity query (1213). Pack and UnPack are native.
 */
public class TIGamePlusGetUserIdentityRes implements IPackUnPack {
	public TCrsSvcResponseHead	stResult;
	public String             	szIdentities;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
