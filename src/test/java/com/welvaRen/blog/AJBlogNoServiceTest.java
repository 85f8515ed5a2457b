/*
 * Checks that user 10004, who has no microblog service, is turned away: the launch ends in a toast
 * and opens no screen. Phone.Run(500) gives any late screen start or post time to appear before
 * the checks find no edit screen and no post.
 */
package com.welvaRen.blog;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import com.tencent.shell.run.Phone;
import com.welvaRen.api.CallerSignIn;
import com.welvaRen.api.AJMicroblogService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import stubs.server.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class AJBlogNoServiceTest {
	@Test
	public void userWithoutMicroblogGetsToastAndNoScreen() throws Exception {
		CallerSignIn.Start();
		// 10004 has not opened the micro-blog service
		CallerSignIn.As("10004", "pass10004");

		AJMicroblogService.LaunchMicroblogView(0, Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888), "来玩星际", "#星际战争#");
		assertTrue(Phone.Until(() -> "对不起，您需要开通微博功能".equals(ShadowToast.getTextOfLatestToast()), 10000));
		Phone.Run(500);
		assertNull(Phone.Find(AJBlogEditShare.class));
		assertTrue(StandInServers.Posts().isEmpty());
	}
}
