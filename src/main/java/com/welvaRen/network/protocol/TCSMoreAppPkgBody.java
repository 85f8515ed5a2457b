/*
 * Keeps one inner struct as opaque bytes in szData, with their count in dwCurSize, so the package
 * layer need not know the struct's type.
 */
package com.welvaRen.network.protocol;

/**
 * Body of a TCSMoreAppPkg: the packed request or reply struct and its size. Pack and UnPack are native.
 */
public class TCSMoreAppPkgBody implements IPackUnPack {
	public long  	dwCurSize;
	public byte  	szData[];

	@Override
	public native int UnPack(byte[] buffer);

	@Override
	public native byte[] Pack();
}
