/*
 * Tip send request: a tip id, a counted Uin array and a counted array of tip parameters, packed
 * natively.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusSendTipsReq  implements IPackUnPack {
	public long 				dwTipsId;	
	public int 					iUserNum;			
	public long 				UinArray[];	
	public int 					iParaNum;						
	public TIgamePlusTipsPara	astTipsParaArray[];
    
	@Override
	public native int UnPack(byte[] buffer);
	
	@Override
	public native byte[] Pack();
}
