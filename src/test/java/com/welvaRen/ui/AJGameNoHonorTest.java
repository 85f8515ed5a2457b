/*
 * Opens the game info page directly on game 1003 with an empty installState. It checks that the
 * rows still load and the page shows the game's name, then presses the first row to open the honor
 * screen. There it polls until the list's first item is an AJEmptyContentResource, then checks
 * that a TextView carries the no-honor message.
 */
package com.welvaRen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.tencent.shell.run.Phone;
import com.welvaRen.api.CallerSignIn;
import com.welvaRen.ui.cells.AJEmptyContentResource;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AJGameNoHonorTest {
	@Test
	public void gameWithoutHonorsShowsItsRowsAndTheHonorScreensEmptyText() throws Exception {
		CallerSignIn.Start();
		CallerSignIn.As10001();
		// 赛车狂飙 has no honors: its info page still loads its rows, with none to get
		AJGameInfo info = GameSteps.Loaded((AJGameInfo) Phone.Start(new Intent(Phone.App(), AJGameInfo.class)
				.putExtra("gameId", 1003L).putExtra("installState", "")));
		LinearLayout rows = (LinearLayout) Phone.ViewByName(info, "aj_gameinfomiddle_linearlayout");
		assertTrue(Phone.Until(() -> rows.getChildCount() > 0, 5000));
		assertEquals("赛车狂飙", ((TextView) Phone.ViewByName(info, "aj_gameinfo_gameNameTextView")).getText().toString());

		GameSteps.Press(rows.getChildAt(0));
		AJHonorActivity honor = Phone.Await(AJHonorActivity.class, 5000);
		assertTrue(Phone.Until(() -> {
			// The list and its adapter are looked up on every poll, because either may not exist
			// yet; the null checks keep the poll from throwing.
			ListView list = (ListView) Phone.FindView(honor.getWindow().getDecorView(), v -> v instanceof ListView);
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0
					&& list.getAdapter().getItem(0) instanceof AJEmptyContentResource;
		}, 10000));
		// contentEquals compares against the view's CharSequence directly, so styled text still
		// matches.
		assertTrue(Phone.FindView(honor.getWindow().getDecorView(),
				v -> v instanceof TextView && "该游戏暂无荣誉，敬请期待！".contentEquals(((TextView) v).getText())) != null);
	}
}
