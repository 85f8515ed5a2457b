/*
 * Record of one game's id, name, logo and flags; native Pack and UnPack convert it to and from
 * bytes.
 */
package com.welvaRen.network.protocol;

public class TBaseGameInfo  implements IPackUnPack {
	public long 	dwGameId;
	public String	szGameName;
	public long 	dwLasttime;
	public String	szPubTrade;
	public String	szLogoUrl;
	public int		iRankFlag;
	public int		iHonorFlag;

	@Override
	public native int UnPack(byte[] buffer);
	
	@Override
	public native byte[] Pack();
}
