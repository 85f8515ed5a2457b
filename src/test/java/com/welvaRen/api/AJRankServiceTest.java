package com.welvaRen.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.shell.run.Phone;
import com.welvaRen.AJLogin;
import com.welvaRen.AppleJuice;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class AJRankServiceTest {
	private final List<String> m_calls = new ArrayList<String>();
	private HashMap<String, Object> m_last = null;

	@Test
	public void reportedScoreIsSeenByGetRankAndCallsPastTheLimitAreDropped() throws Exception {
		Phone.Prepare();
		StandInServers.Start();
		AppleJuiceService.Initialize(Phone.App());
		AJAuthService.LaunchAuthView(true, 0, false, AJAuthService.ST_SIG);
		AJLogin login = Phone.Await(AJLogin.class, 5000);
		Phone.Type(login, "aj_login_edit_account", "10001");
		Phone.Type(login, "aj_login_edit_password", "pass10001");
		Phone.Tap(login, "aj_login_loginImage");
		assertTrue(Phone.Until(() -> AppleJuice.GetInstance().GetLoginState() == AppleJuice.AJLoginState.AJLoginStateConnected, 15000));
		AJRankService.SetDelegate(new IRankServiceCallBack() {
			public void GetRankSuccess(HashMap<String, Object> info) { Got("GetRankSuccess", info); }
			public void GetRankFailed(HashMap<String, Object> info) { Got("GetRankFailed", info); }
			public void ReportScoreSuccess(HashMap<String, Object> info) { Got("ReportScoreSuccess", info); }
			public void ReportScoreFailed(HashMap<String, Object> info) { Got("ReportScoreFailed", info); }
		});

		// a score for the configured game's second rank type, then an unknown rank type
		AJRankService.ReportScore(10001, 2, 777, 5L);
		assertTrue(Phone.Until(() -> m_calls.size() == 1, 10000));
		assertEquals("ReportScoreSuccess", m_calls.get(0));
		assertEquals(5L, m_last.get("extraData"));
		AJRankService.ReportScore(10001, 9, 1, 6L);
		assertTrue(Phone.Until(() -> m_calls.size() == 2, 10000));
		assertEquals("ReportScoreFailed", m_calls.get(1));
		assertEquals(1, m_last.get("errno"));

		// aj_config allows 10 reports a minute: the 11th is dropped without a callback
		for (int i = 3; i <= 11; i++) {
			AJRankService.ReportScore(10001, 1, 9000 + i, i);
		}
		Phone.Until(() -> m_calls.size() > 10, 3000);
		assertEquals(10, m_calls.size());

		AJRankService.GetRank(10001, 7L);
		assertTrue(Phone.Until(() -> m_calls.size() == 11, 10000));
		assertEquals("GetRankSuccess", m_calls.get(10));
		assertEquals(7L, m_last.get("extraData"));
		HashMap<Long, Integer> values = (HashMap<Long, Integer>) m_last.get("rankValue");
		assertEquals(Integer.valueOf(9010), values.get(1L));
		assertEquals(Integer.valueOf(777), values.get(2L));

		AJRankService.GetRank(99999, 8L);
		assertTrue(Phone.Until(() -> m_calls.size() == 12, 10000));
		assertEquals("GetRankFailed", m_calls.get(11));
		assertEquals(1, m_last.get("errno"));
	}

	private void Got(String name, HashMap<String, Object> info) {
		m_calls.add(name);
		m_last = info;
	}
}
