/*
 * Checks that user-info queries made after the servers go away each fail exactly once, through the
 * delegate's failure callback. Failures collect in a shared Vector. The test sends two queries,
 * one on the dropped connection and one after it is known to be broken, and then a third query
 * that starts a new login which also fails.
 */
package com.welvaRen.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.shell.run.Phone;
import com.welvaRen.api.AJUserInfoService;
import com.welvaRen.api.CallerSignIn;
import com.welvaRen.api.IUserInfoServiceCallBack;
import com.welvaRen.manager.config.AJConfigManager;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.StandInServers;

/** Requests on the platform connection when the servers go away: each caller hears of it once. */
@RunWith(RobolectricTestRunner.class)
public class AJTconndServiceTest {
	/**
	 * A synchronized list, since failure callbacks may come from another thread.
	 */
	private final List<HashMap<String, Object>> m_failures = new Vector<HashMap<String, Object>>();

	@Test
	public void queriesPendingAtASocketErrorFailOnceEach() throws Exception {
		CallerSignIn.Start();
		AJUserInfoService.setDelegate(new IUserInfoServiceCallBack() {
			public void UserInfoServiceSuccess(HashMap<String, Object> userInfo) {}
			public void UserInfoServiceFailure(HashMap<String, Object> userInfo) { m_failures.add(userInfo); }
		});
		CallerSignIn.As10001();
		// the config fetch that follows the login is done before the servers go
		assertTrue(Phone.Until(() -> AJConfigManager.GetInstance().IsUpdated(), 10000));
		StandInServers.Stop();

		// the first query goes out on the dropped connection, the second finds it broken: both fail
		AJUserInfoService.QueryUserIdentities("10001");
		// This gap lets the first query's failure be detected before the second is sent.
		Phone.Run(500);
		AJUserInfoService.QueryUserIdentities("10001");
		assertTrue(Phone.Until(() -> m_failures.size() == 2, 10000));
		Phone.Run(500);

		// a third one logs in again, which fails as well; the first two are not failed a second time
		AJUserInfoService.QueryUserIdentities("10001");
		assertTrue(Phone.Until(() -> m_failures.size() >= 3, 10000));
		// A full second is given for stray repeats before the exact count is checked.
		Phone.Run(1000);
		assertEquals(3, m_failures.size());
	}
}
