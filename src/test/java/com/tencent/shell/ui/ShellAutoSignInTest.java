/*
 * Checks that a saved sign-in survives a simulated process restart. The first start signs in
 * through the login screen and closes the tips. EndProcess then finishes the activities, closes
 * the connection and clears the SDK's static singletons, but leaves the files in place. The second
 * start must pass through the auto-login screen to the tips and the greeting, with no login
 * screen. Drop clears one private static field by reflection, so the singletons must be built
 * again from what was stored.
 */
package com.tencent.shell.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;
import com.tencent.shell.R;
import com.tencent.shell.run.Phone;
import com.welvaRen.AJAutoLogin;
import com.welvaRen.AJConfig;
import com.welvaRen.AJDynamicConfig;
import com.welvaRen.AJLogin;
import com.welvaRen.AppleJuice;
import com.welvaRen.network.AJLoginTipsActivity;
import com.welvaRen.network.AJTconndService;
import com.welvaRen.network.AJWLogin;
import com.welvaRen.tools.AJGlobalInfo;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class ShellAutoSignInTest {
	@Test
	public void secondStartSignsInWithTheSavedSignIn() throws Exception {
		Phone.Prepare();
		StandInServers.Start();
		Phone.Start(new Intent(Phone.App(), ShellMainActivity.class));
		Phone.SignIn(Phone.Await(AJLogin.class, 5000), "10001", "pass10001");
		AJLoginTipsActivity tips = Phone.Await(AJLoginTipsActivity.class, 15000);
		assertNotNull(tips);
		tips.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		Phone.Run(500);

		EndProcess();
		// Marks where the second start's activities begin in the Started list, so the loop below
		// looks only at those.
		int first = Phone.Started().size();
		ShellMainActivity main = (ShellMainActivity) Phone.Start(new Intent(Phone.App(), ShellMainActivity.class));
		assertNotNull(Phone.Await(AJAutoLogin.class, 5000));
		assertNotNull(Phone.Await(AJLoginTipsActivity.class, 15000));
		assertEquals("你好，10001", ((TextView) main.findViewById(R.id.shell_main_tv_logout)).getText().toString());
		for (Activity a : Phone.Started().subList(first, Phone.Started().size())) {
			assertTrue("no login screen on the second start", !(a instanceof AJLogin));
		}
		// The auto-login screen must also close by itself within 5 s once the sign-in completes.
		assertTrue(Phone.Until(() -> Phone.Find(AJAutoLogin.class) == null, 5000));
	}

	/**
	 * The phone ends the app's process between the two starts: its activities go, its connection
	 * closes and what it held in memory (the SDK's singletons) is lost; its files stay.
	 */
	private static void EndProcess() throws Exception {
		for (Activity a : Phone.Started()) {
			a.finish();
		}
		// Runs before the fields are cleared below, while GetInstance still reaches the live
		// connection.
		AJTconndService.GetInstance().Close();
		Drop(AppleJuice.class, "sInstance");
		Drop(AJConfig.class, "sIntance");
		Drop(AJDynamicConfig.class, "m_instance");
		Drop(AJWLogin.class, "m_instance");
		Drop(AJTconndService.class, "sInstance");
		Drop(AJGlobalInfo.class, "currentActivity");
		// One step lets the finish calls and any posted work run before the next start.
		Phone.Step();
	}

	/**
	 * Sets the named static field to null. getDeclaredField throws NoSuchFieldException unless the
	 * name matches exactly, so each spelling above must stay as that class declares it.
	 */
	private static void Drop(Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}
}
