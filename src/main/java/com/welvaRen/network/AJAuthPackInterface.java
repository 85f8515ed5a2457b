/*
 * Keeps sign-in state in static fields that every caller shares, and builds and parses the
 * auth-server packets. AJLoginPackInterface reads the stored application ids and signature slot 0
 * when it starts its handshake. It also borrows Encrypt and TryDecrypt for its key exchange and
 * CRS bodies. Each request is built as BeginPacket, then the command's fields, then EndPacket,
 * which fills in the length. HandleMconnRes stores uin, TGT, redirect address or picture URL for
 * the getters. AuthWithTGT only carries a real ticket after a reply with ret 0; until then it
 * sends an empty block.
 */
package com.welvaRen.network;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds what sign-in gave (application ids, signatures) for the platform login, and packs the
 * auth-server packets of AJMconnService.
 *
 * Encrypt/Decrypt: AES/CBC/PKCS5Padding, key = MD5 of the key string's UTF-8 bytes, output = 16
 * random IV bytes followed by the cipher text.
 *
 * Auth-server packets (int16 total length first, big-endian): request [len][int16 cmd][body],
 * cmd 1 account (uin, MD5 of password, device GUID), 2 e-mail account (account, MD5 of password,
 * GUID), 3 saved info (uin, GUID), 4 picture code (code), 5 TGT (uin, TGT). Reply
 * [len][int16 cmd][int32 ret][body]: ret 0 gives uin and TGT, 1001 int32 host (low byte first
 * octet) and int16 port, 1002 the picture URL, 1003 the uin. Strings and byte blocks are int16
 * length + bytes.
 */
public class AJAuthPackInterface {
	/**
	 * Reply codes that HandleMconnRes passes back besides 0; each one selects which body fields
	 * are read.
	 */
	public static final int AUTH_RES_REDIRECT = 1001;
	public static final int AUTH_RES_VERIFYCODE = 1002;
	public static final int AUTH_RES_STR_ACCOUNT = 1003;
	// 解包失败
	public static final int AUTH_RES_BAD_PACKET = AJErrorNo.AJ_ERROR_PACK;

	/**
	 * Command numbers, written as the int16 after the length field of each request.
	 */
	private static final int AUTH_CMD_ACCOUNT = 1;
	private static final int AUTH_CMD_EMAIL = 2;
	private static final int AUTH_CMD_SAVED = 3;
	private static final int AUTH_CMD_VERIFYCODE = 4;
	private static final int AUTH_CMD_TGT = 5;

	/**
	 * Cloned on both set and get, so the caller's array and the stored one never share later
	 * changes.
	 */
	private static long[] s_appIDs = new long[0];
	/**
	 * Four signature slots; SetSigInfo stores the caller's array itself, without copying it.
	 */
	private static byte[][] s_sigInfo = new byte[4][];
	private static String s_deviceGUID = "";
	/**
	 * Set by the account and saved-info requests before any reply, zeroed for e-mail sign-in,
	 * overwritten by replies 0 and 1003, and read by AuthWithTGT.
	 */
	private static long s_uin = 0;
	private static byte[] s_TGT = null;
	private static String s_verifyCodeURL = "";
	private static long s_redirectHost = 0;
	private static int s_redirectPort = 0;
	/**
	 * One generator shared by every Encrypt call for IVs.
	 */
	private static final SecureRandom s_random = new SecureRandom();

	public static synchronized void SetApplicationIDs(long[] appIDs) {
		// A null input becomes an empty array, so LoginPlatform then writes an application count
		// of 0.
		s_appIDs = appIDs != null ? appIDs.clone() : new long[0];
	}

	static synchronized long[] GetApplicationIDs() {
		return s_appIDs.clone();
	}

	// idx 0 为登录组件给出的ST签名，平台登录时带上
	public static synchronized void SetSigInfo(int idx, byte[] sig) {
		// Indices outside 0..3 are dropped without notice.
		if (idx >= 0 && idx < s_sigInfo.length) {
			s_sigInfo[idx] = sig;
		}
	}

	static synchronized byte[] GetSigInfo(int idx) {
		if (idx >= 0 && idx < s_sigInfo.length && s_sigInfo[idx] != null) {
			return s_sigInfo[idx];
		}
		// Returns empty rather than null, so LoginPlatform can concatenate the signature and write
		// a length of 0.
		return new byte[0];
	}

