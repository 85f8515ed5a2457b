/*
 * Passes banner calls straight to the shared singleton. One call builds and returns a banner view
 * sized and placed by its arguments; the other closes the banner identified by the same location
 * value.
 */
package com.welvaRen.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.welvaRen.AppleJuice;

public class AJBannerService {
	public static View getBanner(Context context, Activity activity, int width,
			int _height, long uin, long gameId, long dwLoc) {

		return AppleJuice.GetInstance().lauchBanner(context, activity, width,
				_height, uin, gameId, dwLoc);

	}
	
	public static void closeBanner(long dwLoc){
		
		AppleJuice.GetInstance().closeBanner(dwLoc);
	}
}
