/*
 * Record of one tip: id, title, content, type, reward level, expiration, URL and game versions,
 * converted to and from bytes natively.
 */
package com.welvaRen.network.protocol;

public class TIGamePlusTipsInfo  implements IPackUnPack {
	public long 		dwTipsId;
	public String 		szTitle;
	public String 		szContent;
	public int  		iType;
	public int 			iRewardLevel;
	public long 		dwExpiration;
	public String 		szTipsUrl;
	public String 		szGameVersions;
	
	@Override
	public native int UnPack(byte[] buffer);
	
	@Override
	public native byte[] Pack();
}
