/*
 * Record describing one app by id, name, description, icon, URL, schema, index and type, with its
 * byte encoding done by native methods.
 */
package com.welvaRen.network.protocol;

public class TCSAppInfo  implements IPackUnPack {
	public  long 	dwAppID;
	public  String 	szAppName;
	public  String 	szDesc;
	public  String 	szIcon;
	public  String 	szUrl;
	public  String 	szSchema;
	public  long 	dwIndex;
	public  long 	dwType;
	
	@Override
	public native int UnPack(byte[] buffer);
	
	@Override
	public native byte[] Pack();
}
