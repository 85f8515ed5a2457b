// Stand-in for the outside sign-in SDK (oicq.wlogin_sdk), which can't be had: only what AJWLogin uses.
package oicq.wlogin_sdk.request;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import oicq.wlogin_sdk.tools.util;

/**
 * Signs in the accounts of stubs/data/accounts.txt. Every request answers through the matching
 * On* method, posted to the main looper ANSWER_MS after the call returns; CancelRequest drops
 * answers not yet delivered. Signatures are derived from the uin, so a _userPasswdSig it issued is recognised
 * later. Like the real SDK it remembers each signed-in account in the app's storage
 * (IsNeedLoginWithPasswd) until ClearUserLoginData.
 */
public class WtloginHelper {

	private static final String TAG = "WtloginHelper";
	private static final String ACCOUNTS_FILE = "stubs/data/accounts.txt";
	private static final String PREFS = "wlogin_stand_in";
	// Like the real SDK, which answers over the network, no answer comes within the caller's own turn
	// of the main looper: the screen the caller opens for the wait is up first.
	private static final long ANSWER_MS = 200;
	// The code AJWLogin shows as "wrong account or password".
	private static final int E_PASSWORD = 1;

	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private int m_clientVersion;
	private byte[] m_imei;
	private int m_timeOut;
	// The password sign-in that waits for its picture code.
	private Request m_pictureRequest;

	private static class Account {
		String name;
		String password;
		long uin;
		String pictureCode;
	}

	private static class Request {
		String account;
		String password;
		long[] subAppIds;
	}

	public WtloginHelper() {
	}

	public void SetAppClientVersion(int version) {
		m_clientVersion = version;
	}

	public void SetIMEI(byte[] imei) {
		m_imei = imei;
	}

	public void SetTimeOut(int timeOut) {
		m_timeOut = timeOut;
	}

	/**
	 * False once the account signed in here and its login data was not cleared since.
	 */
	public boolean IsNeedLoginWithPasswd(String userAccount, long appId) {
		return !Prefs().contains(userAccount);
	}

	public void GetStWithPasswd(final String userAccount, final long appId, final String userPasswd,
			final WUserSigInfo userSigInfo, int seq) {
		Answer(new Runnable() {
			public void run() {
				OnGetStWithPasswd(userAccount, appId, userPasswd, userSigInfo,
						SignInWithPasswd(userAccount, userPasswd, null, userSigInfo, null));
			}
		});
	}

	public void GetStWithPasswd(final String userAccount, final long appId, final long[] subAppIds,
			final String userPasswd, final WUserSigInfo userSigInfo, final byte[][] st, int seq) {
		Answer(new Runnable() {
			public void run() {
				OnGetStWithPasswd(userAccount, appId, subAppIds, userPasswd, userSigInfo, st,
						SignInWithPasswd(userAccount, userPasswd, subAppIds, userSigInfo, st));
			}
		});
	}

	public void GetStWithoutPasswd(final String userAccount, final long srcAppId, final long dstAppId,
			final WUserSigInfo userSigInfo, int seq) {
		Answer(new Runnable() {
			public void run() {
				OnGetStWithoutPasswd(userAccount, srcAppId, dstAppId, userSigInfo,
						SignInWithoutPasswd(userAccount, null, userSigInfo, null));
			}
		});
	}

	public void GetStWithoutPasswd(final String userAccount, final long srcAppId, final long dstAppId,
			final long[] dstSubAppIds, final WUserSigInfo userSigInfo, final byte[][] st, int seq) {
		Answer(new Runnable() {
			public void run() {
				OnGetStWithoutPasswd(userAccount, srcAppId, dstAppId, dstSubAppIds, userSigInfo, st,
						SignInWithoutPasswd(userAccount, dstSubAppIds, userSigInfo, st));
			}
		});
	}

	public void CheckPictureAndGetSt(final String userAccount, final byte[] userInput,
			final WUserSigInfo userSigInfo, int seq) {
		Answer(new Runnable() {
			public void run() {
				OnCheckPictureAndGetSt(userAccount, userInput, userSigInfo,
						CheckPicture(userAccount, userInput, userSigInfo, null));
			}
		});
	}

	public void CheckPictureAndGetSt(final String userAccount, final byte[] userInput,
			final WUserSigInfo userSigInfo, final byte[][] st, int seq) {
		Answer(new Runnable() {
			public void run() {
				OnCheckPictureAndGetSt(userAccount, userInput, userSigInfo, st,
						CheckPicture(userAccount, userInput, userSigInfo, st));
			}
		});
	}

