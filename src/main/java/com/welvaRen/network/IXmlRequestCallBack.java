/*
 * Callback for an XML file request; the int extraData comes with the bytes.
 */
package com.welvaRen.network;

/**
 * Result of an XML file request. data is null when the request failed.
 */
public interface IXmlRequestCallBack {
	public void RequestFinished(byte[] data, int extraData);
}
