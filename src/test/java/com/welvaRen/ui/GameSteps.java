/*
 * Steps shared by the game-page tests: open AJGameInfo for game 1001 with the home page's extras,
 * wait until it shows its data, and press views through real touch events.
 */
package com.welvaRen.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.tencent.shell.run.Phone;

/** Steps the game tests share: sign in as a caller does, open a game's info page, press buttons. */
public final class GameSteps {
	private GameSteps() {
	}

	/** Opens game 1001's info page with the extras the home page gives it, and waits for its data. */
	public static AJGameInfo OpenGameInfo() throws Exception {
		return Loaded((AJGameInfo) Phone.Start(new Intent(Phone.App(), AJGameInfo.class).putExtra("gameId", 1001L).putExtra("installState", "")));
	}

	/** Waits until the info page shows the game and its download button. */
	public static AJGameInfo Loaded(AJGameInfo info) throws Exception {
		// Both conditions must hold together; the assertion fails the test if Until gives up after
		// 10000 ms.
		assertTrue(Phone.Until(() -> Phone.ViewByName(info, "aj_gameinfo_Button").getVisibility() == View.VISIBLE
			&& ((TextView) Phone.ViewByName(info, "aj_gameinfo_gameNameTextView")).getText().length() > 0, 10000));
		return info;
	}

	/** A finger press and release on a view that acts on touch. */
	public static void Press(View v) {
		long t = SystemClock.uptimeMillis();
		// Down and up share one down time and come 50 ms apart at (1,1) inside the view. The
		// view's own touch handling therefore sees a short tap, which performClick would bypass.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