	public void RefreshPictureData(final String userAccount, int seq) {
		Answer(new Runnable() {
			public void run() {
				byte[] picture = GetPictureData(userAccount);
				OnRefreshPictureData(userAccount, picture, picture != null ? 0 : E_PASSWORD);
			}
		});
	}

	/**
	 * The picture with the account's code as a PNG, or null when the account needs none.
	 */
	public byte[] GetPictureData(String userAccount) {
		Account account = FindAccount(userAccount);
		if (account == null || account.pictureCode == null) {
			return null;
		}
		return Png(account.pictureCode);
	}

	public void GetBasicUserInfo(String userAccount, WloginSimpleInfo info) {
		Account account = FindAccount(userAccount);
		if (account != null) {
			info._uin = account.uin;
		}
	}

	public void ClearUserLoginData(String userAccount) {
		Prefs().edit().remove(userAccount).commit();
	}

	/**
	 * Answers not yet delivered are dropped, and a sign-in waiting for its picture code is
	 * forgotten.
	 */
	public void CancelRequest() {
		m_handler.removeCallbacksAndMessages(null);
		m_pictureRequest = null;
	}

	private void Answer(Runnable answer) {
		m_handler.postDelayed(answer, ANSWER_MS);
	}

	// Callbacks; the app's subclass overrides the ones it needs.

	public void OnGetStWithPasswd(String userAccount, long dwAppid, long[] dwSubAppid, String userPasswd,
			WUserSigInfo userSigInfo, byte[][] st, int ret) {
	}

	public void OnGetStWithPasswd(String userAccount, long dwAppid, String userPasswd,
			WUserSigInfo userSigInfo, int ret) {
	}

	public void OnGetStWithoutPasswd(String userAccount, long dwSrcAppid, long dwDstAppid, long[] dwDstSubAppid,
			WUserSigInfo userSigInfo, byte[][] st, int ret) {
	}

	public void OnGetStWithoutPasswd(String userAccount, long dwSrcAppid, long dwDstAppid,
			WUserSigInfo userSigInfo, int ret) {
	}

	public void OnCheckPictureAndGetSt(String userAccount, byte[] userInput,
			WUserSigInfo userSigInfo, byte[][] st, int ret) {
	}

	public void OnCheckPictureAndGetSt(String userAccount, byte[] userInput,
			WUserSigInfo userSigInfo, int ret) {
	}

	public void OnRefreshPictureData(String userAccount, byte[] pictureData, int errorCode) {
	}

	public void OnException(Exception e) {
	}

	/**
	 * An empty password with a _userPasswdSig issued for the account signs in as the saved login;
	 * an account with a picture code gets S_GET_IMAGE first.
	 */
	private int SignInWithPasswd(String userAccount, String userPasswd, long[] subAppIds,
			WUserSigInfo userSigInfo, byte[][] st) {
		Account account = FindAccount(userAccount);
		if (account == null) {
			return E_PASSWORD;
		}
		if ("".equals(userPasswd) && userSigInfo._userPasswdSig != null) {
			return SignInWithoutPasswd(userAccount, subAppIds, userSigInfo, st);
		}
		if (account.pictureCode != null) {
			m_pictureRequest = new Request();
			m_pictureRequest.account = userAccount;
			m_pictureRequest.password = userPasswd;
			m_pictureRequest.subAppIds = subAppIds;
			return util.S_GET_IMAGE;
		}
		if (!account.password.equals(userPasswd)) {
			return E_PASSWORD;
		}
		return Success(account, subAppIds, userSigInfo, st);
	}

	/**
	 * Signs in with the login data kept for the account, or with the _userPasswdSig given when it
	 * is the one issued for the account.
	 */
	private int SignInWithoutPasswd(String userAccount, long[] subAppIds, WUserSigInfo userSigInfo, byte[][] st) {
		Account account = FindAccount(userAccount);
		if (account == null) {
			return E_PASSWORD;
		}
		boolean kept = Prefs().contains(userAccount);
		boolean issued = userSigInfo._userPasswdSig != null
				&& MessageDigest.isEqual(userSigInfo._userPasswdSig, Sig(account.uin, "passwd"));
		if (!kept && !issued) {
			return E_PASSWORD;
		}
		return Success(account, subAppIds, userSigInfo, st);
	}

