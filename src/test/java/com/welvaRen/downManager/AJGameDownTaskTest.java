package com.welvaRen.downManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ProgressBar;
import com.tencent.shell.run.Phone;
import com.welvaRen.api.CallerSignIn;
import com.welvaRen.ui.AJGameInfo;
import com.welvaRen.ui.GameSteps;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AJGameDownTaskTest {
	@Test
	public void pausedDownloadCancelsOrResumesToTheWholeFile() throws Exception {
		CallerSignIn.Start();
		CallerSignIn.As10001();
		AJGameInfo info = GameSteps.OpenGameInfo();
		AJGameFileManager files = AJGameDownManager.m_ajGameFileManager;
		ProgressBar bar = (ProgressBar) Phone.ViewByName(info, "aj_gameinfo_progressBar");
		// The finished or partial download is expected at this path, so its absence after a cancel
		// shows the partial file was deleted.
		File apk = new File(AJGameDownManager.localPath, "game1001.apk");

		// a paused download cancelled: file and record go, and a new download is not held up by it
		GameSteps.Press(Phone.ViewByName(info, "aj_gameinfo_Button"));
		Phone.Tap(info, "aj_gameinfo_downStateBg_relativelayout");
		// State 0 is what the manager reports for a paused download; waiting for it makes sure the
		// cancel below acts on a paused task, not a running one.
		assertTrue(Phone.Until(() -> files.getGameState(1001) == 0, 5000));
		Phone.Tap(info, "aj_gameinfo_cancelStateBg_relativelayout");
		// State -1 means the manager keeps no record of the game, so the next press has to start a
		// fresh download.
		assertTrue(Phone.Until(() -> files.getGameState(1001) == -1, 5000));
		assertFalse(apk.exists());
		assertEquals(View.VISIBLE, Phone.ViewByName(info, "aj_gameinfo_Button").getVisibility());

		GameSteps.Press(Phone.ViewByName(info, "aj_gameinfo_Button"));
		Phone.Tap(info, "aj_gameinfo_downStateBg_relativelayout"); // pause while it runs
		assertTrue(Phone.Until(() -> files.getGameState(1001) == 0, 5000));
		int paused = files.getDownSize(1001);
		// Half a second with no change in size shows that a pause really stops writing, not just
		// the display.
		Phone.Run(500);
		assertEquals(paused, files.getDownSize(1001));
		// The upper bound of 256 KiB is the full file size used in the progress formula below, so
		// the pause must land before the end.
		assertTrue(paused > 0 && paused < 256 * 1024);
		assertEquals(View.GONE, Phone.ViewByName(info, "aj_gameinfo_installButton").getVisibility());
		// Progress is whole percent, rounded down: for example, 65536 bytes paused gives 65536 *
		// 100 / 262144 = 25.
		assertEquals(paused * 100 / (256 * 1024), bar.getProgress());

		Phone.Tap(info, "aj_gameinfo_downStateBg_relativelayout"); // resume
		assertTrue(Phone.Until(() -> Phone.ViewByName(info, "aj_gameinfo_installButton").getVisibility() == View.VISIBLE, 20000));
		// State 2 is the finished state, reached only once the install button shows.
		assertEquals(2, files.getGameState(1001));
		byte[] whole;
		try (InputStream in = new URL("http://127.0.0.1:18080/download/game1001.apk").openStream()) {
			whole = in.readAllBytes();
		}
		// A byte-for-byte match with a fresh fetch shows that the resumed part continued at the
		// right offset, without gaps or repeats.
		assertArrayEquals(whole, Files.readAllBytes(apk.toPath()));
	}
}
