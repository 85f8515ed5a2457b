/*
 * Builds and parses the platform-login packets and keeps one session's state in static fields. The
 * calls must come in order. LoginPlatform resets the state and takes the signature and ids from
 * AJAuthPackInterface. HandleTpduCmdSyn derives the proof, whose hex form is the key
 * HandleTpduCmdChgSkey needs. The session key that sets lets SendCrsMsg and HandleTpduCmdNone
 * work; HandleTpduCmdStop and a new LoginPlatform clear it. Every receive handler first validates
 * the header through GetBody.
 */
package com.welvaRen.network;

/**
 * TPDU packets of the platform login (tconnd) connection. All numbers big-endian.
 *
 * Every packet starts with a 12-byte base header:
 *   byte 0 = 0x55, byte 1 = 1 (version), byte 2 = cmd, byte 3 = 0,
 *   int32 at 4 = head length (base header plus extended head), int32 at 8 = body length.
 * Packet length = head length + body length. cmd: 0 NONE (data), 1 CHGSKEY, 4 IDENT, 7 STOP,
 * 8 SYN. Blocks below are int16 length + bytes.
 *
 * Handshake (head length 12, no extended head):
 *   client SYN:    int64 uin, int16 n, n x int64 application id, block st signature
 *                  (AJAuthPackInterface.SetApplicationIDs / SetSigInfo(0, ...)).
 *   server SYN:    int32 iRet (0 = go on), block nonce.
 *   client IDENT:  int64 uin, block proof = MD5(signature bytes + nonce bytes).
 *   server CHGSKEY: block AJAuthPackInterface.Encrypt(session key as UTF-8, hex(proof) in lower
 *                  case). The session key is any string.
 *   server IDENT:  optional, any body; ends the handshake.
 *   server STOP:   int32 reason (8 = signature expired, sign in again).
 * CRS data (cmd NONE): extended head of 12 bytes, int32 iCmd (100), int32 uSubCmd, int32
 * requestID, so head length 24; body = AJAuthPackInterface.Encrypt(CRS body, session key). A reply
 * carries the request's id and uSubCmd + 1.
 */
public class AJLoginPackInterface {
	/**
	 * A CRS data packet has two 12-byte heads, so its encrypted body starts at offset 24.
	 */
	public static final int TPDU_HEAD_LEN = 12;
	public static final int CRS_HEAD_LEN = 12;
	public static final byte TPDU_MAGIC = 0x55;
	public static final byte TPDU_VERSION = 1;
	public static final int TPDU_CMD_NONE = 0;
	public static final int TPDU_CMD_CHGSKEY = 1;
	public static final int TPDU_CMD_IDENT = 4;
	public static final int TPDU_CMD_STOP = 7;
	public static final int TPDU_CMD_SYN = 8;
	// 包格式错误
	public static final int TPDU_ERROR_PACKET = -1;
	// 会话密钥错误
	public static final int TPDU_ERROR_KEY = -2;

	/**
	 * Per-session state, reset by LoginPlatform and filled in step by step by the handlers.
	 */
	private static long s_uin = 0;
	private static byte[] s_sig = new byte[0];
	/**
	 * The 32-character lowercase hex of the proof; set by the server SYN and used only to decrypt
	 * CHGSKEY.
	 */
	private static String s_proofKey = null;
	private static String s_sessionKey = null;

	/**
	 * Being a non-static inner class, a Result needs an outer instance to construct. The default
	 * code is the packet error.
	 */
	public class Result {
		public int m_retCode = TPDU_ERROR_PACKET;
		public byte[] m_retBuffer = null;
		public int m_requestID = 0;
	}

	// 客户端SYN，开始新的会话
	public static synchronized byte[] LoginPlatform(long uin) {
		s_uin = uin;
		// Captured at SYN time, so a later SetSigInfo does not change this session's proof.
		s_sig = AJAuthPackInterface.GetSigInfo(0);
		// Clearing both keys makes SendCrsMsg return null until the new handshake completes.
		s_proofKey = null;
		s_sessionKey = null;
		long[] appIDs = AJAuthPackInterface.GetApplicationIDs();
		AJBufferStream body = new AJBufferStream();
		body.WriteBytes(AJBufferStream.long2Byte(uin), 0);
		// The count is written as an int16. With one id and no signature the body is 8 + 2 + 8 + 2
		// = 20 bytes and the packet 32.
		WriteShort(body, appIDs.length);
		for (long appID : appIDs) {
			body.WriteBytes(AJBufferStream.long2Byte(appID), 0);
		}
		WriteBlock(body, s_sig);
		return MakePacket(TPDU_CMD_SYN, null, ToBytes(body));
	}

