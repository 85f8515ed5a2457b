/*
 * Starts a download from the game info page and pauses it, then removes the stored downloaded size
 * so the download can no longer resume from its breakpoint. Next it resumes and waits for the
 * install button to show. Finally it scans the AJGameDownManager task list to check that game 1001
 * has exactly one task and that this task is not cancelled.
 */
package com.welvaRen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.tencent.shell.run.Phone;
import com.welvaRen.api.CallerSignIn;
import com.welvaRen.downManager.AJGameDownManager;
import com.welvaRen.downManager.AJGameDownTask;
import com.welvaRen.downManager.AJGameFileManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Game info: a paused download that cannot go on from where it stopped starts again as the game's one download task. */
@RunWith(RobolectricTestRunner.class)
public class AJGameInfoRestartTest {
	@Test
	public void resumeWithoutBreakpointKeepsTheNewTask() throws Exception {
		CallerSignIn.Start();
		CallerSignIn.As10001();
		AJGameInfo info = GameSteps.OpenGameInfo();
		AJGameFileManager files = AJGameDownManager.m_ajGameFileManager;

		GameSteps.Press(Phone.ViewByName(info, "aj_gameinfo_Button"));
		Phone.Tap(info, "aj_gameinfo_downStateBg_relativelayout"); // pause while it runs
		assertTrue(Phone.Until(() -> files.getGameState(1001) == 0, 5000));
		// the size kept beside the record is gone, so the download cannot go on from its breakpoint
		files.clearLocalDownSize(1001);
		// This guards the setup: if the breakpoint were still usable, the tap below would resume
		// the download instead of starting it again.
		assertFalse(files.canContinued(1001));

		Phone.Tap(info, "aj_gameinfo_downStateBg_relativelayout"); // resume
		// The 20-second wait covers a full download from zero.
		assertTrue(Phone.Until(() -> Phone.ViewByName(info, "aj_gameinfo_installButton").getVisibility() == View.VISIBLE, 20000));
		// A second task for the same game, or a cancelled task left in the list, fails the checks
		// below.
		int tasks = 0;
		for (AJGameDownTask task : AJGameDownManager.m_ajGameDownTaskList) {
			if (task.gameId == 1001) {
				tasks++;
				assertFalse(task.isCancelled());
			}
		}
		assertEquals(1, tasks);
	}
}
