package com.tencent.shell.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import java.lang.reflect.Method;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in a Robolectric sandbox, doing the phone's part: grants the manifest's
 * permissions, gives the phone an IMEI, starts the stand-in servers (when built), launches the
 * launcher activity, runs the main looper in step with the wall clock for -Dshell.seconds (default
 * 5) and starts each activity the app starts, printing each start.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
	private static final String IMEI = "860000000000001";
	private static final String SERVERS = "stubs.server.StandInServers";

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(RunApp.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		long seconds = Long.getLong("shell.seconds", 5);
		Application app = RuntimeEnvironment.getApplication();

		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		if (info.requestedPermissions != null) {
			shadowOf(app).grantPermissions(info.requestedPermissions);
		}
		giveImei(app);
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityPreCreated(Activity a, Bundle b) { giveImei(a); }
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		startServers();

		Activity current = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		long end = System.currentTimeMillis() + seconds * 1000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // app clock follows wall clock
			Thread.sleep(50);
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				current = start(next);
			}
		}
		System.out.println("RunApp: " + seconds + " s done, foreground: " + current.getClass().getName());
	}

	private static void giveImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(IMEI);
		shadowOf(tm).setImei(IMEI);
	}

	/** The stand-in servers run in this sandbox on loopback; skipped while they are not built. */
	private static void startServers() throws Exception {
		Class<?> servers;
		try {
			servers = Class.forName(SERVERS);
		} catch (ClassNotFoundException e) {
			System.out.println("RunApp: no stand-in servers (" + SERVERS + " not built)");
			return;
		}
		Method startMethod = servers.getMethod("Start");
		startMethod.invoke(null);
		System.out.println("RunApp: stand-in servers started");
	}

	private static Activity start(Intent intent) throws Exception {
		System.out.println("RunApp: t=" + SystemClock.uptimeMillis() + "ms starting " + intent.getComponent().getClassName());
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
