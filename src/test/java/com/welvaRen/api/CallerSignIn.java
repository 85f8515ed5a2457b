/*
 * Shared setup for tests of a game's calls. Start must run first, bringing up the phone, the
 * StandInServers and the SDK; only then can As open the auth view and sign in. Type waits up to 5
 * seconds for the login screen before filling it, and As blocks until the SDK reports a connected
 * state, so calls made after As run as a signed-in user.
 */
package com.welvaRen.api;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tencent.shell.run.Phone;
import com.welvaRen.AJLogin;
import com.welvaRen.AppleJuice;
import stubs.server.StandInServers;

/** What the tests of a game's calls share: a started app on the stand-ins, and a sign-in the way a game's user does it. */
public final class CallerSignIn {
	/**
	 * Static helpers only; never instantiated.
	 */
	private CallerSignIn() {
	}

	/** The phone, the stand-in servers and the SDK started as a game starts it. */
	public static void Start() throws Exception {
		Phone.Prepare();
		StandInServers.Start();
		AppleJuiceService.Initialize(Phone.App());
	}

	/** Types the account and password into the shown login screen and taps sign-in. */
	public static void Type(String account, String password) throws Exception {
		AJLogin login = Phone.Await(AJLogin.class, 5000);
		assertNotNull(login);
		Phone.SignIn(login, account, password);
	}

	/** Opens the auth view, signs in and waits for the platform login. */
	public static void As(String account, String password) throws Exception {
		AJAuthService.LaunchAuthView(true, 0, false, AJAuthService.ST_SIG);
		Type(account, password);
		// Fails the test if the connection doesn't come within 15 seconds, rather than letting
		// later calls run signed out.
		assertTrue(Phone.Until(() -> AppleJuice.GetInstance().GetLoginState() == AppleJuice.AJLoginState.AJLoginStateConnected, 15000));
	}

	/**
	 * The account and password most tests sign in with.
	 */
	public static void As10001() throws Exception {
		As("10001", "pass10001");
	}
}
