/*
 * Logging wrapper that writes every message under one fixed tag, prefixed by the caller's tag and
 * a pipe. Info and error always log, while debug, verbose and warning log only at the Beta level,
 * which the level field holds and nothing here changes.
 */
package com.tencent.shell.tools;

import android.util.Log;

public class ShellLog {
	private static ShellLogLevel mLogLevel = ShellLogLevel.Beta;

	private static final String LOG_TAG = "TencentShell";

	public static void i(String tag, String log) {
		Log.i(LOG_TAG, tag + " | " + log);
	}

	public static void d(String tag, String log) {
		if (mLogLevel == ShellLogLevel.Beta) {
			Log.d(LOG_TAG, tag + " | " + log);
		}
	}

	public static void v(String tag, String log) {
		if (mLogLevel == ShellLogLevel.Beta) {
			Log.v(LOG_TAG, tag + " | " + log);
		}
	}

	public static void w(String tag, String log) {
		if (mLogLevel == ShellLogLevel.Beta) {
			Log.w(LOG_TAG, tag + " | " + log);
		}
	}

	public static void e(String tag, String log) {
		Log.e(LOG_TAG, tag + " | " + log);
	}

	// 日志等级
	private enum ShellLogLevel {
		Beta, Release
	};
}
