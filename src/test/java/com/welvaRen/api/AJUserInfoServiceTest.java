/*
 * Checks the user info service's two queries, identities for a comma-separated uin list and the
 * number of a user's friends who play a game, through a delegate that files each reply map into a
 * success or a failure list. The lists are Vectors because callbacks can arrive on another thread.
 * Each check waits until its list is non-empty and removes the entry it reads, so the next check
 * starts from empty lists.
 */
package com.welvaRen.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.shell.run.Phone;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AJUserInfoServiceTest {
	private final List<HashMap<String, Object>> m_successes = new Vector<HashMap<String, Object>>();
	private final List<HashMap<String, Object>> m_failures = new Vector<HashMap<String, Object>>();

	@Test
	public void identitiesAndGameFriendCountComeBackForTheUser() throws Exception {
		CallerSignIn.Start();
		AJUserInfoService.setDelegate(new IUserInfoServiceCallBack() {
			public void UserInfoServiceSuccess(HashMap<String, Object> userInfo) { m_successes.add(userInfo); }
			public void UserInfoServiceFailure(HashMap<String, Object> userInfo) { m_failures.add(userInfo); }
		});

		// no uins: fails at once, with no map
		AJUserInfoService.QueryUserIdentities(null);
		// Asserted with no wait: a null uin list fails inside the call itself, before any request
		// is sent.
		assertEquals(1, m_failures.size());
		assertNull(m_failures.remove(0));

		CallerSignIn.As10001();

		AJUserInfoService.QueryUserIdentities("10001,10003");
		assertTrue(Phone.Until(() -> !m_successes.isEmpty(), 10000));
		// The reply is one string of uin:identity pairs joined by commas, one pair for each uin
		// asked for.
		assertEquals("10001:1,10003:2", m_successes.remove(0).get("identities"));

		// friends of 10001 who play game 1001 in the stand-in data: 10002 and 10003
		AJUserInfoService.GetGameFriendsNum(10001, 1001);
		assertTrue(Phone.Until(() -> !m_successes.isEmpty(), 10000));
		assertEquals(2, m_successes.remove(0).get("gameFriendsNum"));

		// an unknown uin: the server refuses, the caller gets errno 1
		AJUserInfoService.QueryUserIdentities("99999");
		assertTrue(Phone.Until(() -> !m_failures.isEmpty(), 10000));
		assertEquals(1, m_failures.get(0).get("errno"));
		// Exactly one failure and no stray success: the refused query caused no other callback.
		assertFalse(m_failures.size() > 1 || !m_successes.isEmpty());
	}
}
