/*
 * Opens the games tab and switches its list with a top button, then taps the first row to reach
 * the game info page, whose name, company and description come from the game's data. For a game
 * the user plays, the page has three middle rows, and the first shows the honor count. A menu
 * refresh must rebuild these rows to exactly three again, not add to them. Pressing the honor row
 * must open AJHonorActivity.
 */
package com.welvaRen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.tencent.shell.run.Phone;
import com.welvaRen.api.CallerSignIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AJGameInfoTest {
	@Test
	public void gameRowOpensInfoFromTheGameInfoXml() throws Exception {
		CallerSignIn.Start();
		CallerSignIn.As10001();
		// the games tab as the bottom bar opens it, then "my games": 10001's games, the latest played first
		AJGame games = (AJGame) Phone.Start(new Intent(Phone.App(), AJGame.class).putExtra("tabIndex", 2));
		ListView list = (ListView) Phone.ViewByName(games, "aj_gameList");
		// The adapter is only set once the list has data, so a non-null adapter marks the first
		// load as done.
		assertTrue(Phone.Until(() -> list.getAdapter() != null, 10000));
		// Row 5 is read from the list the tab shows first, before the top button switches it.
		assertEquals("跳跳球", Name(list, 5));
		Phone.Tap(games, "aj_gameTopButton_button1");
		// Row 2's name is the marker: the loop waits until it has changed to the game expected on
		// the switched list.
		assertTrue(Phone.Until(() -> "三国战记".equals(Name(list, 2)), 10000));
		assertEquals("方块消消乐", Name(list, 1));
		// An empty name is expected for row 3; Name returns the text as it is, so a blank row
		// reads as the empty string.
		assertEquals("", Name(list, 3));
		// getView builds a fresh row for position 0, and this fresh row is passed as the clicked
		// view.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AJGameInfo info = GameSteps.Loaded(Phone.Await(AJGameInfo.class, 5000));
		assertEquals("星际守卫", Text(info, "aj_gameinfo_gameNameTextView"));
		assertEquals("维瓦工作室", Text(info, "aj_gameinfo_compnyTextView"));
		assertEquals("驾驶战舰守卫星系，击退来袭的敌人。", Text(info, "aj_gameinfo_Introduction").trim());
		// 10001 plays 1001: honor, rank among friends and friends rows
		LinearLayout rows = (LinearLayout) Phone.ViewByName(info, "aj_gameinfomiddle_linearlayout");
		assertEquals(3, rows.getChildCount());
		assertEquals("2/4", Honors(rows));
		shadowOf(info).clickMenuItem(info.getResources().getIdentifier("aj_menu_refresh", "id", info.getPackageName()));
		// Both conditions together mark the refresh as shown: the middle rows are back at three,
		// and the name text is filled again.
		assertTrue(Phone.Until(() -> rows.getChildCount() == 3 && ((TextView) Phone.ViewByName(info, "aj_gameinfo_gameNameTextView")).length() > 0, 10000));
		assertEquals("2/4", Honors(rows));
		GameSteps.Press(rows.getChildAt(0));
		assertNotNull(Phone.Await(AJHonorActivity.class, 5000));
	}

	/**
	 * Builds the row with getView and a null convertView, so it reads what the adapter would show
	 * for that position, whether the row is on screen or not.
	 */
	private static String Name(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(
			list.getResources().getIdentifier("aj_gamelistitem_gameNameTextView", "id", list.getContext().getPackageName()))).getText().toString();
	}

	private static String Honors(LinearLayout rows) {
		// The honor count is read from the right-hand text of the first middle row, so the honor
		// row must stay first.
		return ((TextView) rows.getChildAt(0).findViewById(rows.getResources().getIdentifier(
			"aj_IntroductionItem_rightTextView", "id", rows.getContext().getPackageName()))).getText().toString();
	}

	private static String Text(AJGameInfo info, String id) {
		return ((TextView) Phone.ViewByName(info, id)).getText().toString();
	}
}
