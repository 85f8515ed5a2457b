/*
 * dwUin names the player, iValue is his score in the rank and iOrder his place, for example 1 for
 * the top row.
 */
package com.welvaRen.network.protocol;

/**
 * One rank row: a user, his value and his place. Element of the friend-rank and top-total-rank
 * replies. Pack and UnPack are native.
 */
public class TIgamePlusRankInfo implements IPackUnPack {
	public long	dwUin;
	public int 	iValue;
	public int 	iOrder;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
