/*
 * Walks from the home page's bottom bar into the friends tab, then into a friend's profile, then
 * on to the honor comparison for one game. At each step it checks the texts shown and the extras
 * the next activity receives. TapRow and Texts are shared helpers that other tests in this package
 * call: Texts flattens an activity's visible TextViews depth first, and TapRow clicks a row of a
 * ListView found in the window.
 */
package com.welvaRen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.tencent.shell.run.Phone;
import com.welvaRen.api.CallerSignIn;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Friends tab: the list of friends (1204/1208), a friend's profile and recent games (1100/1306), compare. */
@RunWith(RobolectricTestRunner.class)
public class AJFriendListActivityTest {
	@Test
	public void friendsTabShowsFriendsProfileAndCompare() throws Exception {
		CallerSignIn.Start();
		CallerSignIn.As10001();
		Intent main = new Intent(Phone.App(), AJHomePage.class);
		main.putExtra("request", true);
		AJHomePage home = (AJHomePage) Phone.Start(main);

		Phone.Tap(home, "aj_bottomBar_friendsImage");
		AJFriendListActivity list = Phone.Await(AJFriendListActivity.class, 3000);
		assertNotNull(list);
		// The result is not asserted, because the next line fails anyway if the last friend never
		// arrives.
		Phone.Until(() -> Texts(list).contains("莉莉"), 5000);
		// Only the span from the first expected name to the last is compared, so header and tab
		// texts around the rows don't matter; indexOf takes the first match of each name.
		assertEquals(Arrays.asList("小红", "阿强", "莉莉"), Texts(list).subList(Texts(list).indexOf("小红"), Texts(list).indexOf("莉莉") + 1));

		// Row 1 is the second friend, whose uin 10003 is checked on the profile.
		TapRow(list, 1);
		AJFriendProfileActivity profile = Phone.Await(AJFriendProfileActivity.class, 3000);
		assertEquals(10003L, profile.getIntent().getLongExtra("uin", 0));
		Phone.Until(() -> Texts(profile).contains("方块消消乐"), 5000);
		List<String> shown = Texts(profile);
		// The level text must directly follow the friend's name among the collected texts.
		assertEquals(Arrays.asList("阿强", "LV:15"), shown.subList(shown.indexOf("阿强"), shown.indexOf("阿强") + 2));
		// The recent games section runs to the end of the collected texts, so any visible text
		// drawn after it would break this check.
		assertEquals(Arrays.asList("最近玩过", "星际守卫", "赛车狂飙", "方块消消乐"), shown.subList(shown.indexOf("最近玩过"), shown.size()));

		Phone.Tap(profile, "aj_friend_profile_info_tv_compare");
		AJHonorCompareGameSelectActivity games = Phone.Await(AJHonorCompareGameSelectActivity.class, 3000);
		Phone.Until(() -> Texts(games).contains("三国战记"), 5000);
		// Row 0 of the picker must be the game with appID 1001, which is passed on together with
		// the friend's uin under the extra name Uin.
		TapRow(games, 0);
		AJHonorActivity honor = Phone.Await(AJHonorActivity.class, 3000);
		assertEquals(1001L, honor.getIntent().getLongExtra("appID", 0));
		assertEquals(10003L, honor.getIntent().getLongExtra("Uin", 0));
	}

	/** Taps a row of the screen's list the way a finger would. */
	static void TapRow(android.app.Activity activity, int position) {
		// Whichever ListView Phone.FindView matches is used, so on a screen with two lists the
		// predicate alone decides which one is tapped.
		ListView rows = (ListView) Phone.FindView(activity.getWindow().getDecorView(), v -> v instanceof ListView);
		// getChildAt counts only the rows currently laid out, so position must be a row on screen;
		// the same number is passed as both position and id.
		rows.performItemClick(rows.getChildAt(position), position, position);
	}

	/** The texts the screen shows, top to bottom. */
	static List<String> Texts(android.app.Activity activity) {
		List<String> texts = new ArrayList<String>();
		Collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	/**
	 * Walks depth first, parent before children, which gives top-to-bottom order only as far as
	 * the layout nests views that way. Only a TextView's own visibility is checked, so a visible
	 * TextView inside a GONE parent is still collected.
	 */
	private static void Collect(View v, List<String> texts) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
