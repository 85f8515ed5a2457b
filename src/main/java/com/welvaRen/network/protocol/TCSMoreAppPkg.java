/*
 * Wraps every more-app request or reply: the head names the command and sequence, and the body
 * carries the packed struct.
 */
package com.welvaRen.network.protocol;

/**
 * More-app and ad server package. A whole packet is stHeader.wHeadlen + stHeader.wBodylen bytes. Pack and UnPack are native.
 */
public class TCSMoreAppPkg implements IPackUnPack {
	public TCSMoreAppPkgHead	stHeader;
	public TCSMoreAppPkgBody	stBody;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
