/*
 * Checks that the forum needs a sign-in. Without one, the forum button opens the login screen, and
 * only a successful sign-in starts the web screen with a URL matching FORUM. Once signed in, a
 * second tap starts a new web screen at once, with the same URL and exactly one new activity.
 */
package com.tencent.shell.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.tencent.shell.run.Phone;
import com.welvaRen.AJLogin;
import com.welvaRen.network.AJLoginTipsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class ShellForumTest {
	/** The forum address carries the uin and the web signature in hex. */
	private static final String FORUM = ".*[?&]clientuin=10001&clientkey=[0-9a-f]{32}&u1=.*/forum\\.php";

	@Test
	public void forumSignsInFirstThenOpensWithUinAndHexSignature() throws Exception {
		Phone.Prepare();
		StandInServers.Start();
		ShellMainActivity main = (ShellMainActivity) Phone.Start(new Intent(Phone.App(), ShellMainActivity.class));
		AJLogin login = Phone.Await(AJLogin.class, 5000);
		assertNotNull(login);
		Phone.Tap(login, "aj_login_registImage"); // no sign-in at the start
		Phone.Run(500);

		// without the signature: the forum asks for the sign-in first, then opens
		Phone.Tap(main, "shell_main_ib_forum");
		login = Phone.Await(AJLogin.class, 5000);
		assertNotNull(login);
		assertNull(Phone.Find(ShellWebActivity.class));
		Phone.SignIn(login, "10001", "pass10001");
		ShellWebActivity forum = Phone.Await(ShellWebActivity.class, 10000);
		assertNotNull(forum);
		String url = forum.getIntent().getStringExtra("url");
		assertTrue(url, url.matches(FORUM));
		// The tips screen from the sign-in still arrives after the forum opens; waiting for it
		// here keeps it out of the second part.
		assertNotNull(Phone.Await(AJLoginTipsActivity.class, 15000));
		Phone.Run(1000);
		forum.finish();

		// with the signature: the forum opens at once on the same URL
		int started = Phone.Started().size();
		Phone.Tap(main, "shell_main_ib_forum");
		Phone.Step();
		ShellWebActivity again = Phone.Find(ShellWebActivity.class);
		assertNotNull(again);
		assertNotSame(forum, again);
		assertEquals(url, again.getIntent().getStringExtra("url"));
		// Exactly one new start shows that no login or auto-login screen came in between.
		assertEquals(started + 1, Phone.Started().size());
	}
}
