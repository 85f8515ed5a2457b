package com.welvaRen.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tencent.shell.run.Phone;
import com.welvaRen.db.AJLogSqlite;
import com.welvaRen.network.protocol.TLogInfo;
import java.nio.ByteBuffer;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class AJLogServiceTest {

	@Test
	public void finishedLogsReachTheLogServerAndLeaveTheTable() throws Exception {
		CallerSignIn.Start();
		// the first tick finds nothing to send: no connection is left open
		Phone.Run(1000);
		// Any live thread with an AJSocketService frame on its stack counts as an open connection.
		assertFalse(Thread.getAllStackTraces().values().stream().anyMatch(st -> Arrays.stream(st)
				.anyMatch(f -> f.getClassName().equals("com.welvaRen.network.AJSocketService"))));

		// logLevel is 10 in aj_dynamic_config: level 10 is not kept
		assertTrue(AJLogService.StartLog(10, 1001, 7) <= 0);

		CallerSignIn.As10001();

		long id = AJLogService.StartLog(1, 1001, 7);
		assertTrue(id > 0);
		AJLogService.AddInt(42, id);
		AJLogService.AddString("boss", id);
		AJLogService.EndLog(id);
		assertTrue(Stored(id));

		// the next 30 s report tick sends it (or the one after, if a report was still waiting); the ack deletes it
		assertTrue(Phone.Until(() -> Received(id) != null && !Stored(id), 70000));
		byte[] log = Received(id);
		ByteBuffer b = ByteBuffer.wrap(log);
		// Bytes 7 and 11 must hold the second and third StartLog arguments, read as big-endian
		// ints.
		assertTrue(b.getInt(7) == 1001 && b.getInt(11) == 7);
		// Everything from byte 15 on must equal the expected bytes for the two added values, the
		// int first and then the string.
		assertArrayEquals(new byte[] { 3, 0, 0, 0, 42, 9, 0, 4, 'b', 'o', 's', 's', (byte) 0xFF },
				Arrays.copyOfRange(log, 15, log.length));
		// the sign-in record (AJBasicInfo, type 1) went up in the same report
		assertNotNull(StandInServers.Logs().stream().filter(l -> ByteBuffer.wrap(l).getInt(11) == 1).findFirst().orElse(null));
		// The whole table is empty, so the sign-in record was deleted after its ack as well.
		assertTrue(AJLogSqlite.GetInstance().GetLog().isEmpty());
	}

	private static boolean Stored(long id) {
		for (TLogInfo info : AJLogSqlite.GetInstance().GetLog()) {
			// Matches on the id returned by StartLog; true as soon as one stored row has it.
			if (info.GetLogId() == id) {
				return true;
			}
		}
		return false;
	}

	private static byte[] Received(long id) {
		for (byte[] log : StandInServers.Logs()) {
			// Offset 3 holds the log id as a big-endian int; the first record that matches is
			// returned, or null if none does.
			if (ByteBuffer.wrap(log).getInt(3) == id) {
				return log;
			}
		}
		return null;
	}
}
