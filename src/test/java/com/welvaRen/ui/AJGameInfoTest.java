package com.welvaRen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.tencent.shell.run.Phone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AJGameInfoTest {
	@Test
	public void gameRowOpensInfoFromTheGameInfoXml() throws Exception {
		GameSteps.SignIn();
		// the games tab as the bottom bar opens it; its first row is the stand-in's game 1001
		AJGame games = (AJGame) Phone.Start(new Intent(Phone.App(), AJGame.class).putExtra("tabIndex", 2));
		ListView list = (ListView) Phone.ViewByName(games, "aj_gameList");
		assertTrue(Phone.Until(() -> list.getAdapter() != null, 10000));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AJGameInfo info = GameSteps.Loaded(Phone.Await(AJGameInfo.class, 5000));
		assertEquals("星际守卫", Text(info, "aj_gameinfo_gameNameTextView"));
		assertEquals("维瓦工作室", Text(info, "aj_gameinfo_compnyTextView"));
		assertEquals("驾驶战舰守卫星系，击退来袭的敌人。", Text(info, "aj_gameinfo_Introduction").trim());
		// 10001 plays 1001: honor, rank among friends and friends rows
		assertEquals(3, ((LinearLayout) Phone.ViewByName(info, "aj_gameinfomiddle_linearlayout")).getChildCount());
	}

	private static String Text(AJGameInfo info, String id) {
		return ((TextView) Phone.ViewByName(info, id)).getText().toString();
	}
}
