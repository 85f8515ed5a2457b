/*
 * One method, called once for each complete packet split out of received data.
 */
package com.welvaRen.network;

/**
 * Receives each whole packet that a service's PackRecvData splits out of the socket stream.
 */
public interface AJSocketDelegate {
	public void RecvProtocol(AJBufferStream stream);
}
