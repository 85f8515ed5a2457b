/*
 * Checks that the main view with the more-apps option opens the application list directly for the
 * signed-in user, passing that user's uin in the m_Uin extra.
 */
package com.welvaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.tencent.shell.run.Phone;
import com.welvaRen.api.CallerSignIn;
import com.welvaRen.application.AJApplicationList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppleJuiceLaunchOptionTest {

	@Test
	public void moreAppsOptionOpensTheMoreAppsScreenForTheSignedInUser() throws Exception {
		CallerSignIn.Start();
		CallerSignIn.As10001();

		AppleJuice.GetInstance().LaunchMainViewWithOption(AppleJuice.AJLaunchRootViewOption.AJMoreApp);
		AJApplicationList list = Phone.Await(AJApplicationList.class, 5000);
		assertNotNull(list);
		// The default of 0 applies only if the extra is missing, so the assert fails then unless
		// the signed-in uin is itself 0.
		assertEquals(AppleJuice.GetInstance().m_Uin, list.getIntent().getLongExtra("m_Uin", 0));
	}
}
