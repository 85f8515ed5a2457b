/*
 * Unlike the top-list page request, it carries the user header, because the answer is about that
 * one user's place.
 */
package com.welvaRen.network.protocol;

/**
 * The user's place in the overall rank of one rank type (1320). Pack and UnPack are native.
 */
public class TIgamePlusGetTotalRankReq implements IPackUnPack {
	public TIGamePlusUserReq	stUserReq;
	public long             	dwGameId;
	public long             	dwRankId;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
