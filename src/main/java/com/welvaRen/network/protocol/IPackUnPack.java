/*
 * Encode and decode contract for protocol structs; AJLoginTipsActivity calls Pack before sending a
 * request.
 */
package com.welvaRen.network.protocol;

/**
 * Implemented by every protocol struct. UnPack fills the fields from a buffer and returns 0 on
 * success; Pack gives the encoded fields.
 */
public interface IPackUnPack {
	public int UnPack(byte[] buffer);

	public byte[] Pack();
}
