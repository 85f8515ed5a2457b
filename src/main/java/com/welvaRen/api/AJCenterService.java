/*
 * Opens the center view through the shared singleton; nothing else happens here.
 */
package com.welvaRen.api;

import com.welvaRen.AppleJuice;

public class AJCenterService {
	public static void LuanchCenterView() {
		AppleJuice.GetInstance().LaunchCenterView();
	}
}
