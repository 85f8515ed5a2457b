/*
 * Follows a first sign-in from the main screen. Signing in as 10001 brings the tips screen and the
 * greeting bar. The tips are then closed one at a time until the screen finishes, and the
 * welcome-back toast appears.
 */
package com.tencent.shell.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
public class ShellSignInTest {
	@Test
	public void signInFromStartShowsGreetingTipsThenWelcome() throws Exception {
		Phone.Prepare();
		StandInServers.Start();
		ShellMainActivity main = (ShellMainActivity) Phone.Start(new android.content.Intent(Phone.App(), ShellMainActivity.class));
		AJLogin login = Phone.Await(AJLogin.class, 5000);
		assertNotNull(login);
		Phone.SignIn(login, "10001", "pass10001");
		AJLoginTipsActivity tips = Phone.Await(AJLoginTipsActivity.class, 15000);
		assertNotNull(tips);
		// The greeting is already set when the tips screen appears, before any tip is closed.
		assertEquals("你好，10001", ((TextView) main.findViewById(R.id.shell_main_tv_logout)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.shell_main_rl_logout).getVisibility());
		// the tips arrive from the stand-in; closing them (ok on each) brings the welcome toast
		View content = tips.findViewById(android.R.id.content);
		// Waits until the content is visible, so the ok button is on screen before it is tapped.
		assertTrue(Phone.Until(() -> content.getVisibility() == View.VISIBLE, 10000));
		while (!tips.isFinishing()) {
			Phone.Tap(tips, "aj_popupMenu_ok_button");
		}
		assertTrue(Phone.Until(() -> "欢迎回来， 小明".equals(ShadowToast.getTextOfLatestToast()), 10000));
	}
}
