/*
 * Checks that logout from the main screen hides the signed-in bar at once and removes the saved
 * sign-in. The forum then opens a plain login screen, with no auto-login, no web screen and an
 * empty password field.
 */
package com.tencent.shell.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import com.tencent.shell.R;
import com.tencent.shell.run.Phone;
import com.welvaRen.AJAutoLogin;
import com.welvaRen.AJLogin;
import com.welvaRen.network.AJLoginTipsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class ShellLogoutTest {
	@Test
	public void logoutHidesGreetingAndClearsSavedSignIn() throws Exception {
		Phone.Prepare();
		StandInServers.Start();
		ShellMainActivity main = (ShellMainActivity) Phone.Start(new Intent(Phone.App(), ShellMainActivity.class));
		Phone.SignIn(Phone.Await(AJLogin.class, 5000), "10001", "pass10001");
		AJLoginTipsActivity tips = Phone.Await(AJLoginTipsActivity.class, 15000);
		assertNotNull(tips);
		tips.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// Closing the tips and running the looper lets the main screen settle into the signed-in
		// state before logout.
		Phone.Run(500);
		assertEquals(View.VISIBLE, main.findViewById(R.id.shell_main_rl_logout).getVisibility());

		Phone.Tap(main, "shell_main_ib_logout");
		// Checked right after the tap with no stepping, so the click handler itself must hide the
		// bar.
		assertEquals(View.GONE, main.findViewById(R.id.shell_main_rl_logout).getVisibility());
		// the saved sign-in is gone: the forum asks for the password again, no automatic sign-in
		Phone.Tap(main, "shell_main_ib_forum");
		AJLogin login = Phone.Await(AJLogin.class, 5000);
		assertNotNull(login);
		assertNull(Phone.Find(AJAutoLogin.class));
		assertNull(Phone.Find(ShellWebActivity.class));
		// An empty password field shows the stored password was not filled back in.
		assertEquals("", ((EditText) Phone.ViewByName(login, "aj_login_edit_password")).getText().toString());
	}
}
