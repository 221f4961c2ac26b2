package com.ixvilor.mobile.android.epub.bussiness.factory;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads a zip archive whose entries use the zip format's traditional (PKWARE) password
 * encryption and gives the same archive unencrypted, for a ZipInputStream to read: each
 * entry's 12-byte encryption header is dropped, its data decrypted, its encryption flag cleared
 * and its compressed size made 12 smaller. Central directory offsets are left as they were.
 */
public class ZipDecryptInputStream extends InputStream {
	private static final int LOCAL_HEADER = 0x04034b50;
	private static final int CENTRAL_HEADER = 0x02014b50;
	private static final int DESCRIPTOR = 0x08074b50;
	private static final int CHUNK = 4096;
	private static final int[] CRC_TABLE = new int[256];

	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++) {
				c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
			}
			CRC_TABLE[n] = c;
		}
	}

	private enum State { HEADER, DATA, DESCRIPTOR, PASS, END }

	private final PushbackInputStream in;
	private final byte[] password;
	private final Inflater inflater = new Inflater(true);
	private final byte[] scratch = new byte[CHUNK];

	private State state = State.HEADER;
	private byte[] out = new byte[CHUNK];
	private int outPos;
	private int outEnd;

	private boolean encrypted;
	private boolean hasDescriptor;
	private boolean dropDescriptor;
	private boolean zip64;
	private long remaining; // data bytes left in the entry, -1 when only the deflate end tells
	private int key0, key1, key2;

	public ZipDecryptInputStream(InputStream stream, String password) {
		this.in = new PushbackInputStream(stream, CHUNK);
		try {
			this.password = password.getBytes("UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int read() throws IOException {
		byte[] b = new byte[1];
		return read(b, 0, 1) == -1 ? -1 : b[0] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		while (outPos == outEnd) {
			if (state == State.END) {
				return -1;
			}
			outPos = 0;
			outEnd = 0;
			step();
		}
		int n = Math.min(len, outEnd - outPos);
		System.arraycopy(out, outPos, b, off, n);
		outPos += n;
		return n;
	}

	@Override
	public void close() throws IOException {
		inflater.end();
		in.close();
	}

	/** Moves on one part of the archive, leaving its (changed) bytes in out. */
	private void step() throws IOException {
		switch (state) {
		case HEADER:
			readHeader();
			break;
		case DATA:
			readData();
			break;
		case DESCRIPTOR:
			readDescriptor();
			break;
		default:
			int n = in.read(out, 0, out.length);
			if (n == -1) {
				state = State.END;
			} else {
				outEnd = n;
			}
		}
	}

	private void readHeader() throws IOException {
		byte[] sig = new byte[4];
		int n = in.read(sig, 0, 4);
		if (n == -1) {
			state = State.END;
			return;
		}
		in.unread(sig, 0, n);
		if (n < 4 || getInt(sig, 0) != LOCAL_HEADER && getInt(sig, 0) != CENTRAL_HEADER) {
			state = State.PASS;
			return;
		}
		if (getInt(sig, 0) == CENTRAL_HEADER) {
			byte[] header = readFully(46);
			if ((header[8] & 1) != 0) {
				header[8] &= ~1;
				if (getInt(header, 20) != -1) {
					putSize(header, 20, 4, getInt(header, 20) - 12);
				}
			}
			emit(header);
			emit(readFully(getShort(header, 28) + getShort(header, 30) + getShort(header, 32)));
			return;
		}
		byte[] header = readFully(30);
		int nameLength = getShort(header, 26);
		byte[] nameAndExtra = readFully(nameLength + getShort(header, 28));
		int flag = getShort(header, 6);
		encrypted = (flag & 1) != 0;
		hasDescriptor = (flag & 8) != 0;
		// The compressed size is in the header, or in a zip64 extra field when the header says -1.
		byte[] sizeHolder = header;
		int sizeAt = 18;
		int sizeLength = 4;
		zip64 = false;
		for (int i = nameLength; i + 4 <= nameAndExtra.length; i += 4 + getShort(nameAndExtra, i + 2)) {
			if (getShort(nameAndExtra, i) == 1) {
				zip64 = true;
				if (getInt(header, 18) == -1) {
					sizeHolder = nameAndExtra;
					sizeAt = i + 4 + (getInt(header, 22) == -1 ? 8 : 0);
					sizeLength = 8;
				}
			}
		}
		long size = getSize(sizeHolder, sizeAt, sizeLength);
		boolean sizeKnown = size != 0 || !hasDescriptor;
		if (encrypted) {
			header[6] &= ~1;
			if (sizeKnown) {
				size -= 12;
				putSize(sizeHolder, sizeAt, sizeLength, size);
			}
		}
		// With the sizes in the header the data descriptor is dropped, as ZipInputStream reads
		// stored entries only without one.
		dropDescriptor = hasDescriptor && sizeKnown;
		if (dropDescriptor) {
			header[6] &= ~8;
		}
		emit(header);
		emit(nameAndExtra);
		remaining = sizeKnown ? size : -1;
		if (encrypted) {
			initKeys();
			byte[] encryptionHeader = readFully(12);
			decrypt(encryptionHeader, 0, 12);
		}
		inflater.reset();
		state = State.DATA;
	}

	private void readData() throws IOException {
		if (remaining == 0) {
			state = hasDescriptor ? State.DESCRIPTOR : State.HEADER;
			return;
		}
		int max = remaining > 0 ? (int) Math.min(CHUNK, remaining) : CHUNK;
		int n = in.read(out, 0, max);
		if (n == -1) {
			throw new EOFException("Unexpected end of zip data");
		}
		if (remaining > 0) {
			if (encrypted) {
				decrypt(out, 0, n);
			}
			remaining -= n;
			outEnd = n;
			return;
		}
		// The size is unknown: inflate the decrypted bytes to find where the entry's data ends.
		byte[] raw = new byte[n];
		System.arraycopy(out, 0, raw, 0, n);
		if (encrypted) {
			decrypt(out, 0, n);
		}
		inflater.setInput(out, 0, n);
		try {
			while (!inflater.finished() && !inflater.needsInput()) {
				if (inflater.inflate(scratch) == 0 && inflater.needsDictionary()) {
					throw new IOException("Unexpected deflate dictionary");
				}
			}
		} catch (DataFormatException e) {
			throw new IOException("Bad zip data (wrong password?)", e);
		}
		outEnd = n;
		if (inflater.finished()) {
			int rest = inflater.getRemaining();
			outEnd = n - rest;
			in.unread(raw, n - rest, rest);
			remaining = 0;
		}
	}

	private void readDescriptor() throws IOException {
		byte[] first = readFully(4);
		boolean signed = getInt(first, 0) == DESCRIPTOR;
		int sizeLength = zip64 ? 8 : 4;
		byte[] rest = readFully((signed ? 4 : 0) + 2 * sizeLength);
		int sizeAt = signed ? 4 : 0;
		if (!dropDescriptor) {
			if (encrypted) {
				putSize(rest, sizeAt, sizeLength, getSize(rest, sizeAt, sizeLength) - 12);
			}
			emit(first);
			emit(rest);
		}
		state = State.HEADER;
	}

	private void initKeys() {
		key0 = 0x12345678;
		key1 = 0x23456789;
		key2 = 0x34567890;
		for (byte b : password) {
			updateKeys(b & 0xff);
		}
	}

	private void updateKeys(int c) {
		key0 = crc32(key0, c);
		key1 = (key1 + (key0 & 0xff)) * 134775813 + 1;
		key2 = crc32(key2, key1 >>> 24);
	}

	private void decrypt(byte[] b, int off, int len) {
		for (int i = off; i < off + len; i++) {
			int temp = (key2 & 0xffff) | 2;
			int c = (b[i] ^ (temp * (temp ^ 1)) >>> 8) & 0xff;
			updateKeys(c);
			b[i] = (byte) c;
		}
	}

	private static int crc32(int crc, int b) {
		return (crc >>> 8) ^ CRC_TABLE[(crc ^ b) & 0xff];
	}

	private byte[] readFully(int len) throws IOException {
		byte[] b = new byte[len];
		int done = 0;
		while (done < len) {
			int n = in.read(b, done, len - done);
			if (n == -1) {
				throw new EOFException("Unexpected end of zip header");
			}
			done += n;
		}
		return b;
	}

	private void emit(byte[] b) {
		if (outEnd + b.length > out.length) {
			byte[] bigger = new byte[outEnd + b.length];
			System.arraycopy(out, 0, bigger, 0, outEnd);
			out = bigger;
		}
		System.arraycopy(b, 0, out, outEnd, b.length);
		outEnd += b.length;
	}

	private static int getShort(byte[] b, int i) {
		return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8;
	}

	private static int getInt(byte[] b, int i) {
		return getShort(b, i) | getShort(b, i + 2) << 16;
	}

	private static long getSize(byte[] b, int i, int length) {
		long v = 0;
		for (int k = length - 1; k >= 0; k--) {
			v = v << 8 | (b[i + k] & 0xff);
		}
		return v;
	}

	private static void putSize(byte[] b, int i, int length, long v) {
		for (int k = 0; k < length; k++) {
			b[i + k] = (byte) (v >>> (8 * k));
		}
	}
}
