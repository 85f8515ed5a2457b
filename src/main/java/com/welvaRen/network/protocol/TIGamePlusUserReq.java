/*
 * Since szSvrIp and szSessKey go out empty and iKeytype is 0, only dwUin carries real data; each
 * request builds a fresh instance rather than sharing one.
 */
package com.welvaRen.network.protocol;

/**
 * User header sent at the start of most CRS requests. The requests fill it with "", "", 0 and the
 * uin. Pack and UnPack are native.
 */
public class TIGamePlusUserReq implements IPackUnPack {
	public String	szSvrIp;
	public String	szSessKey;
	public int   	iKeytype;
	public long  	dwUin;

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
