/*
 * Checks the more-app connection in two ways: a version request and a page request sent back to
 * back must both get their own reply, even if the two replies of different lengths come in one
 * read; and with the server stopped, each request fails once. Replies arrive as maps whose data
 * holds a package, and its body bytes are unpacked into the matching reply struct.
 */
package com.welvaRen.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.shell.run.Phone;
import com.welvaRen.api.CallerSignIn;
import com.welvaRen.network.protocol.TCSMoreAppGetVerRes;
import com.welvaRen.network.protocol.TCSMoreAppPkg;
import com.welvaRen.network.protocol.TCSMoreAppRes;
import com.welvaRen.network.requests.AJApplicationRequest;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.StandInServers;

/** The more-app server's connection: replies of different lengths in one read, and a server that is gone. */
@RunWith(RobolectricTestRunner.class)
public class AJAppServiceTest {
	@Test
	public void versionAndPageAskedAtOnceBothArriveAndAFailureComesOnce() throws Exception {
		CallerSignIn.Start();
		List<HashMap<String, Object>> version = new Vector<HashMap<String, Object>>();
		List<HashMap<String, Object>> page = new Vector<HashMap<String, Object>>();

		// the version reply and the page reply differ in length and may arrive in one read
		AJApplicationRequest.RequestAppVersion(10001L, 1001L, 3L, 1L, version::add);
		// This request goes out before the version reply comes back, so both replies can be
		// pending on the connection at once.
		AJApplicationRequest.RequestAppList(10001L, 1001L, 1L, 0L, 5L, page::add);
		assertTrue(Phone.Until(() -> version.size() == 1 && page.size() == 1, 10000));
		// A successful reply carries no errorNo at all.
		assertNull(version.get(0).get("errorNo"));
		TCSMoreAppGetVerRes ver = new TCSMoreAppGetVerRes();
		assertEquals(0, ver.UnPack(((TCSMoreAppPkg) version.get(0).get("data")).stBody.szData));
		assertEquals(StandInServers.Data().appVersion, ver.dwServerVer);
		TCSMoreAppPkg pkg = (TCSMoreAppPkg) page.get(0).get("data");
		TCSMoreAppRes apps = new TCSMoreAppRes();
		assertTrue(pkg.stBody != null && apps.UnPack(pkg.stBody.szData) == 0);
		assertEquals(5, apps.dwRetCount);
		// Five entries were asked for out of thirteen on the server.
		assertEquals(13, apps.dwTotalCount);

		// with the server gone each request fails once, also when a later one fails after it
		StandInServers.Stop();
		List<HashMap<String, Object>> first = new Vector<HashMap<String, Object>>();
		List<HashMap<String, Object>> second = new Vector<HashMap<String, Object>>();
		AJApplicationRequest.RequestAppVersion(10001L, 1001L, 3L, 1L, first::add);
		assertTrue(Phone.Until(() -> first.size() == 1, 10000));
		// The pause gives a duplicate failure for the first request time to show up before the
		// second one is sent.
		Phone.Run(500);
		AJApplicationRequest.RequestAppVersion(10001L, 1001L, 3L, 1L, second::add);
		assertTrue(Phone.Until(() -> second.size() == 1, 10000));
		Phone.Run(500);
		// Still one: the second request's failure did not report the first again.
		assertEquals(1, first.size());
		assertTrue((Integer) first.get(0).get("errorNo") != 0);
	}
}
