/*
 * Exercises the app list screen in landscape for a signed-in user: the paged grid of apps, the
 * download dialog and the launch of an installed app, the cache used when the screen reopens, the
 * version check behind refresh, and a refresh that loses the network partway. The list is an
 * AJAppScroll whose children are GridView pages. The helpers count apps across pages and tap a
 * page's first cell, reading the started intent from Robolectric's shadow of the activity. Results
 * arrive asynchronously, so most checks poll through Phone.Until.
 */
package com.welvaRen.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.tencent.shell.run.Phone;
import com.welvaRen.api.CallerSignIn;
import com.welvaRen.AppleJuice;
import com.welvaRen.api.AJAppcationService;
import com.welvaRen.tools.AJImageTools;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import stubs.server.StandInData;
import stubs.server.StandInServers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class AJApplicationListTest {
	@Test
	public void signedInListShowsAllAppsOverTwoPagesAndOffersDownload() throws Exception {
		CallerSignIn.Start();
		CallerSignIn.As("10001", "pass10001");

		// A plain Activity plays the game that launches the list.
		Activity game = Phone.Start(new Intent(Phone.App(), Activity.class));
		AJAppcationService.LaunchAppcationView(game, AppleJuice.GetInstance().m_Uin);
		AJApplicationList list = Phone.Await(AJApplicationList.class, 5000);
		assertNotNull(list);
		AJAppScroll scroll = (AJAppScroll) Phone.ViewByName(list, "aj_application_layout");
		// Two pages means the fetch finished and the grid was built, so the loading layout is
		// already hidden.
		assertTrue(Phone.Until(() -> scroll.getChildCount() == 2, 10000));
		assertEquals(View.GONE, Phone.ViewByName(list, "aj_application_loadingLayout").getVisibility());

		// all 13 apps of the stand-in, in order, over the two grid pages, and one dot per page
		GridView first = (GridView) scroll.getChildAt(0), second = (GridView) scroll.getChildAt(1);
		// 13 apps split into a first page of perPage apps and the rest on page two, whatever the
		// grid's size.
		int perPage = first.getAdapter().getCount();
		assertEquals(13, perPage + second.getAdapter().getCount());
		AJApplicationData last = (AJApplicationData) second.getAdapter().getItem(second.getAdapter().getCount() - 1);
		assertEquals("闹钟", last.m_appName);
		LinearLayout dots = (LinearLayout) Phone.ViewByName(list, "aj_appIndex_Layout");
		assertEquals(2, dots.getChildCount());

		// a tap on page two offers that app's download; once the phone has it installed, a tap opens it
		AJApplicationData tapped = (AJApplicationData) second.getAdapter().getItem(0);
		// App ids run from 2001 in list order, so the first app on page two is 2001 + perPage.
		assertEquals(2001 + perPage, tapped.gameId);
		// The tap opens a dialog, and its positive button starts a view intent on that app's
		// download URL.
		assertTrue(TapOffersDownload(list, second).endsWith("/download/app" + tapped.gameId + ".apk"));
		// Once the package is registered with a launcher activity, the same tap launches it
		// instead of offering the download.
		Intent opened = TapInstalled(list, second, "com.standin.app" + tapped.gameId);
		assertEquals("com.standin.app" + tapped.gameId, opened.getComponent().getPackageName());

		// closed and opened again: the cached apps show, the same version brings no refetch
		assertTrue(Phone.Until(() -> AJImageTools.GetCacheFile(2002, 1) != null, 10000));
		AJImageTools.GetCacheFile(2002, 1).delete(); // the phone no longer holds app 2002's icon
		list.finish();
		// Lets the finish take effect before the list is launched again.
		Phone.Step();
		AJAppcationService.LaunchAppcationView(game, AppleJuice.GetInstance().m_Uin);
		AJApplicationList again = Phone.Await(AJApplicationList.class, 5000);
		AJAppScroll cached = (AJAppScroll) Phone.ViewByName(again, "aj_application_layout");
		// The pages exist at once, before any fetch, because they are built from the cache.
		assertEquals(2, cached.getChildCount());
		// The version check still runs on open; with an unchanged version it ends in the toast
		// waited for here and does not refetch.
		assertTrue(Phone.Until(() -> "您现在的应用已经是最新的了".equals(ShadowToast.getTextOfLatestToast()), 10000));
		GridView cachedFirst = (GridView) cached.getChildAt(0);
		assertTrue(TapOffersDownload(again, cachedFirst).endsWith("/download/app2001.apk"));
		assertEquals(View.GONE, Phone.ViewByName(again, "aj_application_loadingLayout").getVisibility());

		// a row reused for app 2002, which has no icon, shows the default icon instead of 2001's
		View row = cachedFirst.getAdapter().getView(0, null, cachedFirst);
		ImageView icon = (ImageView) row.findViewById(again.getResources().getIdentifier("aj_appIcon", "id", again.getPackageName()));
		int defaultIcon = again.getResources().getIdentifier("aj_gameicon", "drawable", again.getPackageName());
		// getCreatedFromResId differs from the default icon only when the bitmap came from
		// somewhere else, here the cache.
		assertTrue(icon.getDrawable() instanceof BitmapDrawable && shadowOf(icon.getDrawable()).getCreatedFromResId() != defaultIcon);
		cachedFirst.getAdapter().getView(1, row, cachedFirst);
		assertEquals(defaultIcon, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// the refresh menu checks again
		ShadowToast.reset();
		MenuItem refresh = new RoboMenuItem(again.getResources().getIdentifier("aj_activity_menu_refresh", "id", again.getPackageName()));
		again.onOptionsItemSelected(refresh);
		// The loading layout shows as soon as the menu item is handled and hides when the check
		// ends.
		assertEquals(View.VISIBLE, Phone.ViewByName(again, "aj_application_loadingLayout").getVisibility());
		assertTrue(Phone.Until(() -> "您现在的应用已经是最新的了".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(View.GONE, Phone.ViewByName(again, "aj_application_loadingLayout").getVisibility());

		// a newer version with one more app is reported, then the phone loses its network before
		// the list is asked for; back online, a refresh fetches that version's list
		StandInData data = StandInServers.Data();
		// The new app and the bumped version are changed together under the data object's lock.
		synchronized (data) {
			StandInData.App app = new StandInData.App();
			app.id = 2014;
			app.name = "便签";
			app.description = "便签的简介";
			app.color = "EEF62E";
			app.schema = "com.standin.app2014";
			data.apps.add(app);
			data.appVersion++;
		}
		again.onOptionsItemSelected(refresh);
		shadowOf(Looper.getMainLooper()).idle();
		// Up to 10 seconds; the loop ends once the main looper holds a queued task, meaning the
		// version reply has arrived but not yet run.
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(10); // until the version's answer waits on the main looper
		}
		ConnectivityManager cm = (ConnectivityManager) Phone.App().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		ShadowConnectivityManager net = shadowOf(cm);
		// With the reply queued but unhandled, the network goes away, so the list request that
		// follows finds no connection.
		net.setActiveNetworkInfo(null);
		// The screen gives up and hides the loading layout, and the grid keeps its 13 cached apps.
		assertTrue(Phone.Until(() -> Phone.ViewByName(again, "aj_application_loadingLayout").getVisibility() == View.GONE, 10000));
		assertEquals(13, Apps(cached));
		// Restores the NetworkInfo that was active before, so the phone reads as online again.
		net.setActiveNetworkInfo(online);
		again.onOptionsItemSelected(refresh);
		// Fourteen apps means the second refresh fetched the new version's list, including app
		// 2014.
		assertTrue(Phone.Until(() -> Apps(cached) == 14, 10000));
	}

	/**
	 * Total apps over all grid pages of the scroll.
	 */
	private static int Apps(AJAppScroll scroll) {
		int count = 0;
		for (int i = 0; i < scroll.getChildCount(); i++) {
			count += ((GridView) scroll.getChildAt(i)).getAdapter().getCount();
		}
		return count;
	}

	/**
	 * Taps a page's first cell, confirms the dialog, idles the main looper so the click's posted
	 * work runs, and returns the data URI of the view intent that was started.
	 */
	private static String TapOffersDownload(Activity list, GridView page) {
		page.performItemClick(page.getAdapter().getView(0, null, page), 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		return view.getDataString();
	}

	/**
	 * Registers pkg as installed with a MAIN/LAUNCHER activity so a launch intent resolves for it,
	 * then taps the page's first cell and returns the activity that the tap started.
	 */
	private static Intent TapInstalled(Activity list, GridView page, String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		ShadowPackageManager pm = shadowOf(list.getPackageManager());
		pm.installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, filter);
		page.performItemClick(page.getAdapter().getView(0, null, page), 0, 0);
		return shadowOf(list).getNextStartedActivity();
	}
}
