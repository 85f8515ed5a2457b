/*
 * Checks that a token saved over an earlier record that had no token is the one loaded back: it
 * saves uin 10001 with a null TGTGT, saves again with a four-byte token, clears the field, loads,
 * and compares.
 */
package com.welvaRen.db;

import static org.junit.Assert.assertArrayEquals;

import com.welvaRen.AppleJuice;
import com.welvaRen.api.CallerSignIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AJSQLLiteTest {

	@Test
	public void tokenSavedAfterASaveWithoutOneIsLoadedAgain() throws Exception {
		CallerSignIn.Start();
		AppleJuice.GetInstance().m_Uin = 10001;
		AppleJuice.GetInstance().m_TGTGT = null;
		AJSQLLite.SaveUserInfo();

		byte[] token = { 1, 2, 3, 4 };
		AppleJuice.GetInstance().m_TGTGT = token;
		AJSQLLite.SaveUserInfo();

		AppleJuice.GetInstance().m_TGTGT = null;
		AJSQLLite.LoadUserInfo();
		assertArrayEquals(token, AppleJuice.GetInstance().m_TGTGT);
	}
}
