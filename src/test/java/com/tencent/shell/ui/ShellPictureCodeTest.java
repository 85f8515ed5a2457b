/*
 * Checks the picture-code path. Signing in as 10005 leads to the code screen rather than a
 * finished sign-in, and the login screen finishes. A wrong code shows an error toast while the
 * same code screen stays and no greeting appears. The accepted code then completes the sign-in,
 * finishes the code screen and shows the 10005 greeting.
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
import com.welvaRen.AJLoginCheck;
import com.welvaRen.network.AJLoginTipsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import stubs.server.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class ShellPictureCodeTest {
	@Test
	public void pictureCodeAccountSignsInWithTheRightCode() throws Exception {
		Phone.Prepare();
		StandInServers.Start();
		ShellMainActivity main = (ShellMainActivity) Phone.Start(new Intent(Phone.App(), ShellMainActivity.class));
		AJLogin login = Phone.Await(AJLogin.class, 5000);
		assertNotNull(login);
		Phone.SignIn(login, "10005", "pass10005");
		AJLoginCheck check = Phone.Await(AJLoginCheck.class, 10000);
		assertNotNull(check);
		assertTrue(login.isFinishing());
		// a wrong code: a toast, and the picture-code screen stays
		Phone.Type(check, "aj_logincheck_checkEditText", "ABCD");
		// The code screen's confirm button uses the same view name as the login button.
		Phone.Tap(check, "aj_login_loginImage");
		assertTrue(Phone.Until(() -> "输入验证码有误，请重试".equals(ShadowToast.getTextOfLatestToast()), 10000));
		Phone.Run(300);
		// assertSame shows the code screen was kept, not recreated, after the wrong code.
		assertSame(check, Phone.Find(AJLoginCheck.class));
		assertEquals(View.GONE, main.findViewById(R.id.shell_main_rl_logout).getVisibility());
		// the right code signs in
		Phone.Type(check, "aj_logincheck_checkEditText", "AJPQ");
		Phone.Tap(check, "aj_login_loginImage");
		assertNotNull(Phone.Await(AJLoginTipsActivity.class, 15000));
		assertTrue(check.isFinishing());
		assertEquals("你好，10005", ((TextView) main.findViewById(R.id.shell_main_tv_logout)).getText().toString());
	}
}
