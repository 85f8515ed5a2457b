/*
 * Runs AJGameDownTask against a raw socket server to cover two servers unlike StandInServers: one
 * that ignores Range and always sends the whole 64 KiB body, and one that sends a quarter and then
 * stalls. The first test seeds a paused record and a third of the file, and expects the task to
 * end finished with the file equal to the body. The second expects the task to end on its own and
 * the game not to be marked downloaded.
 */
package com.welvaRen.downManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import com.tencent.shell.run.Phone;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Downloads from plain servers the stand-in is not: one without Range support, one that stalls mid-file. */
@RunWith(RobolectricTestRunner.class)
public class AJGameDownTaskPlainServerTest {
	private static final int SIZE = 64 * 1024;
	/**
	 * Accepted sockets, kept referenced so stalled connections stay open until the test ends.
	 */
	private final List<Socket> m_open = new ArrayList<Socket>();

	@Test
	public void resumeFromAServerWithoutRangeWritesTheFileOnce() throws Exception {
		byte[] body = Body();
		String url = "http://127.0.0.1:" + Serve(body, false) + "/game3001.apk";
		AJGameFileManager files = Files();
		// paused earlier at a third: its record and the part on the card
		files.saveDownLoadData(3001, "game3001.apk", "试玩一", SIZE, SIZE / 3, 0, url, "com.standin.game3001", "1.0.0");
		File apk = new File(AJGameDownManager.localPath, "game3001.apk");
		Files.write(apk.toPath(), Arrays.copyOf(body, SIZE / 3));

		AJGameDownTask task = new AJGameDownTask(Phone.App(), 3001, files, url, "game3001.apk", "试玩一", "com.standin.game3001", "1.0.0");
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "0");
		assertTrue(Phone.Until(() -> task.getStatus() == AsyncTask.Status.FINISHED, 20000));
		assertEquals(2, files.getGameState(3001));
		// Appending the full 200 reply to the part would give 21845 + 65536 bytes; equality shows
		// the body was written once.
		assertArrayEquals(body, Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void transferThatStallsEndsAfterTheReadTimeout() throws Exception {
		String url = "http://127.0.0.1:" + Serve(Body(), true) + "/game3002.apk";
		AJGameFileManager files = Files();
		AJGameDownTask task = new AJGameDownTask(Phone.App(), 3002, files, url, "game3002.apk", "试玩二", "com.standin.game3002", "1.0.0");
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "0");
		// The wait is long enough for the stalled read to end on the task's own timeout.
		assertTrue(Phone.Until(() -> task.getStatus() == AsyncTask.Status.FINISHED, 45000));
		// A download that ended early is not marked as downloaded.
		assertFalse(AJGameFileManager.getAppDownState(3002));
	}

	/**
	 * Opens the database and creates the download table before returning, so callers can save
	 * records at once.
	 */
	private static AJGameFileManager Files() {
		AJGameFileManager files = new AJGameFileManager(Phone.App());
		files.openDB();
		files.CreateDownLoadTable();
		return files;
	}

	/**
	 * Fixed pattern; the i / 251 term breaks the 256-byte period of i * 31, so a misplaced chunk
	 * changes the comparison.
	 */
	private static byte[] Body() {
		byte[] body = new byte[SIZE];
		for (int i = 0; i < SIZE; i++) {
			body[i] = (byte) (i * 31 + i / 251);
		}
		return body;
	}

	/** A plain HTTP server on a free loopback port. It answers every GET with 200 and the whole body, Range or not; when stalling it sends a quarter of the body and then nothing, with the connection left open. */
	private int Serve(byte[] body, boolean stall) throws Exception {
		// Port 0 picks a free port, with a backlog of 5, bound to loopback only.
		ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					m_open.add(s);
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
					// Reads and discards request lines up to the blank line; a Range header is
					// never looked at.
					for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
					}
					OutputStream out = s.getOutputStream();
					out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
					// The stalling server sends 16384 of 65536 bytes and leaves the socket open,
					// so the client blocks on its read.
					out.write(body, 0, stall ? body.length / 4 : body.length);
					out.flush();
					if (!stall) {
						s.close();
					}
				}
			} catch (IOException e) {
				// the test is over
			}
		});
		// Daemon, so the endless accept loop doesn't keep the JVM alive after the tests.
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}
}