	// 解析服务器SYN，m_retBuffer为客户端IDENT包
	public static synchronized void HandleTpduCmdSyn(byte[] packet, Result result) {
		AJBufferStream body = GetBody(packet, TPDU_CMD_SYN);
		// At least the int32 iRet must be present before anything is read.
		if (body == null || body.AvailableBytes() < 4) {
			result.m_retCode = TPDU_ERROR_PACKET;
			return;
		}
		int ret = body.ReadInt();
		byte[] nonce = ReadBlock(body);
		// A nonzero iRet is passed up unchanged; a missing or short nonce block counts as a packet
		// error.
		if (ret != 0 || nonce == null) {
			result.m_retCode = ret != 0 ? ret : TPDU_ERROR_PACKET;
			return;
		}
		// The proof is MD5 of the signature bytes followed by the nonce bytes, 16 bytes in all.
		byte[] seed = new byte[s_sig.length + nonce.length];
		System.arraycopy(s_sig, 0, seed, 0, s_sig.length);
		System.arraycopy(nonce, 0, seed, s_sig.length, nonce.length);
		byte[] proof = AJAuthPackInterface.Md5HashBuffer(seed);
		s_proofKey = ToHex(proof);

		AJBufferStream ident = new AJBufferStream();
		ident.WriteBytes(AJBufferStream.long2Byte(s_uin), 0);
		WriteBlock(ident, proof);
		result.m_retBuffer = MakePacket(TPDU_CMD_IDENT, null, ToBytes(ident));
		result.m_retCode = 0;
	}

	// 取出新的会话密钥，成功返回0
	public static synchronized int HandleTpduCmdChgSkey(byte[] packet) {
		AJBufferStream body = GetBody(packet, TPDU_CMD_CHGSKEY);
		// Fails as a packet error if the header is bad, the block is short, or no SYN has set the
		// proof key.
		byte[] encrypted = body != null ? ReadBlock(body) : null;
		if (encrypted == null || s_proofKey == null) {
			return TPDU_ERROR_PACKET;
		}
		byte[] key = AJAuthPackInterface.TryDecrypt(encrypted, s_proofKey);
		// On a decrypt failure or an empty key, the session key is left as it was.
		if (key == null || key.length == 0) {
			return TPDU_ERROR_KEY;
		}
		// The decrypted bytes, read as UTF-8, become the string that Encrypt and TryDecrypt hash
		// into the AES key.
		s_sessionKey = new String(key, java.nio.charset.StandardCharsets.UTF_8);
		return 0;
	}

	public static synchronized int HandleTpduCmdIdent(byte[] packet) {
		// Only the header is validated; the body is ignored.
		return GetBody(packet, TPDU_CMD_IDENT) != null ? 0 : TPDU_ERROR_PACKET;
	}

	// 返回停止原因
	public static synchronized int HandleTpduCmdStop(byte[] packet) {
		AJBufferStream body = GetBody(packet, TPDU_CMD_STOP);
		if (body == null || body.AvailableBytes() < 4) {
			return TPDU_ERROR_PACKET;
		}
		// The key is dropped only after the header and length checks pass.
		s_sessionKey = null;
		return body.ReadInt();
	}

	// 解出CRS回包的请求号和包体
	public static synchronized void HandleTpduCmdNone(byte[] packet, Result result) {
		AJBufferStream body = GetBody(packet, TPDU_CMD_NONE);
		// After GetBody the cursor equals the head length, so this requires at least 24 bytes of
		// head, that is, a CRS extended head.
		if (body == null || body.m_position < TPDU_HEAD_LEN + CRS_HEAD_LEN) {
			result.m_retCode = TPDU_ERROR_PACKET;
			return;
		}
		int bodyStart = body.m_position;
		// requestID sits at 12 + 8, after iCmd and uSubCmd, neither of which is checked.
		body.SetPosition(TPDU_HEAD_LEN + 8);
		int requestID = body.ReadInt();
		// Jumps back to the head length, so extended-head bytes beyond 24 are skipped.
		body.SetPosition(bodyStart);
		byte[] encrypted = new byte[body.AvailableBytes()];
		body.ReadBytes(encrypted, 0, encrypted.length);
		// A missing key and a failed decrypt both give a key error, and m_requestID is left
		// unchanged.
		byte[] data = s_sessionKey != null ? AJAuthPackInterface.TryDecrypt(encrypted, s_sessionKey) : null;
		if (data == null) {
			result.m_retCode = TPDU_ERROR_KEY;
			return;
		}
		result.m_requestID = requestID;
		result.m_retBuffer = data;
		result.m_retCode = 0;
	}

