package com.welvaRen.network.protocol;

/**
 * szBuf is a byte array, not a String. It is filled by AJBlogRequest.TIgamePlusUploadPicReq.
 */
public class TIgamePlusUploadPicReq  implements IPackUnPack {
    public long 	dwPicTotalSize;	
    public long 	dwTotalFraction;
    public String	szTsfuuid;
    public long 	dwFtSeq;
    public long 	dwCurSize;
    public byte[] 	szBuf;
    
	@Override
	public native int UnPack(byte[] buffer);
	
	@Override
	public native byte[] Pack();
}
