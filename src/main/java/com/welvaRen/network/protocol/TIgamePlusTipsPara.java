/*
 * Wraps one string so a list of parameters can be packed as an array of these.
 */
package com.welvaRen.network.protocol;

/**
 * One tips parameter, element of TIgamePlusSendTipsReq.astTipsParaArray. Pack and UnPack are native.
 */
public class TIgamePlusTipsPara implements IPackUnPack {
	public String	szPara;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
