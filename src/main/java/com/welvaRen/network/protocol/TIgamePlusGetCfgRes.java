/*
 * The file itself is fetched separately from szFileUrl; hashing the download and comparing the
 * result with szMd5Code lets a caller detect a damaged copy.
 */
package com.welvaRen.network.protocol;

/**
 * Reply to 1408: where to fetch the file and its MD5 in hex. Pack and UnPack are native.
 */
public class TIgamePlusGetCfgRes implements IPackUnPack {
	public TCrsSvcResponseHead	stResult;
	public String             	szFileUrl;
	public String             	szMd5Code;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
