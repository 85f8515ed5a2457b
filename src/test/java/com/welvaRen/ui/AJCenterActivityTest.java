/*
 * Opens the center screen through AJCenterService, then uses Robolectric's ShadowWebView to check
 * how it drives its web view. The checks cover the fixed local page it loads, links that stay
 * inside the view, the back key stepping through history, and the options menu's forward, reload
 * and exit items. The shadow only records loads and calls to back, forward and reload, so each
 * check reads a counter or the last loaded URL instead of watching real navigation.
 */
package com.welvaRen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebView;
import com.tencent.shell.run.Phone;
import com.welvaRen.api.CallerSignIn;
import com.welvaRen.api.AJCenterService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AJCenterActivityTest {
	/**
	 * The first assertion compares this text exactly with the URL the activity loads, so both must
	 * match to the character.
	 */
	private static final String CENTER = "http://127.0.0.1:18080/center.html";

	@Test
	public void centerPageLoadsItsUrlAndMenuWorks() throws Exception {
		CallerSignIn.Start();
		AJCenterService.LuanchCenterView();
		AJCenterActivity center = Phone.Await(AJCenterActivity.class, 5000);
		assertNotNull(center);
		WebView web = (WebView) Phone.ViewByName(center, "aj_center_web_view");
		ShadowWebView shadow = shadowOf(web);
		assertEquals(CENTER, shadow.getLastLoadedUrl());

		// a link stays inside the page; back steps through it, forward returns
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, CENTER + "#news");
		assertEquals(CENTER + "#news", shadow.getLastLoadedUrl());
		shadow.pushEntryToHistory(CENTER); // the browser's part: both pages were visited
		shadow.pushEntryToHistory(CENTER + "#news");
		// The two entries pushed above give the web view a page to go back to, so the back key can
		// reach goBack instead of having nothing to step through.
		center.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadow.getGoBackInvocations());
		Menu menu = new RoboMenu(center);
		center.onCreateOptionsMenu(menu);
		// Three items are expected: go, refresh and exit, each looked up below by its resource
		// name.
		assertEquals(3, menu.size());
		// Ids are resolved by name at run time with getIdentifier, so renaming a menu id breaks
		// this lookup in the test rather than the build.
		center.onOptionsItemSelected(menu.findItem(Phone.App().getResources().getIdentifier("aj_center_menu_go", "id", Phone.App().getPackageName())));
		assertEquals(1, shadow.getGoForwardInvocations());
		center.onOptionsItemSelected(menu.findItem(Phone.App().getResources().getIdentifier("aj_center_menu_refresh", "id", Phone.App().getPackageName())));
		assertEquals(1, shadow.getReloadInvocations());
		center.onOptionsItemSelected(menu.findItem(Phone.App().getResources().getIdentifier("aj_center_menu_exit", "id", Phone.App().getPackageName())));
		assertTrue(center.isFinishing());
	}
}
