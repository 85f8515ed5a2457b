/*
 * szTsfuuid names the uploaded picture; once iUploadflag is 1, that uuid can go into a post's
 * szUrl.
 */
package com.welvaRen.network.protocol;

/**
 * Reply to one picture chunk (1607). iUploadflag 1 means the last chunk is in. Pack and UnPack are native.
 */
public class TIgamePlusUploadPicRes implements IPackUnPack {
	public TCrsSvcResponseHead	stResult;
	public String             	szTsfuuid;
	public int                	iUploadflag;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
