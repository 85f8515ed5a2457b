/*
 * Follows a game download from its info page to the manager. Pressing the download button fetches
 * game1001.apk until the install button shows; the manager then lists one finished row whose
 * install button starts a view intent on that file. Lowering the saved version to 1.0.0 and
 * reopening the manager makes its check offer an update, which downloads again and stores the
 * server's version. In looks up row views by resource name.
 */
package com.welvaRen.downManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.tencent.shell.run.Phone;
import com.welvaRen.api.CallerSignIn;
import com.welvaRen.ui.AJGameInfo;
import com.welvaRen.ui.GameSteps;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AJGameDownManagerTest {
	@Test
	public void downloadCompletesAndTheManagerShowsItReadyToInstall() throws Exception {
		CallerSignIn.Start();
		CallerSignIn.As10001();
		AJGameInfo info = GameSteps.OpenGameInfo();
		GameSteps.Press(Phone.ViewByName(info, "aj_gameinfo_Button"));
		// The install button appears once the file is complete: 256 KiB on the card and state 2 in
		// the table.
		assertTrue(Phone.Until(() -> Phone.ViewByName(info, "aj_gameinfo_installButton").getVisibility() == View.VISIBLE, 20000));
		File apk = new File(AJGameDownManager.localPath, "game1001.apk");
		assertEquals(256 * 1024, apk.length());
		assertEquals(2, AJGameDownManager.m_ajGameFileManager.getGameState(1001));

		shadowOf(info).clickMenuItem(info.getResources().getIdentifier("aj_menu_manager", "id", info.getPackageName()));
		AJGameDownManager manager = Phone.Await(AJGameDownManager.class, 5000);
		assertNotNull(manager);
		ListView list = (ListView) Phone.ViewByName(manager, "aj_gameManagerList");
		assertTrue(Phone.Until(() -> list.getChildCount() == 1, 10000));
		View row = list.getChildAt(0);
		assertEquals("星际守卫", ((TextView) In(row, "aj_gameManagerItem_gameName")).getText().toString());
		assertEquals("下载完毕", ((TextView) In(row, "aj_gameManagerItem_gameStatus")).getText().toString());
		// No update is offered while the saved version is the server's.
		assertEquals(View.GONE, In(row, "aj_gameManagerItem_updateBt").getVisibility());
		View install = In(row, "aj_gameManagerItem_middleBt_install");
		assertEquals(View.VISIBLE, install.getVisibility());

		GameSteps.Press(install);
		// The press starts a view intent whose data path is the downloaded file.
		Intent installer = shadowOf(Phone.App()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(apk.getPath(), installer.getData().getPath());

		// an older build on the card: the manager's check (1300) offers the server's version
		AJGameDownManager.m_ajGameFileManager.updateDownVersion(1001, "1.0.0");
		// Choosing the manager menu inside the manager starts a new instance, which runs the check
		// again.
		shadowOf(manager).clickMenuItem(manager.getResources().getIdentifier("aj_menu_manager", "id", manager.getPackageName()));
		AJGameDownManager again = Phone.Await(AJGameDownManager.class, 5000);
		ListView list2 = (ListView) Phone.ViewByName(again, "aj_gameManagerList");
		// again != manager makes the wait apply to the new instance, not the old one that may be
		// found first.
		assertTrue(Phone.Until(() -> again != manager && list2.getChildCount() == 1, 10000));
		View update = In(list2.getChildAt(0), "aj_gameManagerItem_updateBt");
		assertEquals(View.VISIBLE, update.getVisibility());
		GameSteps.Press(update);
		// The update downloads again; state returns to 2 when done, the version becomes 1.2.0 and
		// the file keeps its full size.
		assertTrue(Phone.Until(() -> AJGameDownManager.m_ajGameFileManager.getGameState(1001) == 2, 20000));
		assertEquals("1.2.0", AJGameDownManager.m_ajGameFileManager.getGameVersion(1001));
		assertEquals(256 * 1024, apk.length());
	}

	/**
	 * Finds a view inside a row by resource id name.
	 */
	private static View In(View row, String idName) {
		return row.findViewById(row.getResources().getIdentifier(idName, "id", row.getContext().getPackageName()));
	}
}
