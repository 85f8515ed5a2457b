/*
 * Honor events to report; AJHonorRequest sets iNum to EventIdArray's length.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusAddHonorEventReq  implements IPackUnPack {
	public 	int 		iNum;
	public	long 		EventIdArray[];
	
	@Override
	public native int UnPack(byte[] buffer);
	
	@Override
	public native byte[] Pack();
}
