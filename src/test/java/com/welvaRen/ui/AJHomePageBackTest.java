/*
 * Registers an AppleJuiceService delegate that records its callbacks in order. It then builds the
 * home page with Robolectric while offline, and resumes it once offline and once after the network
 * is restored, waiting for its response. Next it opens the honor page, leaves it by the page's
 * back button, and presses the back key on the home page. The event list shows that appear is
 * reported once across all those resumes and the honor round trip, and that disappear comes only
 * when the home page itself is left.
 */
package com.welvaRen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import com.tencent.shell.run.Phone;
import com.welvaRen.AppleJuice;
import com.welvaRen.api.AppleJuiceService;
import com.welvaRen.api.CallerSignIn;
import com.welvaRen.api.IAppleJuiceCallBack;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Leaving the SDK by going back: the last page tells the game, after resumes without network and a back button. */
@RunWith(RobolectricTestRunner.class)
public class AJHomePageBackTest {
	@Test
	public void backFromHomeTellsTheGameAfterNetworkReturnsAndBackButton() throws Exception {
		CallerSignIn.Start();
		CallerSignIn.As10001();
		final List<String> events = new ArrayList<String>();
		AppleJuiceService.SetDelegate(new IAppleJuiceCallBack() {
			public void AppleJuiceActivityWillAppear() { events.add("appear"); }
			public void AppleJuiceActivityWillDisappear() { events.add("disappear"); }
			public void AppleJuiceLogout() { events.add("logout"); }
			public void AppleJuiceException(HashMap<String, Object> info) { events.add("exception"); }
		});

		// the home page comes up twice while the phone has no network, then once with it
		ConnectivityManager cm = (ConnectivityManager) AppleJuice.GetInstance().GetContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// Offline is simulated by the shadow connectivity manager returning null as the active
		// network.
		shadowOf(cm).setActiveNetworkInfo(null);
		Intent main = new Intent(Phone.App(), AJHomePage.class);
		main.putExtra("request", true);
		// setup() runs create, start and resume in one go, so the first offline attempt happens
		// here.
		ActivityController<AJHomePage> controller = Robolectric.buildActivity(AJHomePage.class, main).setup();
		AJHomePage home = controller.get();
		// This is a second resume, and the phone is still offline.
		controller.pause().resume();
		shadowOf(cm).setActiveNetworkInfo(network);
		// This resume finds the network back, and the wait below shows the page then loads its
		// response.
		controller.pause().resume();
		assertTrue(Phone.Until(() -> home.IsResponseArrived(), 10000));

		// the honor page's back button, then the back key on the home page
		Phone.Tap(home, "aj_mainGameItem_honorRelayout");
		AJHonorActivity honor = Phone.Await(AJHonorActivity.class, 5000);
		ArrayList<View> back = new ArrayList<View>();
		// The button is found by its label, and the filter drops any view with the same text that
		// is not a Button.
		honor.getWindow().getDecorView().findViewsWithText(back, "首页", View.FIND_VIEWS_WITH_TEXT);
		back.removeIf(v -> !(v instanceof Button));
		back.get(0).performClick();
		assertTrue(honor.isFinishing());
		// Still a single appear: neither the resumes nor the return from the honor page add
		// another.
		assertEquals("[appear]", events.toString());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
		// disappear is reported only when the back key leaves the home page.
		assertEquals("[appear, disappear]", events.toString());
	}
}
