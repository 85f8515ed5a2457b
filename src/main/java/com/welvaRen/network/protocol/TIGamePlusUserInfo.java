/*
 * Needs no setters: native code fills dwUin, szName and szLogourl directly on unpack and reads
 * them directly on pack.
 */
package com.welvaRen.network.protocol;

/**
 * Basic user data: avatar URL, name and uin. Element of the profile and batch-user replies. Pack and UnPack are native.
 */
public class TIGamePlusUserInfo implements IPackUnPack {
	public long  	dwUin;
	public String	szName;
	public String	szLogourl;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
