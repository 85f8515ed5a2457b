/*
 * Response with a result head, an order count and an order array, decoded by native UnPack.
 */
package com.welvaRen.network.protocol;

public class TCSADRes  implements IPackUnPack {
    public TCSMoreAppResponseHead stResult;
    public long dwOrderCount; 
    public TCSADOrderInfo	astOrderInfo[];
    
    @Override
	public native int UnPack(byte[] buffer);
    
    @Override
	public native byte[] Pack();
}
