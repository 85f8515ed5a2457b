/*
 * Checks that when the stored login port refuses connections and the config server gives the same
 * port again, the app drops the waiting screen and shows a fresh login screen with auth and login
 * states cleared. A game id and a dead port are stored before start-up, so the app starts on them.
 */
package com.welvaRen.manager.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tencent.shell.run.Phone;
import com.welvaRen.api.CallerSignIn;
import com.welvaRen.AJAutoLogin;
import com.welvaRen.AJDynamicConfig;
import com.welvaRen.AJLogin;
import com.welvaRen.AppleJuice;
import com.welvaRen.api.AppleJuiceService;
import com.welvaRen.tools.AJTools;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class AJConfigLoginTest {

	@Test
	public void loginServerDownAndConfigUnchangedFailsBackToTheLoginScreen() throws Exception {
		Phone.Prepare();
		StandInServers.Start();
		// an earlier run stored a login port nothing listens on, and the config server still names it
		AJTools.saveInfo(Phone.App(), "AJConfig", AJConfigManager.KEY_GAME_ID, "1001");
		AJTools.saveInfo(Phone.App(), "AJConfig", AJConfigManager.KEY_LOGIN_PORT, "18099");
		StandInServers.Data().config.put("loginPort", "18099");
		AppleJuiceService.Initialize(Phone.App());
		// The stored port is the one in use after start-up, before any config fetch.
		assertEquals(18099, AJDynamicConfig.GetInstance().GetLoginPort());

		AppleJuiceService.LaunchMainView();
		AJLogin login = Phone.Await(AJLogin.class, 5000);
		assertNotNull(login);
		// Entering the credentials starts a connect to the dead port, which is refused.
		CallerSignIn.Type("10001", "pass10001");

		// connect refused -> config update -> same port: the waiting screen gives way to the login screen
		assertTrue(Phone.Until(() -> Phone.Find(AJLogin.class) != null && Phone.Find(AJLogin.class) != login
				&& Phone.Find(AJAutoLogin.class) == null, 15000));
		// Both states back at None show that the failed attempt left no half-open session behind.
		assertEquals(AppleJuice.AJAuthState.AJAuthStateNone, AppleJuice.GetInstance().GetAuthState());
		assertEquals(AppleJuice.AJLoginState.AJLoginStateNone, AppleJuice.GetInstance().GetLoginState());
	}
}
