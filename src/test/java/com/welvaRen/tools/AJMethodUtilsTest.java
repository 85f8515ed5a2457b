/*
 * Checks that delayed calls made with reflection do not keep their targets alive, once the call
 * has run or been cancelled. Each target is held only through a weak reference, so garbage
 * collection can clear it once the scheduler lets go.
 */
package com.welvaRen.tools;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.shell.run.Phone;
import java.lang.ref.WeakReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AJMethodUtilsTest {
	/**
	 * Static, because the targets are reachable only through weak references and their own state
	 * could be collected.
	 */
	private static int s_calls = 0;

	static class Target {
		void Ping() {
			s_calls++;
		}
	}

	@Test
	public void targetsOfDelayedCallsThatRanOrWereCancelledAreNotKept() throws Exception {
		WeakReference<Target> ran = new WeakReference<Target>(new Target());
		// The new target is passed straight from the weak reference, so the scheduled call holds
		// the only strong reference.
		AJMethodUtils.sPerformSelector(ran.get(), "Ping", 0.05f);
		WeakReference<Target> cancelled = new WeakReference<Target>(new Target());
		AJMethodUtils.sCancelPerformSelector(AJMethodUtils.sPerformSelector(cancelled.get(), "Ping", 0.05f));
		// Exactly one ping: the cancelled call never runs.
		assertTrue(Phone.Until(() -> s_calls == 1, 2000));
		// The extra time lets the cancelled call's time pass as well.
		Phone.Run(200);

		// Up to 20 rounds of gc and a 50 ms sleep, about one second, since one gc call need not
		// clear weak references.
		for (int i = 0; i < 20 && (ran.get() != null || cancelled.get() != null); i++) {
			System.gc();
			Thread.sleep(50);
		}
		assertNull(ran.get());
		assertNull(cancelled.get());
	}
}
