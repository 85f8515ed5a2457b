/*
 * Adds five games so the all-games list needs two pages of ten, and opens the games tab on the
 * user's own games. It then taps the all-games button, drops the network while that reply is
 * pending, and waits for a new toast. While the network is still gone, the own-games list must
 * stay shown and its rows must still open their games. With the network restored, a second tap
 * must fetch all eleven games in order.
 */
package com.welvaRen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;
import com.tencent.shell.run.Phone;
import com.welvaRen.api.CallerSignIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import stubs.server.StandInData;
import stubs.server.StandInServers;

/** The games tab: all games come in pages of ten; a page lost on the way is fetched again with the rest. */
@RunWith(RobolectricTestRunner.class)
public class AJGameTest {
	@Test
	public void allGamesCutOffPartWayComeWholeOnTheNextTap() throws Exception {
		CallerSignIn.Start();
		CallerSignIn.As10001();
		// eleven games, so all games take two pages
		for (long id = 1007; id <= 1011; id++) {
			StandInData.Game g = new StandInData.Game();
			g.id = id;
			g.name = "游戏" + id;
			g.company = "维瓦工作室";
			g.version = "1.0.0";
			g.packageName = "com.standin.game" + id;
			g.color = "888888";
			g.description = "";
			StandInServers.Data().games.put(id, g);
		}
		// the games tab on "my games", as the home page's recent games open it
		AJGame games = (AJGame) Phone.Start(new Intent(Phone.App(), AJGame.class).putExtra("tabIndex", 2).putExtra("gameType", (byte) 1));
		ListView list = (ListView) Phone.ViewByName(games, "aj_gameList");
		assertTrue(Phone.Until(() -> list.getAdapter() != null && "三国战记".equals(Name(list, 2)), 10000));
		// Extra looper time lets the first list's late work finish before the next tap.
		Phone.Run(500);

		// "all games": the first page's reply waits on the main looper while the phone loses its network
		int toasts = ShadowToast.shownToastCount();
		Phone.Tap(games, "aj_gameTopButton_button");
		// A real-time pause, not looper time, lets the first page's request go out before the
		// network is taken away.
		Thread.sleep(1000);
		ConnectivityManager cm = (ConnectivityManager) Phone.App().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, the phone looks offline to any code that asks the
		// ConnectivityManager.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertTrue(Phone.Until(() -> ShadowToast.shownToastCount() > toasts, 10000));
		// The network is put back right after the toast, so the later tap can fetch again.
		shadowOf(cm).setActiveNetworkInfo(online);

		// my games are still shown, and a row opens the game it shows
		assertEquals("三国战记", Name(list, 2));
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		// getNextStartedActivity reads the intent the click started without running it, so 1005 is
		// the id of the game shown at row 2.
		assertEquals(1005L, shadowOf(Phone.App()).getNextStartedActivity().getLongExtra("gameId", 0));

		// tapping "all games" again fetches all eleven
		Phone.Tap(games, "aj_gameTopButton_button");
		// Row 10 is the eleventh game, which only the second page brings, so its name proves both
		// pages came in on this tap.
		assertTrue(Phone.Until(() -> "游戏1011".equals(Name(list, 10)), 15000));
		assertEquals("星际守卫", Name(list, 0));
		// Row 2 now reads a different game than it did on the own-games list, which shows the list
		// was replaced rather than appended to.
		assertEquals("赛车狂飙", Name(list, 2));
	}

	/**
	 * Same lookup as in AJGameInfoTest: a fresh row from the adapter, with its name text read.
	 */
	private static String Name(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(
			list.getResources().getIdentifier("aj_gamelistitem_gameNameTextView", "id", list.getContext().getPackageName()))).getText().toString();
	}
}
