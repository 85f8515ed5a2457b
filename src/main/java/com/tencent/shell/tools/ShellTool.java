/*
 * Reads the activity's default display metrics into ShellGlobalInfo's static width and height in
 * pixels, then logs both values at verbose level.
 */
package com.tencent.shell.tools;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ShellTool {
	// 获取屏幕尺寸
	public static void getScreenSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		ShellGlobalInfo.ScreenWidth = dm.widthPixels;
		ShellGlobalInfo.ScreenHeight = dm.heightPixels;
		ShellLog.v("ShellTool", "getScreenSize ScreenWidth = " + ShellGlobalInfo.ScreenWidth);
		ShellLog.v("ShellTool", "getScreenSize ScreenHeight = " + ShellGlobalInfo.ScreenHeight);
	}
}
