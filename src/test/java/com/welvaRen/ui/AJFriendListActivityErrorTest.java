/*
 * Stops the servers before the friends tab opens, so the tab's friend list request gets no answer.
 * The test then waits up to 45 seconds for a toast and checks that it carries the network timeout
 * message. Finally it checks that the screen holds only the title and bottom-bar texts, with no
 * friend rows.
 */
package com.welvaRen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.tencent.shell.run.Phone;
import com.welvaRen.api.CallerSignIn;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import stubs.server.StandInServers;

/** The friend list when its 1204 request gets no answer: the error toast, no rows. */
@RunWith(RobolectricTestRunner.class)
public class AJFriendListActivityErrorTest {
	@Test
	public void friendListWithoutServerShowsTimeoutToast() throws Exception {
		CallerSignIn.Start();
		CallerSignIn.As10001();
		// The servers are stopped after sign-in and before the activity starts, so the first
		// request the list sends already finds no server.
		StandInServers.Stop();

		Intent tab = new Intent(Phone.App(), AJFriendListActivity.class);
		tab.putExtra("tabIndex", 1);
		AJFriendListActivity list = (AJFriendListActivity) Phone.Start(tab);
		// The long wait lets the unanswered request give up before a toast can appear.
		assertTrue(Phone.Until(() -> ShadowToast.getTextOfLatestToast() != null, 45000));
		assertEquals("网络超时，请稍候再试", ShadowToast.getTextOfLatestToast());
		// Texts lists visible TextViews in view-tree order, so any friend row would add entries to
		// this list of five.
		assertEquals(Arrays.asList("好友", "首页", "好友", "游戏", "排行"), AJFriendListActivityTest.Texts(list));
	}
}
