/*
 * Opens the friends-playing list from the home page's friends row and checks its layout: the
 * invite row, then a name and a playing-status text for each friend. It then taps a friend through
 * to the profile. A second launch goes straight to a game no friend plays, and checks that the
 * empty text shows and no invite row does. Texts and TapRow are borrowed from
 * AJFriendListActivityTest.
 */
package com.welvaRen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.tencent.shell.run.Phone;
import com.welvaRen.api.CallerSignIn;
import com.welvaRen.AppleJuice;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Friends playing a game (1210): who plays it and when, the invite row, a tap to the profile, the empty row. */
@RunWith(RobolectricTestRunner.class)
public class AJGameFriendActivityTest {
	@Test
	public void homePageFriendsRowListsFriendsPlayingTheGame() throws Exception {
		CallerSignIn.Start();
		CallerSignIn.As10001();
		Intent main = new Intent(Phone.App(), AJHomePage.class);
		main.putExtra("request", true);
		AJHomePage home = (AJHomePage) Phone.Start(main);
		// The friends row is tapped only once the home page has set the current game name, so the
		// list opens for that game.
		assertTrue(Phone.Until(() -> "星际守卫".equals(AppleJuice.GetInstance().m_gameName), 5000));

		Phone.Tap(home, "aj_mainGameItem_friendsRelayout");
		AJGameFriendActivity friends = Phone.Await(AJGameFriendActivity.class, 3000);
		assertEquals(1001L, friends.getIntent().getLongExtra("appID", 0));
		// Friends not cached yet show their uin until 1208 brings the names.
		assertTrue(Phone.Until(() -> AJFriendListActivityTest.Texts(friends).contains("阿强"), 5000));
		List<String> shown = AJFriendListActivityTest.Texts(friends);
		// Rows are checked by their offset from the invite row: each friend adds its name and then
		// a status ending in the playing text, and with two friends the texts must end at first +
		// 5.
		int first = shown.indexOf("邀请好友同玩星际守卫");
		assertEquals("小红", shown.get(first + 1));
		assertTrue(shown.get(first + 2).endsWith("在玩星际守卫"));
		assertEquals("阿强", shown.get(first + 3));
		assertTrue(shown.get(first + 4).endsWith("在玩星际守卫"));
		assertEquals(first + 5, shown.size());

		// The invite row sits above the friends, so row 1 is the friend listed first after it, uin
		// 10002.
		AJFriendListActivityTest.TapRow(friends, 1);
		AJFriendProfileActivity profile = Phone.Await(AJFriendProfileActivity.class, 3000);
		assertEquals(10002L, profile.getIntent().getLongExtra("uin", 0));

		// A game no friend plays (opened from its game info page): no invite row, the empty row.
		Intent other = new Intent(Phone.App(), AJGameFriendActivity.class);
		other.putExtra("appID", 1006L);
		AJGameFriendActivity none = (AJGameFriendActivity) Phone.Start(other);
		assertTrue(Phone.Until(() -> AJFriendListActivityTest.Texts(none).contains("还没有好友与您同玩这款游戏哦， 赶紧去邀请吧!"), 5000));
		// The joined string of all texts is searched, so the invite prefix must not appear
		// anywhere on the screen.
		assertFalse(AJFriendListActivityTest.Texts(none).toString().contains("邀请好友同玩"));
	}
}
