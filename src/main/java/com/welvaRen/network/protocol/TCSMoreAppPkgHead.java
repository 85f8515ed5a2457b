/*
 * Gives the header and body lengths, a version, the command id that says which struct the body
 * holds, and a sequence number.
 */
package com.welvaRen.network.protocol;

/**
 * Head of a TCSMoreAppPkg. dwSeqID is echoed by the server and handed back as the request id (a
 * Long). Pack and UnPack are native.
 */
public class TCSMoreAppPkgHead implements IPackUnPack {
	public int 	wHeadlen;
	public int 	wBodylen;
	public int 	wVersion;
	public int 	iCmdID;
	public long	dwSeqID;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
