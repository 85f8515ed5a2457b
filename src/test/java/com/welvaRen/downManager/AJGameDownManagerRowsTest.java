/*
 * Tests the download manager's list with eight saved downloads, more than fit on screen, so
 * recycled row views must each show the game at their own position. The test seeds the download
 * table directly and shares it through AJGameDownManager.m_ajGameFileManager. It then removes a
 * row, finishes a download whose row is off screen, resumes another and scrolls. Rows are read by
 * adapter position through Row, which subtracts the first visible position.
 */
package com.welvaRen.downManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.tencent.shell.run.Phone;
import com.welvaRen.api.CallerSignIn;
import com.welvaRen.ui.GameSteps;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** The manager's list with more games than the screen shows: rows removed, scrolled and finished off screen. */
@RunWith(RobolectricTestRunner.class)
public class AJGameDownManagerRowsTest {
	/**
	 * File size for most records; a record saved with state 2 and downSize equal to SIZE is
	 * finished, and one with state 0 and 0 bytes is paused.
	 */
	private static final int SIZE = 256 * 1024;

	@Test
	public void rowsKeepTheirOwnGameWhenRemovedScrolledOrFinishedOffScreen() throws Exception {
		CallerSignIn.Start();
		CallerSignIn.As10001();
		AJGameFileManager files = new AJGameFileManager(Phone.App());
		files.openDB();
		files.CreateDownLoadTable();
		// The manager reads records through this static, so it must be set before the screen
		// starts.
		AJGameDownManager.m_ajGameFileManager = files;
		// downloads left from earlier: finished ones (1002's file since removed from the card), paused ones
		Save(files, 1003, "赛车狂飙", SIZE, SIZE, 2, "1.0.5");
		Save(files, 1002, "方块消消乐", SIZE, SIZE, 2, "1.0.0");
		Save(files, 1005, "三国战记", SIZE, 0, 0, "1.4.2");
		Save(files, 1004, "农场物语", SIZE, SIZE, 2, "1.0.0");
		Save(files, 2002, "小游戏二", SIZE, 0, 0, "1.0.0");
		// Half done: 25000000 of 50000000 bytes, shown later as paused at 50%.
		Save(files, 2001, "小游戏一", 50000000, 25000000, 0, "1.0.0");
		Save(files, 1001, "星际守卫", SIZE, 0, 0, "1.2.0");
		Save(files, 2003, "小游戏三", SIZE, 0, 0, "1.0.0");

		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a finger works this screen
		AJGameDownManager manager = (AJGameDownManager) Phone.Start(new Intent(Phone.App(), AJGameDownManager.class));
		ListView list = (ListView) Phone.ViewByName(manager, "aj_gameManagerList");
		// Only four rows are drawn; positions past 3 exist only as adapter entries until scrolled
		// in.
		assertTrue(Phone.Until(() -> list.getChildCount() == 4, 10000));
		// Position 1 is game 1002 before its removal, and it shows an update button.
		assertEquals(View.VISIBLE, In(Row(list, 1), "aj_gameManagerItem_updateBt").getVisibility());

		// install 1002, whose file is gone: its row goes, the rows after it keep their own game and buttons
		GameSteps.Press(In(Row(list, 1), "aj_gameManagerItem_middleBt_install"));
		// Gives the press time to show its toast and remove the row.
		Phone.Run(300);
		assertEquals("安装文件不存在", ShadowToast.getTextOfLatestToast());
		// After the removal, positions shift up by one: 1005 now sits at 1 and must show its own
		// paused buttons, not 1002's install and update.
		assertEquals("三国战记", Text(list, 1, "aj_gameManagerItem_gameName"));
		assertEquals(View.GONE, In(Row(list, 1), "aj_gameManagerItem_updateBt").getVisibility());
		assertEquals(View.GONE, In(Row(list, 1), "aj_gameManagerItem_middleBt_install").getVisibility());
		assertEquals(View.VISIBLE, In(Row(list, 1), "aj_gameManagerItem_middleBt_continues").getVisibility());
		assertEquals("农场物语", Text(list, 2, "aj_gameManagerItem_gameName"));
		assertEquals(View.VISIBLE, In(Row(list, 2), "aj_gameManagerItem_updateBt").getVisibility());
		// Position 3 is now 2002, with no update button.
		assertEquals(View.GONE, In(Row(list, 3), "aj_gameManagerItem_updateBt").getVisibility());

		// 1001 (row 5, not drawn yet) is downloaded from its game page while the manager is open
		AJGameDownTask task = new AJGameDownTask(Phone.App(), 1001, files, URL(1001), "game1001.apk", "星际守卫", "com.standin.game1001", "1.2.0");
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "0");
		AJGameDownManager.m_ajGameDownTaskList.add(task);
		assertTrue(Phone.Until(() -> task.getStatus() == AsyncTask.Status.FINISHED, 20000));
		Phone.Run(200);

		// 1005 resumed, then the list scrolled two rows at once: its row view now shows another game
		GameSteps.Press(In(Row(list, 1), "aj_gameManagerItem_middleBt_continues"));
		// Distance between two rows; scrolling two steps plus one pixel makes position 2 the first
		// visible.
		int rowStep = list.getChildAt(1).getTop() - list.getChildAt(0).getTop();
		list.scrollListBy(2 * rowStep + 1);
		assertEquals(2, list.getFirstVisiblePosition());
		// Waits for the resumed 1005 to finish while its old row view is reused for other
		// positions.
		assertTrue(Phone.Until(() -> files.getGameState(1005) == 2, 20000));
		Phone.Run(300);
		// Position 4 is 2001 and keeps its own paused text, 25000000 of 50000000 bytes being 50%.
		assertEquals("小游戏一", Text(list, 4, "aj_gameManagerItem_gameName"));
		assertEquals("暂停下载50%", Text(list, 4, "aj_gameManagerItem_gameStatus"));
		// Position 5 is 1001, finished by the task that ran while its row was not drawn.
		assertEquals("下载完毕", Text(list, 5, "aj_gameManagerItem_gameStatus"));

		list.scrollListBy(-(2 * rowStep + 1));
		assertEquals(0, list.getFirstVisiblePosition());
		// Back at the top, 1005's row shows the finished state and install button it reached while
		// scrolled away.
		assertEquals("下载完毕", Text(list, 1, "aj_gameManagerItem_gameStatus"));
		assertEquals(View.VISIBLE, In(Row(list, 1), "aj_gameManagerItem_middleBt_install").getVisibility());
	}

	/**
	 * Download URL for a game on the local server at port 18080.
	 */
	private static String URL(int gameId) {
		return "http://127.0.0.1:18080/download/game" + gameId + ".apk";
	}

	/**
	 * Saves a record whose file name, package and URL are derived from the game id.
	 */
	private static void Save(AJGameFileManager files, int gameId, String name, int fileSize, int downSize, int state, String version) {
		files.saveDownLoadData(gameId, "game" + gameId + ".apk", name, fileSize, downSize, state, URL(gameId), "com.standin.game" + gameId, version);
	}

	/**
	 * Child view for an adapter position; null when that position is not on screen.
	 */
	private static View Row(ListView list, int position) {
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String Text(ListView list, int position, String idName) {
		return ((TextView) In(Row(list, position), idName)).getText().toString();
	}

	/**
	 * Finds a view inside a row by resource id name.
	 */
	private static View In(View row, String idName) {
		return row.findViewById(row.getResources().getIdentifier(idName, "id", row.getContext().getPackageName()));
	}
}
