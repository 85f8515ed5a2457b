/*
 * Checks that two banners asked for back to back, each for its own place, both become visible, and
 * that a third banner asked for afterwards still does. All three come from
 * AJBannerService.getBanner with the same size and caller ids. Visibility is polled rather than
 * read at once, because a banner view turns visible only after its reply has been handled.
 */
package com.welvaRen.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import com.tencent.shell.run.Phone;
import com.welvaRen.api.AJBannerService;
import com.welvaRen.api.CallerSignIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AJAdBannerTwoPlacesTest {
	@Test
	public void twoBannersAskedAtOnceBothShowAndALaterOneToo() throws Exception {
		CallerSignIn.Start();
		Activity game = Phone.Start(new Intent(Phone.App(), Activity.class));
		FrameLayout root = new FrameLayout(game);
		game.setContentView(root);

		// places 41 and 42 have orders of their own, so their replies differ in length and may arrive in one read
		View first = AJBannerService.getBanner(game, game, 320, 50, 10001L, 1001L, 41L);
		View second = AJBannerService.getBanner(game, game, 320, 50, 10001L, 1001L, 42L);
		root.addView(first);
		root.addView(second);
		assertTrue(Phone.Until(() -> first.getVisibility() == View.VISIBLE && second.getVisibility() == View.VISIBLE, 10000));

		// This one is asked for after the first pair has shown, so if it fails, the cause is what
		// handling the pair left behind.
		View third = AJBannerService.getBanner(game, game, 320, 50, 10001L, 1001L, 43L);
		root.addView(third);
		assertTrue(Phone.Until(() -> third.getVisibility() == View.VISIBLE, 10000));
	}
}
