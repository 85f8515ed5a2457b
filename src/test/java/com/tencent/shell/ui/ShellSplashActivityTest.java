/*
 * Checks the splash screen alone with Robolectric's paused looper. It must show the image chosen
 * for the screen height, then start nothing and stay open up to 1999 ms after onCreate. At exactly
 * 2000 ms it must start the main screen and finish.
 */
package com.tencent.shell.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;
import com.tencent.shell.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellSplashActivityTest {
	@Test
	public void showsImageThenStartsMainAfterTwoSeconds() {
		long t0 = SystemClock.uptimeMillis(); // onCreate posts the 2000 ms delay at this time
		ShellSplashActivity activity = Robolectric.buildActivity(ShellSplashActivity.class).setup().get();

		ImageView iv = activity.findViewById(R.id.shell_splash_iv_main);
		assertNotNull(iv);
		// the default screen is 470 px high, so the 800 image is chosen
		assertEquals(R.drawable.shell_splash_800, shadowOf(iv.getBackground()).getCreatedFromResId());

		// setup() itself moves the clock: go to t0 + 1999 ms, then 1 ms more
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(t0 + 1999 - SystemClock.uptimeMillis()));
		// peekNextStartedActivity leaves any intent in place, whereas getNextStartedActivity below
		// consumes it.
		assertNull("nothing started before 2 s", shadowOf(activity).peekNextStartedActivity());
		assertFalse(activity.isFinishing());
		// This last millisecond reaches t0 + 2000, when the posted delay is due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull("main screen started after 2 s", next);
		assertEquals(ShellMainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
