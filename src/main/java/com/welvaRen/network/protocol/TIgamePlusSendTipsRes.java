/*
 * Holds only stResult; iRet 0 means the tips or invite went out.
 */
package com.welvaRen.network.protocol;

/**
 * Reply to a tips or invite send (1107). Pack and UnPack are native.
 */
public class TIgamePlusSendTipsRes implements IPackUnPack {
	public TCrsSvcResponseHead	stResult;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
