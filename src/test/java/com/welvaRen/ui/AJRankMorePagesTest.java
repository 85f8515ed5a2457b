package com.welvaRen.ui;

import static com.welvaRen.ui.AJRankActivityTest.ByText;
import static com.welvaRen.ui.AJRankActivityTest.List;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.tencent.shell.run.Phone;
import com.welvaRen.api.AJRankService;
import com.welvaRen.api.CallerSignIn;
import com.welvaRen.ui.cells.AJLoadMoreResource;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.StandInServers;

/** Rank: an overall rank held past two pages is shown again after the friend rank, down to its load-more row. */
@RunWith(RobolectricTestRunner.class)
public class AJRankMorePagesTest {
	@Test
	public void overallRankOfTwoPagesScrollsToLoadMoreAfterFriendsAndBack() throws Exception {
		CallerSignIn.Start();
		// 46 players in 1001's default rank, so two pages of 20 leave a load-more row
		for (long uin = 20030; uin < 20055; uin++) {
			// The score is 5000 minus the uin's last two digits: uin 20030 gets 4970 and uin 20054
			// gets 4946, so each added player ranks just below the one before it.
			StandInServers.Data().ScoresOf(1001, 1).put(uin, (int) (5000 - uin % 100));
		}
		CallerSignIn.As10001();
		AJRankService.LaunchRankView();
		AJRankActivity rank = Phone.Await(AJRankActivity.class, 5000);
		assertNotNull(rank);
		View root = rank.getWindow().getDecorView();
		assertTrue(Phone.Until(() -> List(rank).getAdapter().getCount() > 0, 10000));
		ByText(root, "总排行").performClick();
		assertTrue(Phone.Until(() -> List(rank).getAdapter().getItem(20) instanceof AJLoadMoreResource, 10000));
		List(rank).performItemClick(null, 20, 20);
		// Position 20 now holds the second page's first row, and the load-more row moves to 40
		// because the 46 players are more than two pages of 20.
		assertTrue(Phone.Until(() -> List(rank).getAdapter().getItem(40) instanceof AJLoadMoreResource, 10000));

		ByText(root, "好友排行").performClick();
		Phone.Run(500);
		ByText(root, "总排行").performClick();
		List(rank).setSelection(40);
		Phone.Run(500);
		assertTrue(List(rank).getLastVisiblePosition() >= 40);
	}
}
