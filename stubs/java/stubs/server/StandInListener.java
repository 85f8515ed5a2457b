// Stand-in for the platform servers: a loopback TCP listener that serves each connection on its own
// daemon thread. The config, log, more-app, ad and login stand-ins build on it.
package stubs.server;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Vector;

public abstract class StandInListener implements Runnable {

	protected final StandInData m_data;
	private final ServerSocket m_server;
	private final List<Socket> m_sockets = new Vector<Socket>();
	private final String m_name;

	protected StandInListener(String name, StandInData data, int port) throws IOException {
		m_name = name;
		m_data = data;
		m_server = new ServerSocket();
		m_server.setReuseAddress(true);
		m_server.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		StandInServers.DAEMON.newThread(this).start();
	}

	/** Serves one connection until the peer closes it. */
	protected abstract void Serve(DataInputStream in, OutputStream out) throws IOException;

	@Override
	public void run() {
		while (!m_server.isClosed()) {
			try {
				final Socket socket = m_server.accept();
				m_sockets.add(socket);
				StandInServers.DAEMON.newThread(new Runnable() {
					public void run() {
						try {
							Serve(new DataInputStream(socket.getInputStream()), socket.getOutputStream());
						} catch (EOFException e) {
							// the app closed the connection
						} catch (IOException e) {
							// the app or Stop closed the connection
						} catch (RuntimeException e) {
							System.err.println(m_name + ": " + e);
						} finally {
							Close(socket);
						}
					}
				}).start();
			} catch (IOException e) {
				// closed by Stop
			}
		}
	}

	private void Close(Socket socket) {
		m_sockets.remove(socket);
		try {
			socket.close();
		} catch (IOException ignored) {
		}
	}

	public void Stop() {
		try {
			m_server.close();
		} catch (IOException ignored) {
		}
		for (Socket s : m_sockets.toArray(new Socket[0])) {
			Close(s);
		}
	}

	protected static void WriteShort(byte[] b, int off, int v) {
		b[off] = (byte) (v >> 8);
		b[off + 1] = (byte) v;
	}

	protected static void WriteInt(byte[] b, int off, int v) {
		b[off] = (byte) (v >> 24);
		b[off + 1] = (byte) (v >> 16);
		b[off + 2] = (byte) (v >> 8);
		b[off + 3] = (byte) v;
	}

	protected static int ReadInt(byte[] b, int off) {
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	protected static int ReadShort(byte[] b, int off) {
		return ((b[off] & 0xff) << 8) | (b[off + 1] & 0xff);
	}
}
