/*
 * Checks the web screen alone. start builds it with or without a url extra. menu fills a RoboMenu
 * from onCreateOptionsMenu and requires three items. web reaches the WebView's shadow to read
 * loads, reloads and forward moves. Menu actions are driven by calling onOptionsItemSelected
 * directly with the items found by id.
 */
package com.tencent.shell.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;
import com.tencent.shell.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ShellWebActivityTest {
	/**
	 * Only passed to loadUrl; the shadow WebView records the address without fetching it, so
	 * nothing has to serve it.
	 */
	private static final String PAGE = "http://127.0.0.1:18080/page.html";

	private ShellWebActivity start(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShellWebActivity.class);
		if (url != null) {
			intent.putExtra("url", url);
		}
		return Robolectric.buildActivity(ShellWebActivity.class, intent).setup().get();
	}

	private static Menu menu(ShellWebActivity activity) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// The size check comes before the lookups because findItem returns null for an id that is
		// not in the menu.
		assertEquals(3, menu.size());
		return menu;
	}

	private static ShadowWebView web(ShellWebActivity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.shell_web_view));
	}

	@Test
	public void loadsUrlExtra() {
		assertEquals(PAGE, web(start(PAGE)).getLastLoadedUrl());
	}

	@Test
	public void noUrlLoadsNothing() {
		// With no extra the activity must not call loadUrl at all, so the last loaded URL stays
		// null.
		assertNull(web(start(null)).getLastLoadedUrl());
	}

	@Test
	public void menuExitFinishes() {
		ShellWebActivity activity = start(PAGE);
		activity.onOptionsItemSelected(menu(activity).findItem(R.id.shell_web_menu_exit));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuRefreshReloads() {
		ShellWebActivity activity = start(PAGE);
		activity.onOptionsItemSelected(menu(activity).findItem(R.id.shell_web_menu_refresh));
		// Exactly one reload call, counted on the shadow.
		assertEquals(1, web(activity).getReloadInvocations());
	}

	@Test
	public void menuGoMovesForwardOnlyWithNextPage() {
		ShellWebActivity activity = start(PAGE);
		WebView view = activity.findViewById(R.id.shell_web_view);
		Menu menu = menu(activity);

		activity.onOptionsItemSelected(menu.findItem(R.id.shell_web_menu_go));
		// With a single loaded page there is no forward history, so the handler must not call
		// goForward.
		assertEquals("no next page: nothing", 0, shadowOf(view).getGoForwardInvocations());

		// history as after following a link and going back
		shadowOf(view).pushEntryToHistory(PAGE);
		shadowOf(view).pushEntryToHistory(PAGE + "?next");
		view.goBack();
		assertEquals(PAGE, view.getUrl());
		activity.onOptionsItemSelected(menu.findItem(R.id.shell_web_menu_go));
		assertEquals(1, shadowOf(view).getGoForwardInvocations());
		assertEquals(PAGE + "?next", view.getUrl());
	}
}
