/*
 * Uin list for AJBlogRequest; iUinNum is stored as given, apart from UinArray's length.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusAddTwitterAtteReq implements IPackUnPack {
    public int 				    iUinNum;
    public long		        	UinArray[];
    
    @Override
    public native int UnPack(byte[] buffer);
	
	@Override
	public native byte[] Pack();
}
