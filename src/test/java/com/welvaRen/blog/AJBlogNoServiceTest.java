package com.welvaRen.blog;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import com.tencent.shell.run.Phone;
import com.welvaRen.AJLogin;
import com.welvaRen.AppleJuice;
import com.welvaRen.api.AJAuthService;
import com.welvaRen.api.AJMicroblogService;
import com.welvaRen.api.AppleJuiceService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import stubs.server.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class AJBlogNoServiceTest {
	@Test
	public void userWithoutMicroblogGetsToastAndNoScreen() throws Exception {
		Phone.Prepare();
		StandInServers.Start();
		AppleJuiceService.Initialize(Phone.App());
		AJAuthService.LaunchAuthView(true, 0, false, AJAuthService.ST_SIG);
		AJLogin login = Phone.Await(AJLogin.class, 5000);
		// 10004 has not opened the micro-blog service
		Phone.Type(login, "aj_login_edit_account", "10004");
		Phone.Type(login, "aj_login_edit_password", "pass10004");
		Phone.Tap(login, "aj_login_loginImage");
		assertTrue(Phone.Until(() -> AppleJuice.GetInstance().GetLoginState() == AppleJuice.AJLoginState.AJLoginStateConnected, 15000));

		AJMicroblogService.LaunchMicroblogView(0, Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888), "来玩星际", "#星际战争#");
		assertTrue(Phone.Until(() -> "对不起，您需要开通微博功能".equals(ShadowToast.getTextOfLatestToast()), 10000));
		Phone.Run(500);
		assertNull(Phone.Find(AJBlogEditShare.class));
		assertTrue(StandInServers.Posts().isEmpty());
	}
}
