/*
 * Mutable static screen size in pixels, zero until ShellTool.getScreenSize fills it.
 */
package com.tencent.shell.tools;

public class ShellGlobalInfo {
	public static int ScreenWidth = 0;
	public static int ScreenHeight = 0;
}
