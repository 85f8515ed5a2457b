/*
 * Wraps only the common result head, so callers branch on stResult.iRet to tell a refusal from a
 * plain success or a cache-reset success.
 */
package com.welvaRen.network.protocol;

/**
 * Reply to the area login (1001). Only the result is read: 0 ok, 101 refused, 102 ok after a
 * cache reset. Pack and UnPack are native.
 */
public class TCrsSvcResLoginArea implements IPackUnPack {
	public TCrsSvcResponseHead	stResult;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
