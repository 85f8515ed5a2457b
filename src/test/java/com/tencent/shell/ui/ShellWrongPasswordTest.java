/*
 * Checks recovery from a wrong password. The error toast appears, and the same login screen stays
 * with its loading layout hidden and no greeting on the main screen. Signing in again on that
 * screen with the right password reaches the tips and the 10001 greeting.
 */
package com.tencent.shell.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.tencent.shell.R;
import com.tencent.shell.run.Phone;
import com.welvaRen.AJLogin;
import com.welvaRen.network.AJLoginTipsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import stubs.server.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class ShellWrongPasswordTest {
	@Test
	public void wrongPasswordShowsToastAndLoginAgain() throws Exception {
		Phone.Prepare();
		StandInServers.Start();
		ShellMainActivity main = (ShellMainActivity) Phone.Start(new Intent(Phone.App(), ShellMainActivity.class));
		AJLogin login = Phone.Await(AJLogin.class, 5000);
		assertNotNull(login);
		Phone.SignIn(login, "10001", "wrong");
		assertTrue(Phone.Until(() -> "您的帐号或密码有误，请重新输入".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// the same login screen stays, its spinner closed, and no greeting
		assertSame(login, Phone.Find(AJLogin.class));
		// The loading layout is hidden again after the failed request, so the form is back in its
		// normal state for the second attempt.
		assertEquals(View.GONE, Phone.ViewByName(login, "aj_login_loadinglayout").getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.shell_main_rl_logout).getVisibility());
		// and signs in with the right password
		Phone.SignIn(login, "10001", "pass10001");
		assertNotNull(Phone.Await(AJLoginTipsActivity.class, 15000));
		assertEquals("你好，10001", ((TextView) main.findViewById(R.id.shell_main_tv_logout)).getText().toString());
	}
}
