/*
 * Three callbacks for the picture-code screen: a wrong code asks for a reload, and a reload yields
 * picture bytes or failure.
 */
package com.welvaRen.network;

/**
 * Implemented by the picture-code screen. Refresh means the code was wrong and a new picture is
 * needed; the other two bring the result of a picture refresh.
 */
public interface IRefreshVerifyCode {
	public void Refresh();

	public void RefreshSuccess(byte[] picture);

	public void RefreshFailed();
}
