/*
 * Opens the honor screen for the signed-in user and reads each card's name and state, then turns
 * one card over. It then reports honors through AJHonorService and checks the success and failure
 * callbacks. Reopening the screen must show the reported honor as unlocked. Starting the screen
 * with a friend's Uin must switch it to compare cards that carry both players' states. AwaitCards
 * waits for a new activity instance whose adapter holds the wanted card class, and Cards renders
 * every card as text so each state is one string comparison.
 */
package com.welvaRen.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.tencent.shell.run.Phone;
import com.welvaRen.api.CallerSignIn;
import com.welvaRen.api.AJHonorService;
import com.welvaRen.api.IHonorServiceCallBack;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AJHonorActivityTest {
	/**
	 * The honor delegate fills these lists with one map per report; JUnit makes a new instance for
	 * each test, so they start empty.
	 */
	private final List<HashMap<String, Object>> m_suc = new ArrayList<HashMap<String, Object>>();
	private final List<HashMap<String, Object>> m_failed = new ArrayList<HashMap<String, Object>>();

	@Test
	public void honorScreenShowsUnlockedAndReportedHonors() throws Exception {
		CallerSignIn.Start();
		CallerSignIn.As("10001", "pass10001");

		// 10001 has unlocked 初出茅庐 and 神枪手 of the stand-in game's four honors
		AJHonorService.LaunchHonorView();
		AJHonorActivity first = AwaitCards(null, AJHonorActivity.AJHonorResource.class);
		assertEquals("[初出茅庐 已获得, 神枪手 已获得, 星系守护者 未获得, 百战老兵 未获得]", Cards(first));

		// a tap turns the card to its description
		View card = List(first).getChildAt(2);
		// The click flips the card, and one second of looper time lets the flip finish before the
		// back face is checked.
		card.performClick();
		Phone.Run(1000);
		assertEquals(View.VISIBLE, card.findViewById(first.getResources().getIdentifier("aj_honor_cell_negative", "id", first.getPackageName())).getVisibility());

		AJHonorService.SetDelegate(new IHonorServiceCallBack() {
			public void ReportHonorSuccess(HashMap<String, Object> info) { m_suc.add(info); }
			public void ReportHonorFailed(HashMap<String, Object> info) { m_failed.add(info); }
		});
		// A null event list is rejected at once: the failure callback runs before the next line,
		// with a null map and no wait.
		AJHonorService.ReportHonor(null, 0);
		assertEquals(1, m_failed.size());
		assertNull(m_failed.get(0));

		// Of the two ids, 103 is accepted and 999 is not; both come back in a single success call,
		// together with the extra value boxed as a Long.
		AJHonorService.ReportHonor(new long[] {103, 999}, 7);
		assertTrue(Phone.Until(() -> !m_suc.isEmpty(), 10000));
		assertArrayEquals(new long[] {103}, (long[]) m_suc.get(0).get("sucEvents"));
		assertArrayEquals(new long[] {999}, (long[]) m_suc.get(0).get("FailedEvents"));
		assertEquals(7L, m_suc.get(0).get("extraData"));

		// The screen is launched again after the report, and passing the old instance to
		// AwaitCards makes sure the new screen is read, not the first one.
		AJHonorService.LaunchHonorView();
		AJHonorActivity second = AwaitCards(first, AJHonorActivity.AJHonorResource.class);
		// The third card now reads as unlocked, and the others are unchanged.
		assertEquals("[初出茅庐 已获得, 神枪手 已获得, 星系守护者 已获得, 百战老兵 未获得]", Cards(second));

		// compare mode with friend 10003, as the compare game picker opens it
		Phone.Start(new Intent(Phone.App(), AJHonorActivity.class).putExtra("appID", 1001L).putExtra("Uin", 10003L));
		AJHonorActivity compare = AwaitCards(second, AJHonorActivity.AJHonorCompareResource.class);
		assertEquals("[初出茅庐 已获得/已获得, 神枪手 已获得/已获得, 星系守护者 已获得/未获得, 百战老兵 未获得/已获得]", Cards(compare));
	}

	private static AJHonorActivity AwaitCards(AJHonorActivity old, Class<?> card) throws Exception {
		assertTrue(Phone.Until(() -> {
			AJHonorActivity a = Phone.Find(AJHonorActivity.class);
			// The check a != old skips the screen already read, and the class check waits until
			// the adapter holds the wanted card type, since both modes use the same list.
			return a != null && a != old && card.isInstance(List(a).getAdapter().getItem(0));
		}, 15000));
		// Find is called again after the wait, so the returned screen is whichever one is found
		// then.
		return Phone.Find(AJHonorActivity.class);
	}

	private static ListView List(AJHonorActivity a) {
		return (ListView) Phone.FindView(a.getWindow().getDecorView(), v -> v instanceof ListView);
	}

	// each card as shown: its name and its state
	private static String Cards(AJHonorActivity a) {
		ListView list = List(a);
		ListAdapter adapter = list.getAdapter();
		List<String> cards = new ArrayList<String>();
		// The loop stops at the first null item as well as at the count, so nothing after a null
		// item is rendered.
		for (int i = 0; i < adapter.getCount() && adapter.getItem(i) != null; i++) {
			View cell = adapter.getView(i, null, list);
			// Plain cards give a name and one state; any other item is read as a compare card,
			// with its two states joined by a slash.
			if (adapter.getItem(i) instanceof AJHonorActivity.AJHonorResource) {
				cards.add(Text(a, cell, "aj_honor_cell_name") + " " + Text(a, cell, "aj_honor_cell_pointButton2"));
			} else {
				cards.add(Text(a, cell, "aj_honor_compare_cell_name") + " " + Text(a, cell, "aj_honor_compare_cell_positive_pointButton1")
						+ "/" + Text(a, cell, "aj_honor_compare_cell_positive_pointButton2"));
			}
		}
		return cards.toString();
	}

	private static String Text(AJHonorActivity a, View cell, String idName) {
		// Ids are looked up by name on the activity's resources, and the view is searched inside
		// the given cell only.
		return ((TextView) cell.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName()))).getText().toString();
	}
}
