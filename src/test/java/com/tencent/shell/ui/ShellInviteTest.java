/*
 * Signs in as 10001, opens the invite screen from the main screen and checks three things: the
 * friend list, the invite sent to the ticked friends, and that cancel closes the screen. Names
 * builds each adapter row to read its name text. The list is therefore checked against the
 * adapter's data, not against whatever rows happen to be laid out.
 */
package com.tencent.shell.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.tencent.shell.run.Phone;
import com.welvaRen.AJLogin;
import com.welvaRen.invitating.AJInvitateFriends;
import com.welvaRen.network.AJLoginTipsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import stubs.server.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class ShellInviteTest {
	@Test
	public void inviteListsFriendsSendsToTheTickedAndCancelCloses() throws Exception {
		Phone.Prepare();
		StandInServers.Start();
		ShellMainActivity main = (ShellMainActivity) Phone.Start(new Intent(Phone.App(), ShellMainActivity.class));
		Phone.SignIn(Phone.Await(AJLogin.class, 5000), "10001", "pass10001");
		AJLoginTipsActivity tips = Phone.Await(AJLoginTipsActivity.class, 15000);
		assertNotNull(tips);
		tips.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null); // close the tips
		Phone.Run(500);

		Phone.Tap(main, "shell_main_ib_invite");
		AJInvitateFriends invite = Phone.Await(AJInvitateFriends.class, 10000);
		assertNotNull(invite);
		ListView list = (ListView) Phone.ViewByName(invite, "aj_invitateFriends_list");
		// 10001's friends in the stand-in data: 10002 小红, 10003 阿强, 10004 莉莉
		assertTrue(Phone.Until(() -> list.getAdapter().getCount() == 3 && "小红 阿强 莉莉".equals(Names(list)), 10000));
		// The list is given an explicit size so it creates child views; before layout getChildAt
		// returns null, and the item clicks need real rows.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		// Rows 0 and 2 are ticked, so the invite must carry the first and third friends, 10002 and
		// 10004, in that order.
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(2), 2, 2);
		Phone.Tap(invite, "aj_invitateFriends_invitateButton");
		assertTrue(Phone.Until(() -> StandInServers.Invites().size() == 1, 10000));
		assertArrayEquals(new long[] {10002, 10004}, StandInServers.Invites().get(0));
		assertTrue(Phone.Until(() -> "邀请已发送".equals(ShadowToast.getTextOfLatestToast()), 5000));

		Phone.Tap(invite, "aj_invitateFriends_cancelButton");
		Phone.Step();
		assertTrue(invite.isFinishing());
		// Find must no longer return the cancelled screen; it may return another instance or null.
		assertNotSame(invite, Phone.Find(AJInvitateFriends.class));
	}

	/** The names the list's rows show. */
	private static String Names(ListView list) {
		// The row's text view id is looked up by name at run time; getIdentifier returns 0 when no
		// such id exists, and findViewById then returns null.
		int id = list.getResources().getIdentifier("aj_invitatefriendsList_friendsNameTextView", "id", list.getContext().getPackageName());
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh with no recycled view, so the result does not depend on the
			// list's layout; the names are joined by single spaces.
			names.append(i > 0 ? " " : "").append(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText());
		}
		return names.toString();
	}
}
