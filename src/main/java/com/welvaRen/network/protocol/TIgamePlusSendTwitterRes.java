/*
 * Holds only stResult, whose iRet 0 confirms the post.
 */
package com.welvaRen.network.protocol;

/**
 * Reply to a micro-blog post (1603). Pack and UnPack are native.
 */
public class TIgamePlusSendTwitterRes implements IPackUnPack {
	public TCrsSvcResponseHead	stResult;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
