/*
 * Two callbacks: the decoded bitmap on success, and no argument on failure.
 */
package com.welvaRen.network;

import android.graphics.Bitmap;

/**
 * Result of an image download.
 */
public interface IImageRequestCallBack {
	public void DownloadImageSuccess(Bitmap bitmap);

	public void DownloadImageFailed();
}
