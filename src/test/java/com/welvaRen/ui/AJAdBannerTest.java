/*
 * Checks the ad banner on a plain host activity: it stays invisible until the ad picture has
 * loaded, a tap opens the ad's link in a view intent, and closing one ad place hides only that
 * place's banner. Place ids 7 and 8 keep the two banners apart.
 */
package com.welvaRen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.tencent.shell.run.Phone;
import com.welvaRen.api.CallerSignIn;
import com.welvaRen.api.AJBannerService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AJAdBannerTest {
	@Test
	public void bannerShowsTheAdOpensItsLinkAndCloses() throws Exception {
		CallerSignIn.Start();
		// A plain Activity with a FrameLayout root gives the banner a host without game code.
		Activity game = Phone.Start(new Intent(Phone.App(), Activity.class));
		FrameLayout root = new FrameLayout(game);
		game.setContentView(root);

		View banner = AJBannerService.getBanner(game, game, 320, 50, 10001L, 1001L, 7L);
		root.addView(banner);
		// The banner is invisible right after it is created and becomes visible only once the ad
		// has been fetched.
		assertEquals(View.INVISIBLE, banner.getVisibility());
		assertTrue(Phone.Until(() -> banner.getVisibility() == View.VISIBLE, 10000));
		// The picture is expected as the banner's first child and as a bitmap drawable.
		ImageView picture = (ImageView) ((ViewGroup) banner).getChildAt(0);
		assertTrue(picture.getDrawable() instanceof BitmapDrawable);

		// a tap opens the ad's link
		picture.performClick();
		// The link is launched from the host activity, so the intent is read from its shadow.
		Intent link = shadowOf(game).getNextStartedActivity();
		assertNotNull(link);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://127.0.0.1:18080/center.html", link.getDataString());

		// another place's banner stays when this one closes
		View other = AJBannerService.getBanner(game, game, 320, 50, 10001L, 1001L, 8L);
		root.addView(other);
		assertTrue(Phone.Until(() -> other.getVisibility() == View.VISIBLE, 10000));
		// Closing is by place id; it hides banner 7 with GONE at once, without a wait.
		AJBannerService.closeBanner(7L);
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(View.VISIBLE, other.getVisibility());
	}
}
