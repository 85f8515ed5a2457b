/*
 * Drives the rank screen under Robolectric as user 10001 and reads its list back as uins. It
 * checks the friend rank, the overall rank with its load-more paging, and that an answer arriving
 * after a tab change still fills the tab that asked for it. Tap clicks only enabled views, so a
 * switch that is off shows up as ignored. Each section starts from the tab and friend/overall mode
 * that the section before it left, so their order matters.
 */
package com.welvaRen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.tencent.shell.run.Phone;
import com.welvaRen.api.CallerSignIn;
import com.welvaRen.api.AJRankService;
import com.welvaRen.ui.cells.AJLoadMoreResource;
import com.welvaRen.ui.cells.AJRankResource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AJRankActivityTest {
	@Test
	public void rankScreenShowsFriendsAndPagedOverallRank() throws Exception {
		CallerSignIn.Start();
		CallerSignIn.As("10001", "pass10001");

		AJRankService.LaunchRankView();
		AJRankActivity rank = Phone.Await(AJRankActivity.class, 5000);
		assertNotNull(rank);
		// friends of 10001 with a score in 1001's default rank, the highest first
		assertTrue(Phone.Until(() -> Uins(rank).size() == 3, 10000));
		// The rows arrive asynchronously, so the count is awaited first; 10001 sits at index 1 of
		// these rows, which is why the next line expects place 2 of 3.
		assertEquals(Arrays.asList(10002L, 10001L, 10003L), Uins(rank));
		assertEquals("我的位置 2/3", ((TextView) Phone.ViewByName(rank, "aj_rank_rankValue")).getText().toString());

		// a friend rank fills the tab that asked for it, even when another tab is chosen meanwhile
		View root = rank.getWindow().getDecorView();
		ByText(root, "最远距离").performClick();
		ByText(root, "最高分").performClick();
		// 最远距离 was left at once, so its friend request is still out; 500 ms lets it answer, and
		// 最高分 must still show its own rows.
		Phone.Run(500);
		assertEquals(Arrays.asList(10002L, 10001L, 10003L), Uins(rank));
		ByText(root, "最远距离").performClick();
		assertTrue(Phone.Until(() -> Uins(rank).equals(Arrays.asList(10003L, 10001L)), 10000));
		ByText(root, "最高分").performClick();
		// There is no wait here: the 最高分 rows must already be held for that tab when it is chosen
		// again.
		assertEquals(Arrays.asList(10002L, 10001L, 10003L), Uins(rank));

		// while the overall rank loads, the friend/overall switch is off, as it is for a friend rank:
		// a tap on 好友排行 meanwhile does nothing, and the tab chosen next gets its overall rank
		ByText(root, "最远距离").performClick();
		// This follows a switch to 最远距离, so the overall load started here belongs to that tab, and
		// 好友排行 is tapped while that load runs.
		ByText(root, "总排行").performClick();
		Tap(ByText(root, "好友排行"));
		ByText(root, "最高分").performClick();
		// Twenty rows rather than the three-row friend rank show that the ignored tap left overall
		// mode on, so 最高分 got its own overall page.
		assertTrue(Phone.Until(() -> Uins(rank).size() == 20, 10000));

		// overall rank: the first page of 20, then "load more" fetches the rest
		ByText(rank.getWindow().getDecorView(), "总排行").performClick();
		assertTrue(Phone.Until(() -> Uins(rank).size() == 20, 10000));
		assertEquals(Arrays.asList(10005L, 10002L, 10001L, 10003L, 20001L), Uins(rank).subList(0, 5));
		assertEquals("我的位置 3/21", ((TextView) Phone.ViewByName(rank, "aj_rank_rankValue")).getText().toString());
		ListView list = List(rank);
		assertTrue(list.getAdapter().getItem(20) instanceof AJLoadMoreResource);

		// the page asked for by the first tab still lands there when another tab is chosen meanwhile
		list.performItemClick(null, 20, 20);
		ByText(rank.getWindow().getDecorView(), "最远距离").performClick();
		assertTrue(Phone.Until(() -> Uins(rank).size() == 3, 10000));
		Phone.Run(300);
		// Run(300) gives the page answer time to arrive; 最远距离 keeps its three rows, so the page
		// did not land here.
		assertEquals(Arrays.asList(10003L, 10001L, 10005L), Uins(rank));
		ByText(rank.getWindow().getDecorView(), "最高分").performClick();
		assertTrue(Phone.Until(() -> Uins(rank).size() == 21, 10000));
		AJRankResource last = (AJRankResource) list.getAdapter().getItem(20);
		assertEquals(20017L, last.m_resourceID);
		assertEquals(21, last.m_order);
		assertEquals(null, list.getAdapter().getItem(21));
	}

	static ListView List(AJRankActivity rank) {
		return (ListView) Phone.FindView(rank.getWindow().getDecorView(), v -> v instanceof ListView);
	}

	private static List<Long> Uins(AJRankActivity rank) {
		List<Long> uins = new ArrayList<Long>();
		ListView list = List(rank);
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			Object res = list.getAdapter().getItem(i);
			// Only ranked rows count, so the load-more row never adds to the sizes checked above.
			if (res instanceof AJRankResource) {
				uins.add(((AJRankResource) res).m_resourceID);
			}
		}
		return uins;
	}

	/** A finger's tap: a disabled view ignores it. */
	private static void Tap(View v) {
		// View.performClick calls the click listener even on a disabled view, so this check is
		// what makes the tap act like a finger.
		if (v.isEnabled()) {
			v.performClick();
		}
	}

	static View ByText(View root, String text) {
		return Phone.FindView(root, v -> v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text));
	}
}
