/*
 * Checks that config values from the config server take effect after the platform login, are
 * written to stored preferences, and win over the raw values when the config is loaded again.
 * Server values are set before start-up but only fetched after sign-in.
 */
package com.welvaRen.manager.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.shell.run.Phone;
import com.welvaRen.AJDynamicConfig;
import com.welvaRen.api.AppleJuiceService;
import com.welvaRen.api.CallerSignIn;
import com.welvaRen.tools.AJTools;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class AJConfigManagerTest {

	@Test
	public void configFromServerIsAppliedStoredAndUsedAtTheNextStart() throws Exception {
		Phone.Prepare();
		StandInServers.Start();
		StandInServers.Data().config.put("logPort", "18012");
		StandInServers.Data().config.put("logLevel", "5");
		AppleJuiceService.Initialize(Phone.App());
		// Before sign-in the log port is still the raw value, even though the server already holds
		// 18012.
		assertEquals(18002, AJDynamicConfig.GetInstance().GetLogPort());

		// after the platform login the app asks the config server
		CallerSignIn.As10001();
		// The test waits on the stored log level, then reads the other stored keys and the live
		// values.
		assertTrue(Phone.Until(() -> "5".equals(AJTools.readInfo(Phone.App(), "AJConfig", AJConfigManager.KEY_LOG_LEVEL)), 10000));
		assertEquals("18012", AJTools.readInfo(Phone.App(), "AJConfig", AJConfigManager.KEY_LOG_PORT));
		assertEquals(18012, AJDynamicConfig.GetInstance().GetLogPort());
		assertEquals(5, AJDynamicConfig.GetInstance().GetLogLevel());
		// The login port keeps its value because the server sent no loginPort.
		assertEquals(18000, AJDynamicConfig.GetInstance().GetLoginPort());
		assertEquals("1001", AJTools.readInfo(Phone.App(), "AJConfig", AJConfigManager.KEY_GAME_ID));
		// The game id and config version are stored along with the values the server sent.
		assertEquals("2", AJTools.readInfo(Phone.App(), "AJConfig", AJConfigManager.KEY_CONFIG_VERSION));

		// a later start loads the raw config (logPort 18002, logLevel 10) and then the stored one
		AJDynamicConfig.GetInstance().Init(null);
		// Values read after Init(null) match the stored ones, so the stored config is applied
		// after the raw one and overrides it.
		assertEquals(18012, AJDynamicConfig.GetInstance().GetLogPort());
		assertEquals(5, AJDynamicConfig.GetInstance().GetLogLevel());
	}
}