	/**
	 * Right code: the waiting sign-in goes on with its password. Wrong code: S_GET_IMAGE again.
	 */
	private int CheckPicture(String userAccount, byte[] userInput, WUserSigInfo userSigInfo, byte[][] st) {
		Account account = FindAccount(userAccount);
		Request request = m_pictureRequest;
		if (account == null || request == null || !request.account.equals(userAccount)) {
			return E_PASSWORD;
		}
		if (!account.pictureCode.equalsIgnoreCase(new String(userInput, StandardCharsets.UTF_8).trim())) {
			return util.S_GET_IMAGE;
		}
		m_pictureRequest = null;
		if (!account.password.equals(request.password)) {
			return E_PASSWORD;
		}
		return Success(account, request.subAppIds, userSigInfo, st);
	}

	private int Success(Account account, long[] subAppIds, WUserSigInfo userSigInfo, byte[][] st) {
		userSigInfo._userPasswdSig = Sig(account.uin, "passwd");
		userSigInfo._userStSig = Sig(account.uin, "st");
		userSigInfo._lsKey = Sig(account.uin, "lskey");
		userSigInfo._userStWebSig = Sig(account.uin, "stweb");
		if (subAppIds != null && st != null) {
			for (int i = 0; i < subAppIds.length && i < st.length; i++) {
				st[i] = Sig(account.uin, "st" + subAppIds[i]);
			}
		}
		Prefs().edit().putLong(account.name, account.uin).commit();
		return util.S_SUCCESS;
	}

	private static byte[] Sig(long uin, String kind) {
		try {
			return MessageDigest.getInstance("MD5").digest((uin + ":" + kind).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static SharedPreferences Prefs() {
		return ActivityThread.currentApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Reads the account from the data file on each request; an unreadable file goes to OnException
	 * and signs nobody in.
	 */
	private Account FindAccount(String userAccount) {
		HashMap<String, Account> accounts = new HashMap<String, Account>();
		try {
			for (String line : Files.readAllLines(new File(ACCOUNTS_FILE).toPath(), StandardCharsets.UTF_8)) {
				String[] f = line.trim().split("\\s+");
				if (f.length < 4 || f[0].startsWith("#")) {
					continue;
				}
				Account account = new Account();
				account.name = f[0];
				account.password = f[1];
				account.uin = Long.parseLong(f[2]);
				account.pictureCode = "-".equals(f[3]) ? null : f[3];
				accounts.put(account.name, account);
			}
		} catch (final IOException e) {
			Log.e(TAG, "FindAccount: " + e);
			Answer(new Runnable() {
				public void run() {
					OnException(e);
				}
			});
		}
		return userAccount == null ? null : accounts.get(userAccount);
	}

	// 3x5 pixel letters for the picture code.
	private static final String FONT = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final int[] GLYPHS = {
		0x2BED, 0x6BAE, 0x3923, 0x6B6E, 0x79A7, 0x79A4, 0x396B, 0x5BED, 0x7497, 0x126A, 0x5BAD, 0x4927, 0x5FED,
		0x6B6D, 0x2B6A, 0x6BA4, 0x2B73, 0x6BAD, 0x388E, 0x7492, 0x5B6F, 0x5B6A, 0x5BFD, 0x5AAD, 0x5A92, 0x72A7,
		0x7B6F, 0x2C97, 0x62A7, 0x628E, 0x5BC9, 0x798E, 0x39EF, 0x7292, 0x7BEF, 0x7BCE};

	/**
	 * A small PNG showing the code in dark letters on a light background, 3 px per font pixel.
	 */
	private static byte[] Png(String code) {
		int scale = 3;
		int w = (code.length() * 4 + 1) * scale;
		int h = 7 * scale;
		byte[] raw = new byte[h * (w + 1)];
		for (int y = 0; y < h; y++) {
			raw[y * (w + 1)] = 0;
			for (int x = 0; x < w; x++) {
				int cx = x / scale - 1;
				int cy = y / scale - 1;
				boolean on = false;
				if (cx >= 0 && cy >= 0 && cy < 5 && cx % 4 < 3) {
					int g = FONT.indexOf(Character.toUpperCase(code.charAt(Math.min(cx / 4, code.length() - 1))));
					on = g >= 0 && ((GLYPHS[g] >> (14 - (cy * 3 + cx % 4))) & 1) == 1;
				}
				raw[y * (w + 1) + 1 + x] = (byte) (on ? 0x20 : 0xE0);
			}
		}
		try {
			Deflater deflater = new Deflater();
			deflater.setInput(raw);
			deflater.finish();
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			while (!deflater.finished()) {
				z.write(buf, 0, deflater.deflate(buf));
			}
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(ihdr);
			d.writeInt(w);
			d.writeInt(h);
			d.write(new byte[] {8, 0, 0, 0, 0}); // 8-bit grey
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
			Chunk(png, "IHDR", ihdr.toByteArray());
			Chunk(png, "IDAT", z.toByteArray());
			Chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void Chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
