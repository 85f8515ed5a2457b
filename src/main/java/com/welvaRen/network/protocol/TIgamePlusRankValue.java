/*
 * Pairs dwRankId with the user's iValue, leaving out place and uin because the reply concerns one
 * user.
 */
package com.welvaRen.network.protocol;

/**
 * One rank value: rank type id and value. Element of TIgamePlusGetRankRes. Pack and UnPack are native.
 */
public class TIgamePlusRankValue implements IPackUnPack {
	public long	dwRankId;
	public int 	iValue;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
