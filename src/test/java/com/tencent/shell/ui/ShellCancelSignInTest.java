/*
 * Checks that the button named aj_login_registImage closes the login screen without starting
 * auto-login. The main screen must stay open with its signed-in bar hidden, and the forum button
 * must still open the login screen afterwards.
 */
package com.tencent.shell.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import com.tencent.shell.R;
import com.tencent.shell.run.Phone;
import com.welvaRen.AJAutoLogin;
import com.welvaRen.AJLogin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class ShellCancelSignInTest {
	@Test
	public void cancelClosesLoginAndLeavesMainSignedOut() throws Exception {
		Phone.Prepare();
		StandInServers.Start();
		ShellMainActivity main = (ShellMainActivity) Phone.Start(new Intent(Phone.App(), ShellMainActivity.class));
		AJLogin login = Phone.Await(AJLogin.class, 5000);
		assertNotNull(login);
		Phone.Tap(login, "aj_login_registImage");
		// One second of looper time lets the finish and any follow-up starts run before the
		// checks.
		Phone.Run(1000);
		assertTrue(login.isFinishing());
		assertNull(Phone.Find(AJAutoLogin.class));
		// The main screen is still alive, so cancelling the login screen did not close the app.
		assertFalse(main.isFinishing());
		assertEquals(View.GONE, main.findViewById(R.id.shell_main_rl_logout).getVisibility());
		// the login screen can be had again (here from the forum button)
		Phone.Tap(main, "shell_main_ib_forum");
		assertNotNull(Phone.Await(AJLogin.class, 5000));
	}
}