	// 把CRS包体打成TPDU数据包；还没有会话密钥时返回null
	public static synchronized byte[] SendCrsMsg(int iCmd, int uSubCmd, byte[] body, int requestID) {
		if (s_sessionKey == null) {
			return null;
		}
		byte[] crsHead = new byte[CRS_HEAD_LEN];
		AJBufferStream.int2Byte(iCmd, crsHead, 0);
		AJBufferStream.int2Byte(uSubCmd, crsHead, 4);
		AJBufferStream.int2Byte(requestID, crsHead, 8);
		// A null body is encrypted as empty data, giving 32 bytes and a 12 + 12 + 32 = 56-byte
		// packet.
		byte[] encrypted = AJAuthPackInterface.Encrypt(body != null ? body : new byte[0], s_sessionKey);
		return MakePacket(TPDU_CMD_NONE, crsHead, encrypted);
	}

	private static byte[] MakePacket(int cmd, byte[] extHead, byte[] body) {
		int headLen = TPDU_HEAD_LEN + (extHead != null ? extHead.length : 0);
		// Byte 3 stays 0 from the new array.
		byte[] packet = new byte[headLen + body.length];
		packet[0] = TPDU_MAGIC;
		packet[1] = TPDU_VERSION;
		packet[2] = (byte) cmd;
		AJBufferStream.int2Byte(headLen, packet, 4);
		AJBufferStream.int2Byte(body.length, packet, 8);
		if (extHead != null) {
			System.arraycopy(extHead, 0, packet, TPDU_HEAD_LEN, extHead.length);
		}
		System.arraycopy(body, 0, packet, headLen, body.length);
		return packet;
	}

	// 检查包头，返回游标停在包体开始处的流；格式不对返回null
	private static AJBufferStream GetBody(byte[] packet, int cmd) {
		// The signed cmd byte is compared with an int; that works for commands 0..127.
		if (packet == null || packet.length < TPDU_HEAD_LEN || packet[2] != cmd) {
			return null;
		}
		AJBufferStream stream = new AJBufferStream();
		// The packet is copied into a stream so that the header reads are bounds-checked.
		stream.WriteBytes(packet, 0);
		stream.SetPosition(4);
		int headLen = stream.ReadInt();
		int bodyLen = stream.ReadInt();
		// The sum is done in long so that two large ints cannot wrap around to match. A
		// non-negative body length also keeps the head length within the packet.
		if (headLen < TPDU_HEAD_LEN || bodyLen < 0 || (long) headLen + bodyLen != packet.length) {
			return null;
		}
		stream.SetPosition(headLen);
		return stream;
	}

	private static void WriteShort(AJBufferStream stream, int value) {
		byte[] bytes = new byte[2];
		// Keeps the low 16 bits; the reader masks them back to 0..65535.
		AJBufferStream.short2Byte((short) value, bytes, 0);
		stream.WriteBytes(bytes, 0);
	}

	private static void WriteBlock(AJBufferStream stream, byte[] data) {
		WriteShort(stream, data.length);
		stream.WriteBytes(data, 0);
	}

	private static byte[] ReadBlock(AJBufferStream stream) {
		if (stream.AvailableBytes() < 2) {
			return null;
		}
		// The mask turns the signed short into an unsigned length.
		int len = stream.ReadShort() & 0xFFFF;
		if (stream.AvailableBytes() < len) {
			return null;
		}
		byte[] data = new byte[len];
		stream.ReadBytes(data, 0, len);
		return data;
	}

	private static byte[] ToBytes(AJBufferStream stream) {
		// Copies the whole content whatever the cursor, and leaves the cursor at the end.
		byte[] bytes = new byte[stream.m_length];
		stream.SetPosition(0);
		stream.ReadBytes(bytes, 0, bytes.length);
		return bytes;
	}

	private static String ToHex(byte[] data) {
		StringBuilder builder = new StringBuilder();
		for (byte b : data) {
			// Two lowercase digits per byte, so 16 bytes give 32 characters; the case matters
			// because the string is hashed as a key.
			builder.append(String.format("%02x", b & 0xFF));
		}
		return builder.toString();
	}
}
