/*
 * astAppLists holds the returned TCSAppInfo entries; comparing the count received so far with
 * dwTotalCount shows whether more pages remain.
 */
package com.welvaRen.network.protocol;

/**
 * Reply to a more-app page (20002). dwRetCount entries of dwTotalCount in all. Pack and UnPack are native.
 */
public class TCSMoreAppRes implements IPackUnPack {
	public long        	dwRetCount;
	public long        	dwTotalCount;
	public TCSAppInfo  	astAppLists[];

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
