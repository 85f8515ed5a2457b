/*
 * Holds login-area request values as public fields: ids, channel, terminal hardware and software
 * versions, screen size, network, telecom operator and client and app versions. Native Pack and
 * UnPack convert them to and from bytes.
 */
package com.welvaRen.network.protocol;

public class TCrsSvcReqLoginArea implements IPackUnPack {
    public long    	        dwUin;
    public long 	        dwAreaID;
    public long 	        dwAppID;
    public int 	           	iChannel;
    public String          	szTermHardVer;
    public String          	szTermSoftVer;
    public long            	dwScreenX;
    public long            	dwScreenY;
    public String          	szNetwork;
    public String			szTelecomOper;
    public String          	szAjCltVer;                   
    public String          	szAppVer;
    
	@Override
	public native  byte[] Pack();
	
	@Override
	public native int UnPack(byte[] buffer);
}
