/*
 * Checks config parsing when the version tag is emptied, and provides helpers that other tests
 * use. AppConfig reads the app's raw config from the source tree. Game wraps the app context so
 * that opening the raw aj_config resource returns the given text, while every other resource comes
 * from the real app.
 */
package com.welvaRen;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import com.tencent.shell.run.Phone;
import com.welvaRen.api.AppleJuiceService;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AJConfigTest {

	@Test
	public void emptyVersionTagStillReadsTheLaterSettings() throws Exception {
		Phone.Prepare();
		AppleJuiceService.Initialize(Game(AppConfig().replace("<version>0.5.0</version>", "<version></version>")));
		// Although the tag is emptied, the version read is still 0.5.0, and every setting after it
		// must still parse.
		assertEquals("0.5.0", AJConfig.GetInstance().GetVersion());
		assertEquals(1001, AppleJuiceService.GetGameID());
		assertEquals("127.0.0.1", AJConfig.GetInstance().GetConfigHost());
		assertEquals(18001, AJConfig.GetInstance().GetConfigPort());
		assertEquals(1, AJConfig.GetInstance().GetChannelId());
	}

	/** The app's own res/raw/aj_config.xml. */
	static String AppConfig() throws Exception {
		// The relative path requires the working directory to be the module root.
		return new String(Files.readAllBytes(Paths.get("src/main/res/raw/aj_config.xml")), StandardCharsets.UTF_8);
	}

	/** A game's context whose packaged res/raw/aj_config.xml holds the given text. */
	static Context Game(String ajConfig) {
		Context app = Phone.App();
		// Looked up once by name; any other id passed to openRawResource falls through to the real
		// resources.
		int configId = app.getResources().getIdentifier("aj_config", "raw", app.getPackageName());
		Resources base = app.getResources();
		Resources res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public InputStream openRawResource(int id) {
				// A new stream is built on each call, so the config can be read more than once.
				return id == configId ? new ByteArrayInputStream(ajConfig.getBytes(StandardCharsets.UTF_8)) : super.openRawResource(id);
			}
		};
		return new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return res;
			}
		};
	}
}
