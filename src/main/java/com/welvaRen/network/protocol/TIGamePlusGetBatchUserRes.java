/*
 * iUserNum counts the entries in astUserInfoArray, each a TIGamePlusUserInfo with uin, name and
 * logo URL; stResult carries the outcome.
 */
package com.welvaRen.network.protocol;

/**
 * Reply to 1209: name and avatar of each asked user. Pack and UnPack are native.
 */
public class TIGamePlusGetBatchUserRes implements IPackUnPack {
	public TCrsSvcResponseHead 	stResult;
	public int                 	iUserNum;
	public TIGamePlusUserInfo  	astUserInfoArray[];

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
