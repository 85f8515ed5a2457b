/*
 * A byte array with a content length and one cursor shared by reads and writes. Writes at the
 * cursor grow the array and extend m_length; reads are checked against m_length by CheckRead.
 * AJLoginPackInterface fills a stream, rewinds it with SetPosition and reads it back. UselessClean
 * compacts a stream after its front has been consumed. The static helpers write big-endian numbers
 * into plain arrays.
 */
package com.welvaRen.network;

/**
 * Growable byte buffer with one cursor for reading and writing. Numbers are big-endian. m_length
 * counts the bytes held; reads stop there.
 */
public class AJBufferStream {
	private static final int INIT_SIZE = 256;

	/**
	 * Public and unchecked: SetPosition accepts any value, and only the next read catches an
	 * out-of-range cursor.
	 */
	public int m_position = 0;
	public int m_length = 0;
	private byte[] m_buffer;

	public AJBufferStream() {
		m_buffer = new byte[INIT_SIZE];
	}

	public void SetPosition(int position) {
		m_position = position;
	}

	public int AvailableBytes() {
		return m_length - m_position;
	}

	public byte ReadByte() {
		CheckRead(1);
		return m_buffer[m_position++];
	}

	public short ReadShort() {
		CheckRead(2);
		// High byte first, with the sign kept: 0x01,0x02 gives 258 and 0xFF,0xFF gives -1, so
		// lengths must be masked with 0xFFFF.
		short value = (short) (((m_buffer[m_position] & 0xFF) << 8) | (m_buffer[m_position + 1] & 0xFF));
		m_position += 2;
		return value;
	}

	public int ReadInt() {
		CheckRead(4);
		int value = 0;
		for (int i = 0; i < 4; i++) {
			value = (value << 8) | (m_buffer[m_position + i] & 0xFF);
		}
		m_position += 4;
		return value;
	}

	// 从游标处读len个字节到dst的dstOffset处
	public void ReadBytes(byte[] dst, int dstOffset, int len) {
		CheckRead(len);
		System.arraycopy(m_buffer, m_position, dst, dstOffset, len);
		m_position += len;
	}

	// 从游标处读len个字节，写到dst的dstOffset处
	public void ReadBytesTo(AJBufferStream dst, int dstOffset, int len) {
		CheckRead(len);
		// Moves dst's cursor to dstOffset and writes there, extending dst's length if the write
		// runs past it.
		dst.SetPosition(dstOffset);
		dst.WriteBytes(m_buffer, m_position, len);
		m_position += len;
	}

	// 在游标处写入src从srcOffset开始的全部字节
	public void WriteBytes(byte[] src, int srcOffset) {
		WriteBytes(src, srcOffset, src.length - srcOffset);
	}

	public void WriteBytes(byte[] src, int srcOffset, int len) {
		// Grows first; a write inside the content overwrites bytes, and a write past m_length
		// extends it.
		Grow(m_position + len);
		System.arraycopy(src, srcOffset, m_buffer, m_position, len);
		m_position += len;
		if (m_position > m_length) {
			m_length = m_position;
		}
	}

	// 从src的游标（加offset）处取len个字节写到本对象游标处，两边的游标都前进
	public void WriteBytesFrom(AJBufferStream src, int offset, int len) {
		// The offset counts from src's current cursor, not from 0.
		src.m_position += offset;
		src.CheckRead(len);
		WriteBytes(src.m_buffer, src.m_position, len);
		src.m_position += len;
	}

	// 丢掉游标之前已经用过的字节
	public void UselessClean() {
		if (m_position <= 0) {
			return;
		}
		int remain = m_length - m_position;
		if (remain > 0) {
			// Unread bytes move to the front; with length 10 and cursor 6, 4 bytes move and both
			// become 4 and 0. A cursor at or past the end empties the stream.
			System.arraycopy(m_buffer, m_position, m_buffer, 0, remain);
		} else {
			remain = 0;
		}
		m_length = remain;
		m_position = 0;
	}

	private void CheckRead(int len) {
		if (len < 0 || m_position < 0 || m_position + len > m_length) {
			throw new IndexOutOfBoundsException("read " + len + " at " + m_position + " of " + m_length);
		}
	}

	private void Grow(int size) {
		if (size > m_buffer.length) {
			// Doubles the array, or takes the exact size if doubling is too small: from 256, a
			// need of 300 gives 512 and a need of 600 gives 600.
			int newSize = m_buffer.length * 2;
			if (newSize < size) {
				newSize = size;
			}
			byte[] newBuffer = new byte[newSize];
			System.arraycopy(m_buffer, 0, newBuffer, 0, m_length);
			m_buffer = newBuffer;
		}
	}

	public static byte[] int2Byte(int value) {
		byte[] result = new byte[4];
		int2Byte(value, result, 0);
		return result;
	}

	public static void int2Byte(int value, byte[] dst, int offset) {
		dst[offset] = (byte) (value >>> 24);
		dst[offset + 1] = (byte) (value >>> 16);
		dst[offset + 2] = (byte) (value >>> 8);
		dst[offset + 3] = (byte) value;
	}

	public static byte[] long2Byte(long value) {
		byte[] result = new byte[8];
		long2Byte(value, result, 0);
		return result;
	}

	public static void long2Byte(long value, byte[] dst, int offset) {
		for (int i = 0; i < 8; i++) {
			// Byte i takes bits 56 - 8i, so the most significant byte comes first.
			dst[offset + i] = (byte) (value >>> (56 - 8 * i));
		}
	}

	public static void short2Byte(short value, byte[] dst, int offset) {
		dst[offset] = (byte) (value >>> 8);
		dst[offset + 1] = (byte) value;
	}

	public static void WriteBytesToBytes(byte[] src, int srcOffset, byte[] dst, int dstOffset, int len) {
		System.arraycopy(src, srcOffset, dst, dstOffset, len);
	}
}
