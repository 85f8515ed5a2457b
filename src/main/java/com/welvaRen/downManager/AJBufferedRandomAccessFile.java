/*
 * Subclasses RandomAccessFile and overrides only the array write, seek, getFilePointer and close,
 * so the buffer is written out before any change of position and before closing.
 */
package com.welvaRen.downManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 带写缓冲的RandomAccessFile，供下载写文件。
 * Writes collect in a buffer that goes to the file when full, on flush, seek and close.
 */
public class AJBufferedRandomAccessFile extends RandomAccessFile {
	private static final int BUFFER_SIZE = 64 * 1024;

	private byte[] m_buffer = new byte[BUFFER_SIZE];
	private int m_count = 0;

	public AJBufferedRandomAccessFile(File file, String mode) throws IOException {
		super(file, mode);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// A write of at least a full buffer goes straight to the file after the pending bytes,
		// which keeps the bytes in order.
		if (len >= BUFFER_SIZE) {
			flush();
			super.write(b, off, len);
			return;
		}
		// Example: with 60 KB pending and 8 KB arriving, the total exceeds 64 KB, so the 60 KB are
		// written first and the 8 KB start a fresh buffer.
		if (m_count + len > BUFFER_SIZE) {
			flush();
		}
		System.arraycopy(b, off, m_buffer, m_count, len);
		m_count += len;
	}

	// 把缓冲写入文件
	public void flush() throws IOException {
		if (m_count > 0) {
			super.write(m_buffer, 0, m_count);
			m_count = 0;
		}
	}

	@Override
	public void seek(long pos) throws IOException {
		flush();
		super.seek(pos);
	}

	@Override
	public long getFilePointer() throws IOException {
		// Counts buffered bytes as already written, so the position matches what callers have
		// handed in.
		return super.getFilePointer() + m_count;
	}

	@Override
	public void close() throws IOException {
		flush();
		super.close();
	}
}
