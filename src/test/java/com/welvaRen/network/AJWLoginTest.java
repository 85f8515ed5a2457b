/*
 * Checks that signing in works on a phone that reports no device id: the login screen is opened
 * through the auth service, the telephony shadow's device id is cleared, and the test waits for
 * the connected login state.
 */
package com.welvaRen.network;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import com.tencent.shell.run.Phone;
import com.welvaRen.AJLogin;
import com.welvaRen.AppleJuice;
import com.welvaRen.api.AJAuthService;
import com.welvaRen.api.CallerSignIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AJWLoginTest {
	@Test
	public void phoneWithoutDeviceIdSignsIn() throws Exception {
		CallerSignIn.Start();
		AJAuthService.LaunchAuthView(true, 0, false, AJAuthService.ST_SIG);
		AJLogin login = Phone.Await(AJLogin.class, 5000);
		assertNotNull(login);
		// a phone without telephony has no device id
		shadowOf((TelephonyManager) Phone.App().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		Phone.SignIn(login, "10001", "pass10001");
		// The connected state is the proof that a null id did not stop the login.
		assertTrue(Phone.Until(() -> AppleJuice.GetInstance().GetLoginState() == AppleJuice.AJLoginState.AJLoginStateConnected, 15000));
	}
}
