/*
 * Tests the native struct codec by round-tripping a nested reply, truncating and damaging buffers,
 * and running every protocol class through it. Tests the TPDU packets by playing the server's side
 * of the handshake and then sending a CRS message, checking the request id and body that come
 * back, and reading stop reasons. Handshake sets shared auth and session state in static calls, so
 * tests that send after it depend on it having run first.
 */
package com.welvaRen.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.welvaRen.network.protocol.IPackUnPack;
import com.welvaRen.network.protocol.TCrsSvcResponseHead;
import com.welvaRen.network.protocol.TIgamePlusGetRankCfgRes;
import com.welvaRen.network.protocol.TIgamePlusRankCfg;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The native struct codec (libAppleJuice on java.library.path) and the TPDU packets of
 * AJLoginPackInterface.
 */
public class ProtocolTest {

	@BeforeClass
	public static void LoadLibrary() {
		// Every test calls native code, so the library has to be loaded before any of them.
		System.loadLibrary("AppleJuice");
	}

	private static TIgamePlusGetRankCfgRes MakeRankCfg() {
		TIgamePlusGetRankCfgRes res = new TIgamePlusGetRankCfgRes();
		res.stResult = new TCrsSvcResponseHead();
		res.stResult.iRet = 102;
		res.iRankNum = 2;
		res.iDefalut = 1;
		res.astRankArray = new TIgamePlusRankCfg[2];
		for (int i = 0; i < 2; i++) {
			res.astRankArray[i] = new TIgamePlusRankCfg();
			// 0x100000000 needs 33 bits, so getting it back exactly shows the field is packed
			// wider than 32 bits.
			res.astRankArray[i].dwRankId = 0x100000000L + i;
			// A non-ASCII name and an ASCII one show strings survive the round trip.
			res.astRankArray[i].szRankName = i == 0 ? "总分" : "Level";
		}
		return res;
	}

	@Test
	public void ReplyWithNestedStructsAndArraysComesBackEqual() {
		byte[] packed = MakeRankCfg().Pack();
		TIgamePlusGetRankCfgRes res = new TIgamePlusGetRankCfgRes();
		assertEquals(0, res.UnPack(packed));
		assertEquals(102, res.stResult.iRet);
		assertEquals(2, res.iRankNum);
		assertEquals(1, res.iDefalut);
		assertEquals(2, res.astRankArray.length);
		assertEquals(0x100000000L, res.astRankArray[0].dwRankId);
		assertEquals("总分", res.astRankArray[0].szRankName);
		assertEquals(0x100000001L, res.astRankArray[1].dwRankId);
		assertEquals("Level", res.astRankArray[1].szRankName);
		// Big-endian: stResult.iRet comes first.
		assertArrayEquals(new byte[] {0, 0, 0, 102}, Arrays.copyOf(packed, 4));
	}

	@Test
	public void NullNestedStructUnpacksAsFreshOne() {
		TIgamePlusGetRankCfgRes empty = new TIgamePlusGetRankCfgRes();
		TIgamePlusGetRankCfgRes res = new TIgamePlusGetRankCfgRes();
		// A default reply with a null nested struct and no array still packs; unpacking gives a
		// fresh nested struct and an empty array, not null.
		assertEquals(0, res.UnPack(empty.Pack()));
		assertEquals(0, res.stResult.iRet);
		assertEquals(0, res.astRankArray.length);
	}

	@Test
	public void TruncatedOrBrokenBufferFailsUnPack() {
		byte[] packed = MakeRankCfg().Pack();
		// Every cut shorter than the full buffer, down to empty, has to return a nonzero error, so
		// the codec never accepts partial data.
		for (int len = 0; len < packed.length; len++) {
			assertNotEquals("cut at " + len, 0, new TIgamePlusGetRankCfgRes().UnPack(Arrays.copyOf(packed, len)));
		}
		// An array count far beyond the bytes left.
		byte[] broken = packed.clone();
		broken[12] = 0x7F;
		assertNotEquals(0, new TIgamePlusGetRankCfgRes().UnPack(broken));
		assertNotEquals(0, new TIgamePlusGetRankCfgRes().UnPack(null));
	}

	@Test
	public void EveryProtocolClassHasItsNatives() throws Exception {
		// new File on the resource URI needs the classes in a directory, because a jar URI has no
		// file path.
		File dir = new File(IPackUnPack.class.getResource("IPackUnPack.class").toURI()).getParentFile();
		int count = 0;
		for (String name : dir.list()) {
			// Nested classes, the interface itself and TLogInfo are skipped; everything else must
			// have a public no-argument constructor and work with the codec.
			if (!name.endsWith(".class") || name.contains("$") || name.equals("IPackUnPack.class")
					|| name.equals("TLogInfo.class")) {
				continue;
			}
			Class<?> cls = Class.forName("com.welvaRen.network.protocol." + name.replace(".class", ""));
			IPackUnPack obj = (IPackUnPack) cls.getDeclaredConstructor().newInstance();
			assertEquals(name, 0, obj.UnPack(obj.Pack()));
			count++;
		}
		// A nonzero count stops the test passing when no class was found at all.
		assertNotEquals(0, count);
	}

	//////////////////// TPDU ////////////////////

	private static byte[] Packet(int cmd, byte[] extHead, byte[] body) {
		AJBufferStream stream = new AJBufferStream();
		stream.WriteBytes(new byte[] {0x55, 1, (byte) cmd, 0}, 0);
		stream.WriteBytes(AJBufferStream.int2Byte(12 + extHead.length), 0);
		stream.WriteBytes(AJBufferStream.int2Byte(body.length), 0);
		stream.WriteBytes(extHead, 0);
		stream.WriteBytes(body, 0);
		return ToBytes(stream);
	}

