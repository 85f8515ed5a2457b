/*
 * Prepare must run first in each test: it empties the shared list of started activities and hooks
 * activity callbacks, which run for every activity created later. Step moves the phone forward and
 * launches whatever the app asked for through Start, which records each activity. Until, Run and
 * Await repeat Step, and Find reads the records newest first.
 */
package com.tencent.shell.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The phone's part for the runner and the tests: grants the manifest's permissions, gives the
 * phone an IMEI and a mounted SD card, runs the main looper in step with the wall clock and starts
 * each activity the app starts. Nothing of the app's own work is done here.
 */
public final class Phone {
	private static final String IMEI = "860000000000001";
	/**
	 * Static and shared across a test run: Prepare clears it and Start is its only writer, so Find
	 * sees only activities launched through Start.
	 */
	private static final List<Activity> s_started = new ArrayList<Activity>();

	private Phone() {
	}

	public static Application App() {
		return RuntimeEnvironment.getApplication();
	}

	public static void Prepare() throws Exception {
		Application app = App();
		s_started.clear();
		// GET_PERMISSIONS fills requestedPermissions from the manifest; it is null when the
		// manifest asks for none, hence the check.
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		if (info.requestedPermissions != null) {
			shadowOf(app).grantPermissions(info.requestedPermissions);
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The application context gets the IMEI now; each activity gets it again in
		// onActivityPreCreated, before its own onCreate runs.
		GiveImei(app);
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityPreCreated(Activity a, Bundle b) { GiveImei(a); }
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) { TopTask(a); }
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
	}

	/** The phone reports the resumed activity as the top of the running task. */
	private static void TopTask(Activity a) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = a.getComponentName();
		// Replaces the whole task list with this single task, so earlier activities no longer
		// appear as running.
		shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	private static void GiveImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(IMEI);
		shadowOf(tm).setImei(IMEI);
	}

	/** Starts an activity the way the system would for this intent. */
	public static Activity Start(Intent intent) throws Exception {
		// Resolves the class of the intent's explicit component by name; asSubclass throws if that
		// class is not an Activity.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup drives the activity through create, start and resume, so the resume callback has
		// already made it the top task when Start returns.
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		s_started.add(activity);
		return activity;
	}

	/** Every activity started so far, in order. */
	public static List<Activity> Started() {
		return s_started;
	}

	/** One step of the phone: 50 ms of main looper, then every activity the app asked for. */
	public static void Step() throws Exception {
		// idleFor advances the emulated clock by 50 ms and runs whatever falls due; the real sleep
		// gives background threads time to post their results back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Thread.sleep(50);
		Intent next;
		// Draining in a loop also picks up intents queued while Start was setting up an earlier
		// activity in the same step.
		while ((next = shadowOf(App()).getNextStartedActivity()) != null) {
			if (next.getComponent() == null) {
				continue; // an intent for another app (browser, SMS, installer): nothing to start here
			}
			Start(next);
		}
	}

	/** Runs the phone until the condition holds; false when it still fails after the timeout. */
	public static boolean Until(BooleanSupplier condition, long timeoutMs) throws Exception {
		// Each pass costs at least 50 ms of real time, so a 1000 ms timeout allows at most 20
		// steps.
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			Step();
			if (condition.getAsBoolean()) {
				return true;
			}
		}
		// One last check after the deadline, because the condition may have become true during the
		// final step.
		return condition.getAsBoolean();
	}

	/** Runs the phone for the given time. */
	public static void Run(long ms) throws Exception {
		// A condition that never holds makes Until keep stepping until the whole time is used.
		Until(() -> false, ms);
	}

	/** The newest started activity of that class that is not finishing, or null. */
	public static <T extends Activity> T Find(Class<T> cls) {
		// Walks backwards so the latest launch wins; a finishing activity is skipped in favor of
		// an older one that is still live.
		for (int i = s_started.size() - 1; i >= 0; i--) {
			Activity a = s_started.get(i);
			if (cls.isInstance(a) && !a.isFinishing()) {
				return cls.cast(a);
			}
		}
		return null;
	}

	/** Runs the phone until an activity of that class is shown; null after the timeout. */
	public static <T extends Activity> T Await(Class<T> cls, long timeoutMs) throws Exception {
		// Find is called again because Until returns only a boolean.
		Until(() -> Find(cls) != null, timeoutMs);
		return Find(cls);
	}

	/** A view of the activity by its resource name. */
	public static View ViewByName(Activity activity, String idName) {
		// getIdentifier returns 0 when the name is not among the app's id resources.
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		return activity.findViewById(id);
	}

	/** The first view of the tree, depth first, that the test holds for; null when none does. */
	public static View FindView(View v, Predicate<View> p) {
		// Checks the view before its children, so a matching parent is returned even when one of
		// its children would also match.
		if (p.test(v)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = FindView(((ViewGroup) v).getChildAt(i), p);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Types text into an edit field the way the keyboard would. */
	public static void Type(Activity activity, String idName, String text) {
		((EditText) ViewByName(activity, idName)).setText(text);
	}

	/** Taps a view of the activity by its resource name. */
	public static void Tap(Activity activity, String idName) {
		ViewByName(activity, idName).performClick();
	}

	/** Types the account and password into the login screen shown and taps sign-in, as the user would. */
	public static void SignIn(Activity login, String account, String password) {
		// Both fields are filled before the tap, so the sign-in handler reads the new text.
		Type(login, "aj_login_edit_account", account);
		Type(login, "aj_login_edit_password", password);
		Tap(login, "aj_login_loginImage");
	}
}
