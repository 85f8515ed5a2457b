package com.tencent.shell.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;
import com.tencent.shell.R;
import com.tencent.shell.run.Phone;
import com.welvaRen.AJLogin;
import com.welvaRen.network.AJLoginTipsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class ShellSignInTest {
	@Test
	public void signInFromStartShowsGreetingThenTips() throws Exception {
		Phone.Prepare();
		StandInServers.Start();
		ShellMainActivity main = (ShellMainActivity) Phone.Start(new android.content.Intent(Phone.App(), ShellMainActivity.class));
		AJLogin login = Phone.Await(AJLogin.class, 5000);
		assertNotNull(login);
		Phone.Type(login, "aj_login_edit_account", "10001");
		Phone.Type(login, "aj_login_edit_password", "pass10001");
		Phone.Tap(login, "aj_login_loginImage");
		assertNotNull(Phone.Await(AJLoginTipsActivity.class, 15000));
		assertEquals("你好，10001", ((TextView) main.findViewById(R.id.shell_main_tv_logout)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.shell_main_rl_logout).getVisibility());
	}
}
