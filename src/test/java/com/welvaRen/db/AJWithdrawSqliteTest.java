/*
 * Checks that a withdraw bill stored before sign-in is sent to the server after it and then
 * removed. SaveBill stores one bill and LoadBills reads it back; after signing in as 10001 the
 * test waits until LoadBills returns null, meaning no rows remain.
 */
package com.welvaRen.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.shell.run.Phone;
import com.welvaRen.api.CallerSignIn;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class AJWithdrawSqliteTest {

	@Test
	public void storedBillIsConfirmedAndDeletedAfterLogin() throws Exception {
		CallerSignIn.Start();
		assertTrue(AJWithdrawSqlite.GetInstance().SaveBill("WD1001", 1500, 1));
		AJWithdrawBillInfo bill = AJWithdrawSqlite.GetInstance().LoadBills().get(0);
		assertEquals(1500, bill.m_money);
		assertEquals(1, bill.m_moneyType);

		CallerSignIn.As10001();
		assertTrue(Phone.Until(() -> AJWithdrawSqlite.GetInstance().LoadBills() == null, 10000));
		// The server received the bill id exactly once.
		assertEquals(Arrays.asList("WD1001"), StandInServers.Data().withdrawBills);
	}
}