	public static byte[] Md5HashBuffer(byte[] buffer) {
		try {
			// Every Java platform must provide MD5, so the catch below is not expected to run.
			return MessageDigest.getInstance("MD5").digest(buffer);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static byte[] Encrypt(byte[] data, String key) {
		try {
			// A fresh IV on each call makes equal inputs encrypt differently. The output is 16 +
			// (n/16 + 1) * 16 bytes: 20 bytes give 48, and empty data gives 32, which is exactly
			// TryDecrypt's minimum.
			byte[] iv = new byte[16];
			s_random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, MakeKey(key), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(data);
			byte[] result = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, result, 0, iv.length);
			System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
			return result;
		} catch (Exception e) {
			// Any cipher or key failure, including a null key, comes out unchecked.
			throw new IllegalStateException(e);
		}
	}

	// 解密失败时返回空数组
	public static byte[] Decrypt(byte[] data, String key) {
		// Callers cannot tell a failure from an empty plaintext here; TryDecrypt can.
		byte[] result = TryDecrypt(data, key);
		return result != null ? result : new byte[0];
	}

	// 解密失败时返回null
	static byte[] TryDecrypt(byte[] data, String key) {
		// At least 32 bytes (IV plus one block), and a whole number of 16-byte blocks; otherwise
		// no attempt is made.
		if (data == null || data.length < 32 || (data.length % 16) != 0) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// The first 16 bytes are the IV and the rest is cipher text; any exception, such as a
			// padding error, gives null.
			cipher.init(Cipher.DECRYPT_MODE, MakeKey(key), new IvParameterSpec(data, 0, 16));
			return cipher.doFinal(data, 16, data.length - 16);
		} catch (Exception e) {
			return null;
		}
	}

	private static SecretKeySpec MakeKey(String key) throws IOException {
		// MD5 always yields 16 bytes, so the key is AES-128 whatever the string's length. getBytes
		// with a charset name declares an IOException subtype, hence the throws clause.
		return new SecretKeySpec(Md5HashBuffer(key.getBytes("UTF-8")), "AES");
	}

	//////////////////// 授权服务器 ////////////////////

	public static synchronized void SetDeviceGUID(String guid) {
		// A null GUID is stored as an empty string, so the requests send an empty block instead of
		// failing.
		s_deviceGUID = guid != null ? guid : "";
	}

	public static synchronized byte[] AuthWithAccount(long uin, String password) {
		// The uin is remembered before the reply, so AuthWithTGT has it even if no reply comes.
		s_uin = uin;
		ByteArrayOutputStream packet = BeginPacket(AUTH_CMD_ACCOUNT);
		DataOutputStream out = new DataOutputStream(packet);
		try {
			out.writeLong(uin);
			// Only the MD5 of the password is sent, and a null password hashes as empty bytes.
			// With a 36-byte GUID the packet is 2 + 2 + 8 + 18 + 38 = 68 bytes.
			WriteBlock(out, Md5HashBuffer(password != null ? password.getBytes("UTF-8") : new byte[0]));
			WriteBlock(out, s_deviceGUID.getBytes("UTF-8"));
		} catch (IOException e) {
			// Null means no packet was built, but the s_uin change above remains.
			return null;
		}
		return EndPacket(packet);
	}

	public static synchronized byte[] AuthWithEmailAccount(String account, String password) {
		// An e-mail sign-in has no numeric uin yet, so the old one is cleared; reply 0 or 1003
		// supplies it.
		s_uin = 0;
		ByteArrayOutputStream packet = BeginPacket(AUTH_CMD_EMAIL);
		DataOutputStream out = new DataOutputStream(packet);
		try {
			WriteBlock(out, (account != null ? account : "").getBytes("UTF-8"));
			WriteBlock(out, Md5HashBuffer(password != null ? password.getBytes("UTF-8") : new byte[0]));
			WriteBlock(out, s_deviceGUID.getBytes("UTF-8"));
		} catch (IOException e) {
			return null;
		}
		return EndPacket(packet);
	}

	public static synchronized byte[] AuthWithSavedInfo(long uin) {
		s_uin = uin;
		ByteArrayOutputStream packet = BeginPacket(AUTH_CMD_SAVED);
		DataOutputStream out = new DataOutputStream(packet);
		try {
			out.writeLong(uin);
			WriteBlock(out, s_deviceGUID.getBytes("UTF-8"));
		} catch (IOException e) {
			return null;
		}
		return EndPacket(packet);
	}

