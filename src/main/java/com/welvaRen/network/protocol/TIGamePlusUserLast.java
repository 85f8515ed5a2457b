/*
 * dwLastTime is a long count of seconds, so multiplying it by 1000 gives the milliseconds that
 * Java date types use.
 */
package com.welvaRen.network.protocol;

/**
 * A friend and the game he played last, with its time in seconds. Element of
 * TIGamePlusGetGameFriendRes. Pack and UnPack are native.
 */
public class TIGamePlusUserLast implements IPackUnPack {
	public long  	dwUin;
	public long  	dwLastTime;
	public String	szGameName;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
