/*
 * Checks that the invite screen reports each sent SMS carrying the invite key to the delegate
 * exactly once, using an in-memory provider in place of the phone's SMS store. The provider's Send
 * writes into the outbox and then moves the row to sent, notifying observers at each step. The
 * test goes through three rounds: a first invite with an empty sent box; a second invite with an
 * older unrelated message and a message without the key; and two messages sent before the screen
 * gets to read.
 */
package com.welvaRen.invitating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import com.tencent.shell.run.Phone;
import com.welvaRen.api.CallerSignIn;
import com.welvaRen.api.AJInviteContactPeopleService;
import com.welvaRen.api.AppleJuiceService;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubs.server.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class AJInvitateContactPeopleTest {
	/** The phone's SMS store: rows {address, body, date, box}; a sent message is written to the outbox, then moved to sent. */
	public static class SmsStore extends ContentProvider {
		/**
		 * Each row is {address, body, insertion index used as date, box name}; the list order is
		 * also insertion order.
		 */
		final List<Object[]> rows = new ArrayList<Object[]>();
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(cols);
			// Walking backwards gives newest first, so a reader that sees two new rows at once
			// gets the later one first, which the last round of the test relies on.
			for (int i = rows.size() - 1; i >= 0; i--) { // date desc
				// Only rows whose box matches the URI's last segment are returned, and only
				// address and body, whatever the selection arguments say.
				if (rows.get(i)[3].equals(uri.getLastPathSegment())) c.addRow(new Object[] { rows.get(i)[0], rows.get(i)[1] });
			}
			return c;
		}
		public Uri insert(Uri uri, ContentValues v) {
			// The date is the row count before the add, so it always grows by one per message.
			rows.add(new Object[] { v.getAsString("address"), v.getAsString("body"), rows.size(), uri.getLastPathSegment() });
			getContext().getContentResolver().notifyChange(uri, null);
			return uri;
		}
		public int update(Uri uri, ContentValues v, String sel, String[] args) {
			// Every row still in the outbox moves to the URI's box, which mirrors a sent message
			// leaving the outbox.
			for (Object[] r : rows) if (r[3].equals("outbox")) r[3] = uri.getLastPathSegment();
			getContext().getContentResolver().notifyChange(uri, null);
			return 1;
		}
		public int delete(Uri uri, String sel, String[] args) { return 0; }
		public String getType(Uri uri) { return null; }
		/**
		 * Two changes are reported per message, insert to outbox and then the move to sent, so an
		 * observer may wake twice for one message and must not report it twice.
		 */
		void Send(String address, String body) {
			ContentValues v = new ContentValues();
			v.put("address", address);
			v.put("body", body);
			insert(Uri.parse("content://sms/outbox"), v);
			update(Uri.parse("content://sms/sent"), null, null, null);
		}
	}

	@Test
	public void sentSmsHoldingTheKeyReachesTheDelegate() throws Exception {
		Phone.Prepare();
		SmsStore sms = Robolectric.setupContentProvider(SmsStore.class, "sms");
		StandInServers.Start();
		AppleJuiceService.Initialize(Phone.App());
		CallerSignIn.As("10001", "pass10001");

		// with an empty sent box, the one invite sent is reported once
		List<String> reports = new ArrayList<String>();
		AJInviteContactPeopleService.SetDelegate(target -> reports.add(target));
		AJInviteContactPeopleService.LaunchInviteView("K7Q2 来和我一起玩吧", "K7Q2");
		// The screen is built from the intent the launch call queued, so its lifecycle can be
		// driven by hand below.
		ActivityController<?> first = Robolectric.buildActivity(AJInvitateContactPeople.class, shadowOf(Phone.App()).getNextStartedActivity()).setup();
		// The screen's own first action is to open the SMS composer, which consumes the next
		// queued intent.
		assertEquals(Intent.ACTION_SENDTO, shadowOf(Phone.App()).getNextStartedActivity().getAction());
		sms.Send("13800000009", "K7Q2 来和我一起玩吧");
		Phone.Run(200);
		assertEquals(reports.toString(), 1, reports.size());
		// The report starts with the recipient's number line.
		assertTrue(reports.get(0), reports.get(0).startsWith("手机号码：13800000009\n"));
		// Pausing for the composer and coming back is what makes the screen finish.
		first.pause().resume(); // back from the composer, the screen closes
		assertTrue(first.get().isFinishing());
		first.destroy();

		reports.clear();
		// This message is stored before the second launch and has no key, so it must not be
		// mistaken for an invite.
		sms.Send("13800000000", "以前的短信");
		AJInviteContactPeopleService.LaunchInviteView("K7Q2 来和我一起玩吧", "K7Q2");
		Phone.Start(shadowOf(Phone.App()).getNextStartedActivity());
		Intent composer = shadowOf(Phone.App()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, composer.getAction());
		// The composer gets the invite text as its body.
		assertEquals("K7Q2 来和我一起玩吧", composer.getStringExtra("sms_body"));

		// the user sends it to two friends in turn, and one message of their own without the key
		sms.Send("13800000001", "K7Q2 来和我一起玩吧");
		Phone.Run(200);
		sms.Send("13800000002", "K7Q2 来和我一起玩吧");
		Phone.Run(200);
		sms.Send("13800000003", "晚上吃什么");
		Phone.Run(200);
		// Two reports for three sends: the message without the key is ignored, and the old message
		// from before the launch is not counted.
		assertEquals(reports.toString(), 2, reports.size());
		assertTrue(reports.get(0), reports.get(0).startsWith("手机号码：13800000001\n短信内容：K7Q2 来和我一起玩吧\n"));
		assertTrue(reports.get(1), reports.get(1).contains("手机号码：13800000002\n"));
		// Each report describes only its own message, not a list of earlier ones.
		assertTrue(reports.get(1), !reports.get(1).contains("13800000001"));

		// sent to two friends in quick succession, both new messages are read at once: each is reported once
		reports.clear();
		sms.Send("13800000004", "K7Q2 来和我一起玩吧");
		sms.Send("13800000005", "K7Q2 来和我一起玩吧");
		// Both messages are already in the sent box when the screen reads, so one read has to
		// yield two separate reports.
		Phone.Run(200);
		assertEquals(reports.toString(), 2, reports.size());
		// The reports follow the provider's newest-first order, so the later recipient is reported
		// first.
		assertTrue(reports.get(0), reports.get(0).startsWith("手机号码：13800000005\n") && !reports.get(0).contains("13800000004"));
		assertTrue(reports.get(1), reports.get(1).startsWith("手机号码：13800000004\n") && !reports.get(1).contains("13800000005"));
	}
}
