/*
 * Checks that starting the log report service twice and then destroying it leaves no report timer
 * thread running. The new timer threads are found by comparing thread snapshots taken before and
 * after the starts and keeping only names with the default "Timer-" prefix of java.util.Timer.
 */
package com.welvaRen.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.shell.run.Phone;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AJLogReportServiceTest {
	@Test
	public void serviceStartedTwiceLeavesNoReportTimerAfterDestroy() throws Exception {
		Phone.Prepare();
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		ServiceController<AJLogReportService> service = Robolectric.buildService(AJLogReportService.class).create();
		// A second start command with a new start id must not leave the first timer behind.
		service.startCommand(0, 1);
		service.startCommand(0, 2);
		// the report timers' threads
		Set<Thread> timers = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		timers.removeAll(before);
		timers.removeIf(t -> !t.getName().startsWith("Timer-"));
		// At least one timer thread must exist, or the check after destroy would prove nothing.
		assertFalse(timers.isEmpty());

		service.destroy();
		// Every timer thread found, including one started by the first command, has to end after
		// destroy.
		assertTrue(Phone.Until(() -> timers.stream().noneMatch(Thread::isAlive), 2000));
	}
}
