package com.welvaRen.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.shell.run.Phone;
import com.welvaRen.api.CallerSignIn;
import com.welvaRen.network.requests.AJBannerRequest;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.StandInServers;

/** The ad server's connection when the server is gone. */
@RunWith(RobolectricTestRunner.class)
public class AJAdServiceTest {
	@Test
	public void adRequestsWithoutServerFailOnceEach() throws Exception {
		CallerSignIn.Start();
		StandInServers.Stop();
		List<HashMap<String, Object>> first = new Vector<HashMap<String, Object>>();
		List<HashMap<String, Object>> second = new Vector<HashMap<String, Object>>();

		AJBannerRequest.RequestADOrderInfo(10001L, 1001L, 3L, 7L, first::add);
		assertTrue(Phone.Until(() -> first.size() == 1, 10000));
		// A nonzero errorNo marks the failure.
		assertTrue((Integer) first.get(0).get("errorNo") != 0);
		// The pause lets any duplicate callback for the first request arrive before the second one
		// starts.
		Phone.Run(500);
		// the next request fails too; the first is not failed again
		AJBannerRequest.RequestADOrderInfo(10001L, 1001L, 3L, 8L, second::add);
		assertTrue(Phone.Until(() -> second.size() == 1, 10000));
		Phone.Run(500);
		// The first request still has one callback after the second one failed.
		assertEquals(1, first.size());
	}
}
