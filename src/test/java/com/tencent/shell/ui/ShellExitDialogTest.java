/*
 * Checks the main screen's back key once the startup login screen has been dismissed. Back is
 * consumed and shows a confirmation dialog. The negative button closes the dialog and leaves the
 * main screen running. A second back followed by the positive button finishes the main screen.
 */
package com.tencent.shell.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import com.tencent.shell.run.Phone;
import com.welvaRen.AJLogin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.server.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class ShellExitDialogTest {
	@Test
	public void backOnMainAsksFirstNoStaysYesExits() throws Exception {
		Phone.Prepare();
		StandInServers.Start();
		ShellMainActivity main = (ShellMainActivity) Phone.Start(new Intent(Phone.App(), ShellMainActivity.class));
		AJLogin login = Phone.Await(AJLogin.class, 5000);
		assertNotNull(login);
		// The login screen is dismissed first so that the main screen is the one receiving the
		// key.
		Phone.Tap(login, "aj_login_registImage");
		Phone.Run(300);

		// onKeyDown must return true, so the key is consumed rather than left to the default back
		// handling.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Stepping lets the click's dismiss and any posted work run before the asserts.
		Phone.Step();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Fetched again because the second press may build a new dialog rather than reuse the
		// first.
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.Step();
		assertTrue(main.isFinishing());
	}
}
