package com.tencent.shell.run;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;
import com.tencent.shell.R;
import com.tencent.shell.ui.ShellMainActivity;
import com.welvaRen.AJLogin;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import stubs.server.StandInServers;

/**
 * Starts the app in a Robolectric sandbox, doing the phone's part: grants the manifest's
 * permissions, gives the phone an IMEI, starts the stand-in servers (when built), launches the
 * launcher activity, runs the main looper in step with the wall clock for -Dshell.seconds (default
 * 5) and starts each activity the app starts, printing each start and each toast. With
 * -Dshell.account (and -Dshell.password) it types them into the login screen once it shows and taps
 * sign-in, as the user would on the phone's keyboard.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
	public static void main(String[] args) {
		// The exit status follows the test outcome: 0 only when the run had no failure, so a
		// script can check it; each failure's stack trace goes to stderr first.
		Result result = JUnitCore.runClasses(RunApp.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		long seconds = Long.getLong("shell.seconds", 5);
		String account = System.getProperty("shell.account");
		String password = System.getProperty("shell.password", "");
		Application app = Phone.App();
		Phone.Prepare();
		StandInServers.Start(); // the stand-in servers run in this sandbox on loopback

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		print(launch);
		Phone.Start(launch);
		// The deadline is on the wall clock, so the loop runs as many passes as fit rather than a
		// fixed count; the default of 5 gives now + 5000 ms.
		long end = System.currentTimeMillis() + seconds * 1000;
		// Starts at 1 because the launch intent was printed before Phone.Start, so only entries
		// from index 1 onward are new.
		int shown = 1;
		int toasts = 0;
		while (System.currentTimeMillis() < end) {
			Phone.Step(); // app clock follows wall clock
			for (; shown < Phone.Started().size(); shown++) {
				print(Phone.Started().get(shown).getIntent());
			}
			AJLogin login = Phone.Find(AJLogin.class);
			if (account != null && login != null) {
				// the phone's keyboard: the user types the account and password and taps sign-in
				System.out.println("RunApp: t=" + SystemClock.uptimeMillis() + "ms typing account " + account + " and its password into the login screen");
				Phone.SignIn(login, account, password);
				// Clearing the account makes the sign-in happen only once; later passes that still
				// find a login screen leave it alone.
				account = null;
			}
			// Counts are compared rather than texts, so two identical toasts in a row are both
			// noticed; if several arrive in one pass, only the latest text is printed.
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("RunApp: t=" + SystemClock.uptimeMillis() + "ms toast " + ShadowToast.getTextOfLatestToast());
			}
		}
		ShellMainActivity main = Phone.Find(ShellMainActivity.class);
		// The greeting text is read only while its layout is visible; otherwise nothing is
		// printed.
		if (main != null && main.findViewById(R.id.shell_main_rl_logout).getVisibility() == View.VISIBLE) {
			System.out.println("RunApp: main screen shows " + ((TextView) main.findViewById(R.id.shell_main_tv_logout)).getText());
		}
		// There is always at least one entry here, because the launch intent was started above.
		Activity current = Phone.Started().get(Phone.Started().size() - 1);
		System.out.println("RunApp: " + seconds + " s done, foreground: " + current.getClass().getName());
	}

	private static void print(Intent intent) {
		System.out.println("RunApp: t=" + SystemClock.uptimeMillis() + "ms starting " + intent.getComponent().getClassName());
	}
}
