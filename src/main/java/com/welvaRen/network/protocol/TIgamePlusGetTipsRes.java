/*
 * iTipsNum counts the TIGamePlusTipsInfo entries in astTipsArray; zero means there are no tips for
 * this login.
 */
package com.welvaRen.network.protocol;

/**
 * Reply to 1104. Pack and UnPack are native.
 */
public class TIgamePlusGetTipsRes implements IPackUnPack {
	public TCrsSvcResponseHead 	stResult;
	public int                 	iTipsNum;
	public TIGamePlusTipsInfo  	astTipsArray[];

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
