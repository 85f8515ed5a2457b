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
		GameSteps.SignIn();
		AJGameInfo info = GameSteps.OpenGameInfo();
		GameSteps.Press(Phone.ViewByName(info, "aj_gameinfo_Button"));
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
		assertEquals(View.GONE, In(row, "aj_gameManagerItem_updateBt").getVisibility());
		View install = In(row, "aj_gameManagerItem_middleBt_install");
		assertEquals(View.VISIBLE, install.getVisibility());

		GameSteps.Press(install);
		Intent installer = shadowOf(Phone.App()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(apk.getPath(), installer.getData().getPath());
	}

	private static View In(View row, String idName) {
		return row.findViewById(row.getResources().getIdentifier(idName, "id", row.getContext().getPackageName()));
	}
}
