/*
 * Lazily created singleton whose initialize logs a debug line, then records the activity's screen
 * size in the global width and height fields.
 */
package com.tencent.shell;

import android.app.Activity;

import com.tencent.shell.tools.ShellLog;
import com.tencent.shell.tools.ShellTool;

public class Shell {
	private static Shell mInstance;

	public static Shell getInstance() {
		if (mInstance == null) {
			mInstance = new Shell();
		}
		return mInstance;
	}

	private Shell() {
	}

	public void initialize(Activity activity) {
		ShellLog.d("Shell", "initialize");

		ShellTool.getScreenSize(activity);
	}
}
