/*
 * Stores share content on the shared singleton and opens a microblog view. An editable flag of 0
 * selects the edit-share option; any other value selects the no-edit one. The listen call keeps
 * the given IDs in a public static field before launching.
 */
package com.welvaRen.api;

import android.graphics.Bitmap;

import com.welvaRen.AppleJuice;

public class AJMicroblogService {
	public static long[] uimArray = null;

	public static void LaunchMicroblogView(int editable, Bitmap img,
			String topicStr, String messageStr) {

		AppleJuice.GetInstance().setBlogValue(editable, img, topicStr,
				messageStr);
		if (editable == 0) {

			AppleJuice.GetInstance().LaunchMainViewWithOption(
					AppleJuice.AJLaunchRootViewOption.AJBlogEditShare);
		} else {
			AppleJuice.GetInstance().LaunchMainViewWithOption(
					AppleJuice.AJLaunchRootViewOption.AJBlogNoEditShare);
		}
	}

	public static void AddListenMicroblog(long[] uim) {
		uimArray = uim;
		AppleJuice.GetInstance().LaunchMainViewWithOption(
				AppleJuice.AJLaunchRootViewOption.AJBlogListen);
	}

}
