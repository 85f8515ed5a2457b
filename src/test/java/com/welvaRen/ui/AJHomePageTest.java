/*
 * Runs the main-view flow from a fresh start. LaunchMainView leads to sign-in, the credentials are
 * typed, the login tips screens are dismissed one at a time, and the home page is checked for the
 * player's profile, the current game, and its honor, rank and friend counts. The test then opens
 * the honor page and returns by its back button, switches to the friends tab, and logs out from
 * that tab's menu. Two delegates write auth and main-view callbacks into one shared list, so the
 * final checks can see that both logout and disappear were reported.
 */
package com.welvaRen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.tencent.shell.run.Phone;
import com.welvaRen.api.CallerSignIn;
import com.welvaRen.AppleJuice;
import com.welvaRen.api.AJAuthService;
import com.welvaRen.api.AppleJuiceService;
import com.welvaRen.api.IAppleJuiceCallBack;
import com.welvaRen.api.IAuthServiceCallBack;
import com.welvaRen.network.AJLoginTipsActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AJHomePageTest {
	/**
	 * Reads the text of a view found by id name, cast to TextView.
	 */
	private static String Text(Activity a, String idName) {
		return ((TextView) Phone.ViewByName(a, idName)).getText().toString();
	}

	@Test
	public void launchMainViewSignsInShowsHomeSwitchesTabAndLogsOut() throws Exception {
		CallerSignIn.Start();
		final List<String> events = new ArrayList<String>();
		AJAuthService.SetDelegate(new IAuthServiceCallBack() {
			public void LoginServiceSuccess() { events.add("login"); }
			public void AuthServiceSuccess(long uin, HashMap<String, Object> info) { events.add("auth"); }
			public void AuthServiceCancelled() { events.add("cancelled"); }
		});
		AppleJuiceService.SetDelegate(new IAppleJuiceCallBack() {
			public void AppleJuiceActivityWillAppear() { events.add("appear"); }
			public void AppleJuiceActivityWillDisappear() { events.add("disappear"); }
			public void AppleJuiceLogout() { events.add("logout"); }
			public void AppleJuiceException(HashMap<String, Object> info) { events.add("exception"); }
		});

		// Only Start has run, with no As10001, so launching the main view leads to the sign-in
		// that Type answers.
		AppleJuiceService.LaunchMainView();
		CallerSignIn.Type("10001", "pass10001");
		assertNotNull(Phone.Await(AJLoginTipsActivity.class, 15000));
		// 逐条关掉登录提示，之后打开首页
		Phone.Until(() -> {
			AJLoginTipsActivity tips = Phone.Find(AJLoginTipsActivity.class);
			if (tips != null && Phone.ViewByName(tips, "aj_popupMenu_ok_button").isShown()) {
				Phone.Tap(tips, "aj_popupMenu_ok_button");
			}
			return Phone.Find(AJHomePage.class) != null;
		}, 10000);
		final AJHomePage home = Phone.Await(AJHomePage.class, 5000);
		assertNotNull(home);
		// Both the friend count text and the response flag are awaited, since the values checked
		// below are filled from the reply.
		assertTrue(Phone.Until(() -> Text(home, "aj_mainGameItem_friendValueTextView").length() > 0
				&& home.IsResponseArrived(), 10000));
		assertEquals("小明", Text(home, "aj_mainPersonItem_nameTextView"));
		assertEquals("LV:12", Text(home, "aj_mainPersonItem_levelTextView"));
		assertEquals("45/90", Text(home, "aj_mainPersonItem_perentLevelTextView"));
		assertEquals("星际守卫", Text(home, "aj_mainGameItem_gameNameTextView"));
		assertEquals("星际守卫", AppleJuice.GetInstance().m_gameName);
		// Matches the two of four honors that AJHonorActivityTest shows as unlocked for 10001.
		assertEquals("2/4", Text(home, "aj_mainGameItem_honorValueTextView"));
		assertEquals("2", Text(home, "aj_mainGameItem_rankValueTextView")); // second among itself and its friends
		assertEquals("2", Text(home, "aj_mainGameItem_friendValueTextView"));
		assertTrue(Phone.Until(() -> events.contains("appear"), 2000)); // called 0.4 s after the screen shows
		assertTrue(AppleJuiceService.IsMainViewDisplaying());
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		// The manager item must exist on the home page's menu; its id is resolved by name through
		// Id.
		assertNotNull(menu.findItem(Id(home, "aj_menu_manager")));

		// 荣誉一栏打开当前游戏的荣誉页，左上角的返回按钮回到首页
		Phone.Tap(home, "aj_mainGameItem_honorRelayout");
		AJHonorActivity honor = Phone.Await(AJHonorActivity.class, 5000);
		assertNotNull(honor);
		assertEquals(1001L, honor.getIntent().getLongExtra("appID", 0));
		ArrayList<View> back = new ArrayList<View>();
		honor.getWindow().getDecorView().findViewsWithText(back, "首页", View.FIND_VIEWS_WITH_TEXT);
		back.removeIf(v -> !(v instanceof Button));
		// Exactly one Button carries the label, so the click below cannot land on another.
		assertEquals(1, back.size());
		back.get(0).performClick();
		assertTrue(honor.isFinishing());

		Phone.Tap(home, "aj_bottomBar_friendsImage");
		AJFriendListActivity friends = Phone.Await(AJFriendListActivity.class, 5000);
		assertNotNull(friends);
		// The friends tab gets tabIndex 1, and the home page finishes when the tab opens, so tabs
		// replace one another instead of stacking.
		assertEquals(1, friends.getIntent().getIntExtra("tabIndex", 0));
		assertTrue(home.isFinishing());

		shadowOf(friends).clickMenuItem(Id(friends, "aj_menu_logout"));
		// Half a second of looper time lets logout finish before its effects are read.
		Phone.Run(500);
		assertTrue(friends.isFinishing());
		// After logout the auth state is back to none and the uin is 0.
		assertEquals(AppleJuice.AJAuthState.AJAuthStateNone, AppleJuice.GetInstance().GetAuthState());
		assertEquals(0, AppleJuice.GetInstance().m_Uin);
		assertFalse(AppleJuiceService.IsMainViewDisplaying());
		assertTrue(events.contains("logout") && events.contains("disappear"));
	}

	/**
	 * getIdentifier returns 0 when no id has this name, and a menu lookup with 0 then finds
	 * nothing.
	 */
	private static int Id(Activity a, String name) {
		return a.getResources().getIdentifier(name, "id", a.getPackageName());
	}
}
