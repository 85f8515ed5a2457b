package com.welvaRen.api;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tencent.shell.run.Phone;
import com.welvaRen.AJLogin;
import com.welvaRen.AppleJuice;

/** Signs in 10001 the way a game does: auth view, login screen, then waits for the platform login. */
public final class CallerSignIn {
	private CallerSignIn() {
	}

	public static void As10001() throws Exception {
		AJAuthService.LaunchAuthView(true, 0, false, AJAuthService.ST_SIG);
		AJLogin login = Phone.Await(AJLogin.class, 5000);
		assertNotNull(login);
		Phone.Type(login, "aj_login_edit_account", "10001");
		Phone.Type(login, "aj_login_edit_password", "pass10001");
		Phone.Tap(login, "aj_login_loginImage");
		assertTrue(Phone.Until(() -> AppleJuice.GetInstance().GetLoginState() == AppleJuice.AJLoginState.AJLoginStateConnected, 15000));
	}
}
