/*
 * Public fields of one ad order, coded by native methods. The native library must be loaded before
 * Pack or UnPack runs, or the call throws UnsatisfiedLinkError.
 */
package com.welvaRen.network.protocol;

/**
 * One ad order, element of TCSADRes.astOrderInfo: the picture to show and the link it opens. Pack and UnPack are native.
 */
public class TCSADOrderInfo implements IPackUnPack {
	public long  	dwOrderID;
	public long  	dwLoc;
	public String	szImgUrl;
	public String	szLinkUrl;
	public String	szText;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
