// Stand-in for the platform servers: the login (tconnd) server. It speaks the TPDU format that
// com.welvaRen.network.AJLoginPackInterface describes, from the server side:
//   client SYN (uin, app ids, st signature) -> server SYN (iRet 0, nonce), or iRet 1 for an unknown uin;
//   client IDENT (uin, MD5(signature + nonce)) -> server CHGSKEY (session key encrypted with the
//   hex proof) and server IDENT; a wrong proof gets STOP with reason 8 (sign in again);
//   client NONE (iCmd 100, uSubCmd, requestID, encrypted CRS body) -> server NONE with uSubCmd + 1,
//   the same requestID and the encrypted reply from StandInCrsHandler.
package stubs.server;

import com.welvaRen.network.AJAuthPackInterface;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

public class StandInLoginServer extends StandInListener {

	static final int TPDU_HEAD_LEN = 12;
	static final int CMD_NONE = 0;
	static final int CMD_CHGSKEY = 1;
	static final int CMD_IDENT = 4;
	static final int CMD_STOP = 7;
	static final int CMD_SYN = 8;
	static final int REASON_AUTH_FAIL = 8;

	private final StandInCrsHandler m_handler;
	private final SecureRandom m_random = new SecureRandom();

	public StandInLoginServer(StandInData data, StandInCrsHandler handler, int port) throws IOException {
		super("login", data, port);
		m_handler = handler;
	}

	@Override
	protected void Serve(DataInputStream in, OutputStream out) throws IOException {
		StandInCrsHandler.Session session = new StandInCrsHandler.Session();
		long uin = 0;
		byte[] sig = new byte[0];
		byte[] nonce = null;
		String sessionKey = null;
		while (true) {
			byte[] base = new byte[TPDU_HEAD_LEN];
			in.readFully(base);
			int cmd = base[2];
			int headLen = ReadInt(base, 4);
			int bodyLen = ReadInt(base, 8);
			if (headLen < TPDU_HEAD_LEN || bodyLen < 0) {
				return;
			}
			byte[] ext = new byte[headLen - TPDU_HEAD_LEN];
			in.readFully(ext);
			byte[] body = new byte[bodyLen];
			in.readFully(body);
			Reader r = new Reader(body);
			switch (cmd) {
			case CMD_SYN: {
				uin = r.Long();
				int n = r.Short();
				for (int i = 0; i < n; i++) {
					r.Long();
				}
				sig = r.Block();
				nonce = new byte[16];
				m_random.nextBytes(nonce);
				boolean known = m_data.users.containsKey(uin) && sig.length > 0;
				Writer w = new Writer();
				w.Int(known ? 0 : 1);
				w.Block(nonce);
				Send(out, CMD_SYN, null, w.Bytes());
				break;
			}
			case CMD_IDENT: {
				r.Long();
				byte[] proof = r.Block();
				byte[] seed = new byte[sig.length + (nonce == null ? 0 : nonce.length)];
				System.arraycopy(sig, 0, seed, 0, sig.length);
				if (nonce != null) System.arraycopy(nonce, 0, seed, sig.length, nonce.length);
				if (nonce == null || !Arrays.equals(proof, AJAuthPackInterface.Md5HashBuffer(seed))) {
					Writer w = new Writer();
					w.Int(REASON_AUTH_FAIL);
					Send(out, CMD_STOP, null, w.Bytes());
					return;
				}
				StringBuilder hex = new StringBuilder();
				for (byte b : proof) hex.append(String.format("%02x", b & 0xff));
				sessionKey = Long.toHexString(m_random.nextLong());
				session.uin = uin;
				Writer w = new Writer();
				w.Block(AJAuthPackInterface.Encrypt(sessionKey.getBytes("UTF-8"), hex.toString()));
				Send(out, CMD_CHGSKEY, null, w.Bytes());
				Send(out, CMD_IDENT, null, new byte[0]);
				break;
			}
			case CMD_NONE: {
				if (sessionKey == null || ext.length < 12) {
					return;
				}
				int iCmd = ReadInt(ext, 0);
				int subCmd = ReadInt(ext, 4);
				int requestID = ReadInt(ext, 8);
				byte[] crs = AJAuthPackInterface.Decrypt(body, sessionKey);
				byte[] reply;
				try {
					reply = iCmd == 100 ? m_handler.Handle(session, subCmd, crs) : null;
				} catch (Exception e) {
					System.err.println("login: sub-command " + subCmd + ": " + e);
					reply = null;
				}
				if (reply == null) {
					// unknown command: no reply, the app's request times out
					break;
				}
				byte[] head = new byte[12];
				WriteInt(head, 0, iCmd);
				WriteInt(head, 4, subCmd + 1);
				WriteInt(head, 8, requestID);
				Send(out, CMD_NONE, head, AJAuthPackInterface.Encrypt(reply, sessionKey));
				break;
			}
			default:
				return;
			}
		}
	}

	private static void Send(OutputStream out, int cmd, byte[] ext, byte[] body) throws IOException {
		int headLen = TPDU_HEAD_LEN + (ext == null ? 0 : ext.length);
		byte[] packet = new byte[headLen + body.length];
		packet[0] = 0x55;
		packet[1] = 1;
		packet[2] = (byte) cmd;
		WriteInt(packet, 4, headLen);
		WriteInt(packet, 8, body.length);
		if (ext != null) System.arraycopy(ext, 0, packet, TPDU_HEAD_LEN, ext.length);
		System.arraycopy(body, 0, packet, headLen, body.length);
		synchronized (out) {
			out.write(packet);
			out.flush();
		}
	}

	private static class Reader {
		private final byte[] b;
		private int p;

		Reader(byte[] bytes) {
			b = bytes;
		}

		long Long() {
			long v = ((long) ReadInt(b, p) << 32) | (ReadInt(b, p + 4) & 0xffffffffL);
			p += 8;
			return v;
		}

		int Short() {
			int v = ReadShort(b, p);
			p += 2;
			return v;
		}

		byte[] Block() {
			int len = Short();
			byte[] v = Arrays.copyOfRange(b, p, p + len);
			p += len;
			return v;
		}
	}

	private static class Writer {
		private final java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();

		void Int(int v) {
			byte[] b = new byte[4];
			WriteInt(b, 0, v);
			out.write(b, 0, 4);
		}

		void Block(byte[] data) {
			byte[] len = new byte[2];
			WriteShort(len, 0, data.length);
			out.write(len, 0, 2);
			out.write(data, 0, data.length);
		}

		byte[] Bytes() {
			return out.toByteArray();
		}
	}
}