	/**
	 * Leaves s_uin untouched; the picture comes from the URL that reply 1002 stored.
	 */
	public static synchronized byte[] AuthWithVerifyCode(String code) {
		ByteArrayOutputStream packet = BeginPacket(AUTH_CMD_VERIFYCODE);
		DataOutputStream out = new DataOutputStream(packet);
		try {
			WriteBlock(out, (code != null ? code : "").getBytes("UTF-8"));
		} catch (IOException e) {
			return null;
		}
		return EndPacket(packet);
	}

	public static synchronized byte[] AuthWithTGT() {
		ByteArrayOutputStream packet = BeginPacket(AUTH_CMD_TGT);
		DataOutputStream out = new DataOutputStream(packet);
		try {
			// Both values come from the last ret-0 reply; before one, the uin is whatever the last
			// request set and the TGT block has length 0.
			out.writeLong(s_uin);
			WriteBlock(out, s_TGT != null ? s_TGT : new byte[0]);
		} catch (IOException e) {
			return null;
		}
		return EndPacket(packet);
	}

	// 返回0成功，1001重定向，1002需要验证码，1003字符串帐号，其他为错误码
	public static synchronized int HandleMconnRes(byte[] buffer) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(buffer));
			// The first field counts the whole packet including itself and must equal the buffer
			// length. For example, a 1001 reply is 2 + 2 + 4 + 4 + 2 = 14 bytes. Truncated or
			// joined buffers are rejected.
			int len = in.readUnsignedShort();
			if (len != buffer.length) {
				return AUTH_RES_BAD_PACKET;
			}
			// The echoed command is read and ignored.
			in.readShort();
			int ret = in.readInt();
			// Other ret values read no body, change no state and are returned as error codes.
			switch (ret) {
			case 0:
				s_uin = in.readLong();
				s_TGT = ReadBlock(in);
				break;
			case AUTH_RES_REDIRECT:
				// The mask keeps the host unsigned: int -1 becomes 4294967295.
				s_redirectHost = in.readInt() & 0xFFFFFFFFL;
				s_redirectPort = in.readUnsignedShort();
				break;
			case AUTH_RES_VERIFYCODE:
				s_verifyCodeURL = new String(ReadBlock(in), "UTF-8");
				break;
			case AUTH_RES_STR_ACCOUNT:
				s_uin = in.readLong();
				break;
			}
			return ret;
		} catch (IOException e) {
			// A body that ends early (EOFException) also lands here. Fields already read stay
			// changed: in case 0, s_uin is set even if the TGT block is short.
			return AUTH_RES_BAD_PACKET;
		}
	}

	public static synchronized long GetUin() {
		return s_uin;
	}

	public static synchronized String GetVerifyCodeURL() {
		return s_verifyCodeURL;
	}

	public static synchronized long GetRedirectHost() {
		return s_redirectHost;
	}

	public static synchronized int GetRedirectPort() {
		return s_redirectPort;
	}

	// 先写两个字节的长度占位和命令号
	private static ByteArrayOutputStream BeginPacket(int cmd) {
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		// Two zero bytes hold the place of the length until EndPacket fills them in.
		packet.write(0);
		packet.write(0);
		// The command as a big-endian int16; write(int) keeps only the low 8 bits of each value.
		packet.write(cmd >>> 8);
		packet.write(cmd);
		return packet;
	}

	private static byte[] EndPacket(ByteArrayOutputStream packet) {
		byte[] result = packet.toByteArray();
		// The length includes its own two bytes and is stored as 16 bits, matching
		// readUnsignedShort on the reply side.
		result[0] = (byte) (result.length >>> 8);
		result[1] = (byte) result.length;
		return result;
	}

	private static void WriteBlock(DataOutputStream out, byte[] data) throws IOException {
		out.writeShort(data.length);
		out.write(data);
	}

	private static byte[] ReadBlock(DataInputStream in) throws IOException {
		// The length is read unsigned (0..65535); readFully throws EOFException if the data runs
		// out, which HandleMconnRes maps to a bad packet.
		byte[] data = new byte[in.readUnsignedShort()];
		in.readFully(data);
		return data;
	}
}
