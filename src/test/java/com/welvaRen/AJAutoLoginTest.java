/*
 * Checks a game config with the authViewOrientation element removed. After initializing with that
 * config and launching the main view, a sign-in typed through CallerSignIn must pass through the
 * auto-login waiting screen to the tips screen.
 */
package com.welvaRen;

import static org.junit.Assert.assertNotNull;

import com.tencent.shell.run.Phone;
import com.welvaRen.api.AppleJuiceService;
import com.welvaRen.api.CallerSignIn;
import com.welvaRen.network.AJLoginTipsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class AJAutoLoginTest {

	@Test
	public void gameConfigWithoutOrientationShowsTheWaitingScreenUntilThePlatformLogin() throws Exception {
		Phone.Prepare();
		StandInServers.Start();
		// The replace changes the config only if it contains this exact element text; otherwise
		// the test runs with the config unchanged.
		String config = AJConfigTest.AppConfig().replace("<authViewOrientation>portrait</authViewOrientation>", "");
		AppleJuiceService.Initialize(AJConfigTest.Game(config));

		AppleJuiceService.LaunchMainView();
		CallerSignIn.Type("10001", "pass10001");
		assertNotNull(Phone.Await(AJAutoLogin.class, 5000));
		assertNotNull(Phone.Await(AJLoginTipsActivity.class, 15000));
	}
}
