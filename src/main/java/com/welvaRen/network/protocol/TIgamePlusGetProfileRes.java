/*
 * stUserInfo holds name, avatar and uin; level progress is iGradeWeight over iWeightWholeScore, so
 * 300 of 1200 means a quarter of the way to the next level.
 */
package com.welvaRen.network.protocol;

/**
 * Reply to the profile request (1101). Pack and UnPack are native.
 */
public class TIgamePlusGetProfileRes implements IPackUnPack {
	public TCrsSvcResponseHead	stResult;
	public TIGamePlusUserInfo 	stUserInfo;
	public int                	iLevel;
	public int                	iHonor;
	public int                	iGradeWeight;		// exp within the current level
	public int                	iWeightWholeScore;	// exp the current level needs

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
