/*
 * szContent is the post's text; a picture must be uploaded first, because szUrl takes the uuid
 * that the upload returns.
 */
package com.welvaRen.network.protocol;

/**
 * Micro-blog post (1602): text plus the uuid of an uploaded picture in szUrl. Pack and UnPack are native.
 */
public class TIgamePlusSendTwitterReq implements IPackUnPack {
	public int   	iContype;
	public int   	iFrom;
	public String	szContent;
	public String	szUrl;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
