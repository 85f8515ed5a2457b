/*
 * Starts the friend profile with no extras at all, lets half a second of main looper time run, and
 * then checks four things. The screen stays open, shows its title text, reports its response as
 * arrived, and has no recent games section.
 */
package com.welvaRen.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.tencent.shell.run.Phone;
import com.welvaRen.api.CallerSignIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A friend profile opened with no extras at all: the empty profile shows and nothing is asked for. */
@RunWith(RobolectricTestRunner.class)
public class AJFriendProfileNoExtrasTest {
	@Test
	public void profileWithoutExtrasShowsEmpty() throws Exception {
		CallerSignIn.Start();
		CallerSignIn.As10001();

		AJFriendProfileActivity profile = (AJFriendProfileActivity) Phone.Start(new Intent(Phone.App(), AJFriendProfileActivity.class));
		Phone.Run(500);
		assertFalse(profile.isFinishing());
		assertTrue(AJFriendListActivityTest.Texts(profile).contains("好友资料"));
		// The response flag is true even though no profile was asked for.
		assertTrue(profile.IsResponseArrived());
		assertFalse(AJFriendListActivityTest.Texts(profile).contains("最近玩过"));
	}
}