	private static byte[] ToBytes(AJBufferStream stream) {
		// m_length is the stream's written length; rewinding is needed because writing leaves the
		// position at the end.
		byte[] bytes = new byte[stream.m_length];
		stream.SetPosition(0);
		stream.ReadBytes(bytes, 0, bytes.length);
		return bytes;
	}

	private static byte[] Block(byte[] data) {
		// A 2-byte length followed by the data, so a 5-byte nonce becomes a 7-byte block.
		byte[] block = new byte[2 + data.length];
		AJBufferStream.short2Byte((short) data.length, block, 0);
		System.arraycopy(data, 0, block, 2, data.length);
		return block;
	}

	// Plays the server's side of the handshake, as the comment of AJLoginPackInterface gives it.
	private static void Handshake() {
		byte[] sig = {9, 8, 7, 6};
		AJAuthPackInterface.SetApplicationIDs(new long[] {2104321L});
		AJAuthPackInterface.SetSigInfo(0, sig);
		// The client's opening packet uses command 8; its body, at offset 12, starts with 0 and
		// then the uin.
		byte[] syn = AJLoginPackInterface.LoginPlatform(10001L);
		assertEquals(8, syn[2]);
		AJBufferStream synStream = new AJBufferStream();
		synStream.WriteBytes(syn, 0);
		synStream.SetPosition(12);
		assertEquals(0, synStream.ReadInt());
		assertEquals(10001, synStream.ReadInt());

		byte[] nonce = "nonce".getBytes(StandardCharsets.UTF_8);
		AJBufferStream serverSyn = new AJBufferStream();
		// The server's reply body is a 0 int followed by the nonce block.
		serverSyn.WriteBytes(AJBufferStream.int2Byte(0), 0);
		serverSyn.WriteBytes(Block(nonce), 0);
		AJLoginPackInterface.Result result = new AJLoginPackInterface().new Result();
		AJLoginPackInterface.HandleTpduCmdSyn(Packet(8, new byte[0], ToBytes(serverSyn)), result);
		assertEquals(0, result.m_retCode);
		// Handling the server's reply produces a command 4 packet to send back.
		assertEquals(4, result.m_retBuffer[2]);

		// The proof key is the lowercase hex MD5 of signature bytes followed by nonce bytes; the
		// session key is encrypted with it, so the client can only read the key if it derives the
		// same proof.
		byte[] seed = new byte[sig.length + nonce.length];
		System.arraycopy(sig, 0, seed, 0, sig.length);
		System.arraycopy(nonce, 0, seed, sig.length, nonce.length);
		StringBuilder proofKey = new StringBuilder();
		for (byte b : AJAuthPackInterface.Md5HashBuffer(seed)) {
			proofKey.append(String.format("%02x", b & 0xFF));
		}
		byte[] key = AJAuthPackInterface.Encrypt("session".getBytes(StandardCharsets.UTF_8), proofKey.toString());
		// Command 1 hands over the session key; 0 means the client accepted it, which completes
		// the session needed by the CRS tests.
		assertEquals(0, AJLoginPackInterface.HandleTpduCmdChgSkey(Packet(1, new byte[0], Block(key))));
	}

	@Test
	public void CrsMessageComesBackWithItsRequestIdAndBody() {
		Handshake();
		byte[] body = MakeRankCfg().Pack();
		byte[] packet = AJLoginPackInterface.SendCrsMsg(100, 1310, body, 77);
		assertEquals(0, packet[2]);
		AJBufferStream stream = new AJBufferStream();
		stream.WriteBytes(packet, 0);
		stream.SetPosition(4);
		// A CRS packet has a head length of 24, the 12 base bytes plus a 12-byte CRS head that
		// starts with the two ints given to SendCrsMsg, so the body length is the packet length
		// minus 24.
		assertEquals(24, stream.ReadInt());
		assertEquals(packet.length - 24, stream.ReadInt());
		assertEquals(100, stream.ReadInt());
		assertEquals(1310, stream.ReadInt());

		AJLoginPackInterface.Result result = new AJLoginPackInterface().new Result();
		// Feeding the client's own packet back works because it is sealed with the same session
		// key, and it returns the request id and the plain body.
		AJLoginPackInterface.HandleTpduCmdNone(packet, result);
		assertEquals(0, result.m_retCode);
		assertEquals(77, result.m_requestID);
		assertArrayEquals(body, result.m_retBuffer);

		// A body sealed with another key is refused.
		byte[] crsHead = new byte[12];
		// The request id sits at offset 8 of the CRS head, as in the packet above.
		AJBufferStream.int2Byte(77, crsHead, 8);
		AJLoginPackInterface.Result bad = new AJLoginPackInterface().new Result();
		AJLoginPackInterface.HandleTpduCmdNone(Packet(0, crsHead, AJAuthPackInterface.Encrypt(body, "other")), bad);
		assertNotEquals(0, bad.m_retCode);
	}

	@Test
	public void StopGivesItsReason() {
		// A stop works without a session; its reason is the body's int, and an empty body gives
		// some other value.
		assertEquals(8, AJLoginPackInterface.HandleTpduCmdStop(Packet(7, new byte[0], AJBufferStream.int2Byte(8))));
		assertNotEquals(8, AJLoginPackInterface.HandleTpduCmdStop(Packet(7, new byte[0], new byte[0])));
		Handshake();
		assertEquals(3, AJLoginPackInterface.HandleTpduCmdStop(Packet(7, new byte[0], AJBufferStream.int2Byte(3))));
		// After a stop there is no session to send on.
		assertNull(AJLoginPackInterface.SendCrsMsg(100, 1100, new byte[0], 1));
		// Building a new login packet still works after a stop.
		assertNotNull(AJLoginPackInterface.LoginPlatform(10001L));
	}
}
