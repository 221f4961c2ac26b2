package com.ixvilor.mobile.android.epub.bussiness.factory;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Reads a zip archive whose entries use the zip format's traditional (PKWARE) password
 * encryption and gives the same archive unencrypted, for a ZipInputStream to read: each
 * entry's 12-byte encryption header is dropped, its data decrypted, its encryption flag cleared
 * and its compressed size made 12 smaller. The sizes must be in the local headers. From the first
 * header that is not a local one (the central directory, where ZipInputStream stops) the bytes
 * are passed on as they are.
 */
public class ZipDecryptInputStream extends InputStream {
	/**
	 * These are little-endian signatures: local file header "PK\3\4" and data descriptor "PK\7\8".
	 */
	private static final int LOCAL_HEADER = 0x04034b50;
	private static final int DESCRIPTOR = 0x08074b50;
	private static final int CHUNK = 4096;
	/**
	 * This is the CRC-32 table for the reflected polynomial 0xedb88320. The cipher's key update
	 * takes one step of it per byte.
	 */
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

	/**
	 * Each entry goes HEADER, DATA, then DESCRIPTOR if flagged. PASS copies the rest of the
	 * stream, then END follows.
	 */
	private enum State { HEADER, DATA, DESCRIPTOR, PASS, END }

	private final PushbackInputStream in;
	private final byte[] password;

	private State state = State.HEADER;
	private byte[] out = new byte[CHUNK];
	private int outPos;
	private int outEnd;

	private boolean encrypted;
	private boolean hasDescriptor;
	private long remaining; // data bytes left in the entry
	private int key0, key1, key2;

	public ZipDecryptInputStream(InputStream stream, String password) {
		this.in = new PushbackInputStream(stream, 4);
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
		// This is a loop because a step may only change state and leave out empty, as with empty
		// entry data or a dropped descriptor.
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
		// Anything but a local header, including fewer than 4 bytes read, is copied through
		// unchanged.
		if (n < 4 || getInt(sig, 0) != LOCAL_HEADER) {
			state = State.PASS;
			return;
		}
		// The fixed 30-byte local header, signature included, holds the flags at 6, compressed
		// size at 18, name length at 26 and extra length at 28.
		byte[] header = readFully(30);
		int nameLength = getShort(header, 26);
		byte[] nameAndExtra = readFully(nameLength + getShort(header, 28));
		int flag = getShort(header, 6);
		encrypted = (flag & 1) != 0;
		hasDescriptor = (flag & 8) != 0;
		long size = getInt(header, 18) & 0xffffffffL;
		if (encrypted) {
			header[6] &= ~1;
			// The 12-byte encryption header is not part of the output data, so 1036 bytes stored
			// become 1024.
			size -= 12;
			putInt(header, 18, (int) size);
		}
		// With the sizes in the header the data descriptor is dropped, as ZipInputStream reads
		// stored entries only without one.
		if (hasDescriptor) {
			header[6] &= ~8;
		}
		emit(header);
		emit(nameAndExtra);
		remaining = size;
		if (encrypted) {
			// Keys restart from the password for every entry. Decrypting the 12-byte header
			// advances them, and its bytes are then dropped.
			initKeys();
			byte[] encryptionHeader = readFully(12);
			decrypt(encryptionHeader, 0, 12);
		}
		state = State.DATA;
	}

	private void readData() throws IOException {
		if (remaining == 0) {
			state = hasDescriptor ? State.DESCRIPTOR : State.HEADER;
			return;
		}
		// Never reads past the entry's end, and the int cast holds at most CHUNK.
		int n = in.read(out, 0, (int) Math.min(CHUNK, remaining));
		if (n == -1) {
			throw new EOFException("Unexpected end of zip data");
		}
		if (encrypted) {
			decrypt(out, 0, n);
		}
		remaining -= n;
		outEnd = n;
	}

	private void readDescriptor() throws IOException {
		byte[] first = readFully(4);
		// The descriptor is 16 bytes with its optional signature and 12 without. If the first word
		// was not the signature, it was the CRC, and 8 bytes remain. Nothing is emitted.
		readFully(getInt(first, 0) == DESCRIPTOR ? 12 : 8);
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
			// The keystream byte is bits 8 to 15 of temp * (temp ^ 1). The keys then advance with
			// the decrypted byte.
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

	private static void putInt(byte[] b, int i, int v) {
		for (int k = 0; k < 4; k++) {
			b[i + k] = (byte) (v >>> (8 * k));
		}
	}
}
