/*
 * Wraps a byte array with one cursor, position, that both reads and writes use, so a buffer filled
 * by the write methods needs setPosition before it is read back. Numbers are stored big-endian,
 * and strings carry a length prefix: a 4-byte int before the writeString and readString bytes, and
 * a 2-byte count before the modified UTF-8 of writeUTF and readUTF. Each write method calls
 * ensureCapacity before storing bytes, which grows the array and marks the buffer as written;
 * getData then trims the array to the bytes written. Most reads that run past the end move
 * position to the end and return 0, null or an empty string instead of throwing.
 */
package com.quabevik.util.array;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ByteArray {
	private static Logger logger = LoggerFactory.getLogger(ByteArray.class
			.getName());
	private byte[] data;
	private int position;
	/**
	 * Set by ensureCapacity; getData trims only written buffers, so an array passed to the
	 * constructor comes back as it was given.
	 */
	private boolean written;

	public ByteArray() {
	}

	/**
	 * Starts an outgoing buffer with room for 128 bytes and protocolID in its first four bytes,
	 * leaving position at 4.
	 */
	public ByteArray(int protocolID) {
		this.data = new byte[128];
		writeInt(protocolID);
	}

	public ByteArray(byte[] data) {
		this.data = data;
	}

	public boolean isEmpty() {
		if (data == null || data.length == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Loads the whole file into a new buffer positioned at 0; returns null if the file does not
	 * exist or reading throws.
	 */
	public static ByteArray add(File file) {
		try {
			if (!file.exists())
				return null;
			RandomAccessFile ra = new RandomAccessFile(file, "r");
			ByteArray in = new ByteArray();
			in.data = new byte[(int) file.length()];
			ra.read(in.data);
			ra.close();
			return in;
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return null;
	}

	public int remaining() {
		return (this.data.length - this.position);
	}

	/**
	 * Moves the cursor forward by n without a bounds check; zero or negative n is printed to
	 * standard output and ignored.
	 */
	public void skipBytes(int n) {
		if (n <= 0) {
			System.out.println("skipBytes Error: position=" + this.position
					+ ",n=" + n);
			return;
		}
		this.position += n;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return this.position;
	}

	/**
	 * Unlike the other readers this is little-endian: the first byte is the low half, so bytes
	 * 0x41, 0x00 give 'A'. It has no length check; reading past the end prints the exception and
	 * returns 0, with position already advanced.
	 */
	public char readChar() {
		try {
			return (char) ((0x00FF & this.data[(this.position++)]) | (0xFF00 & this.data[(this.position++)] << 8));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Reads a 4-byte length, then that many bytes decoded with the named charset. A length of zero
	 * or less gives an empty string after consuming only the prefix; if fewer bytes remain than
	 * the length, readBytes returns null, the String constructor throws, and the logged error also
	 * yields an empty string.
	 */
	public String readString(String charsetName) {
		try {
			int len = readInt();
			if (len <= 0)
				return "";
			byte[] buff = readBytes(len);
			return new String(buff, Charset.forName(charsetName));
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return "";
	}

	/**
	 * Same framing as readString(String) but decodes with the platform default charset, matching
	 * writeString.
	 */
	public String readString() {
		try {
			int len = readInt();
			if (len <= 0)
				return "";
			byte[] buff = readBytes(len);
			return new String(buff);
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return "";
	}

	/**
	 * Copies the next len bytes out and advances past them; when fewer than len remain it returns
	 * null and leaves position at the end, so later reads find nothing left.
	 */
	public byte[] readBytes(int len) {
		try {
			if (this.data.length < this.position + len) {
				this.position = this.data.length;
				return null;
			}
			byte[] buff = new byte[len];
			System.arraycopy(this.data, this.position, buff, 0, len);
			this.position += len;
			return buff;
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return null;
	}

	/**
	 * Builds the value big-endian, shifting in one byte at a time: bytes 00 00 00 00 00 00 01 02
	 * give 258. With fewer than 8 bytes left it returns 0 and moves position to the end.
	 */
	public long readLong() {
		try {
			if (this.data.length < this.position + 8) {
				this.position = this.data.length;
				return 0L;
			}
			long value = 0L;
			for (int i = 0; i < 8; ++i) {
				value <<= 8;
				value |= this.data[(this.position++)] & 0xFF;
			}
			return value;
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return 0L;
	}

	/**
	 * Same big-endian scheme over 4 bytes: bytes 00 00 01 02 give 258, and a short tail yields 0
	 * with position moved to the end.
	 */
	public int readInt() {
		try {
			if (this.data.length < this.position + 4) {
				this.position = this.data.length;
				return 0;
			}
			int value = 0;
			for (int i = 0; i < 4; ++i) {
				value <<= 8;
				value |= this.data[(this.position++)] & 0xFF;
			}
			return value;
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return 0;
	}

	/**
	 * Returns a boxed Short built from 2 big-endian bytes; the & 0xFF keeps a negative byte from
	 * sign-extending into the high byte.
	 */
	public Short readShort() {
		try {
			if (this.data.length < this.position + 2) {
				this.position = this.data.length;
				return Short.valueOf((short) 0);
			}
			short value = 0;
			for (int i = 0; i < 2; ++i) {
				value = (short) (value << 8);
				value |= (short) (this.data[(this.position++)] & 0xFF);
			}
			return Short.valueOf(value);
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return Short.valueOf((short) 0);
	}

	/**
	 * Reinterprets the int bits as an IEEE 754 float, so it pairs with writeFloat and gives 0.0 on
	 * a short tail.
	 */
	public float readFloat() {
		try {
			return Float.intBitsToFloat(readInt());
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return 0.0F;
	}

	public double readDouble() {
		try {
			return Double.longBitsToDouble(readLong());
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return 0.0D;
	}

	public byte readByte() {
		try {
			if (this.data.length < this.position + 1) {
				this.position = this.data.length;
				return 0;
			}
			return this.data[(this.position++)];
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return 0;
	}

	/**
	 * Makes room for n more bytes at position, creating a 128-byte array if none exists. When
	 * growing, the new size is position plus n plus half of position if n is at least half of
	 * position, otherwise position plus half of position: at position 128 needing 4 bytes it grows
	 * to 192, and at position 10 needing 200 it grows to 215. Either size exceeds the old length,
	 * so the whole old array fits in the copy.
	 */
	private void ensureCapacity(int n) {
		try {
			this.written = true;
			if (this.data == null)
				this.data = new byte[128];
			if (this.position + n > this.data.length) {
				byte[] oldData = this.data;
				int size = this.position;
				if (n >= this.position / 2)
					size += n + this.position / 2;
				else {
					size += this.position / 2;
				}
				// A sum past int range wraps negative; this caps it at Integer.MAX_VALUE.
				if (size < 0) {
					size = Integer.MAX_VALUE;
				}
				this.data = new byte[size];
				System.arraycopy(oldData, 0, this.data, 0, oldData.length);
			}
		} catch (Exception e) {
			logger.error("exception", e);
		}
	}

	/**
	 * Trims the array to exactly position bytes, dropping anything past the cursor; with position
	 * 0 the array becomes null.
	 */
	public void flush() {
		try {
			if (this.position == 0) {
				this.data = null;
				return;
			}
			byte[] oldData = this.data;
			this.data = new byte[this.position];
			System.arraycopy(oldData, 0, this.data, 0, this.position);
		} catch (Exception e) {
			logger.error("exception", e);
		}
	}

	/**
	 * Trims only when something was written and the cursor sits before the end; a buffer built
	 * from an existing array is returned untrimmed whatever its position.
	 */
	public byte[] getData() {
		try {
			if (this.written && this.position < this.data.length) {
				flush();
			}
			return this.data;
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return null;
	}

	/**
	 * Writes the bytes in the platform default charset behind a 4-byte length prefix, the framing
	 * readString() expects. writeInt has already advanced position past the prefix, so this
	 * ensureCapacity covers only the text bytes.
	 */
	public void writeString(String str) {
		try {
			byte[] buff = str.getBytes();
			writeInt(buff.length);
			ensureCapacity(buff.length);
			System.arraycopy(buff, 0, this.data, this.position, buff.length);
			this.position += buff.length;
		} catch (Exception e) {
			logger.error("exception", e);
		}
	}

	/**
	 * Writes a 2-byte big-endian byte count followed by modified UTF-8: characters 1 to 127 take
	 * one byte, 128 to 2047 and the zero character take two, and anything higher takes three. The
	 * first pass only sizes the output; above 65535 bytes the thrown exception is caught and
	 * logged, and nothing is written.
	 */
	public void writeUTF(String str) {
		try {
			int c;
			int strlen = str.length();
			int utflen = 0;
			int count = 0;

			for (int i = 0; i < strlen; ++i) {
				c = str.charAt(i);
				if ((c >= '\001') && (c <= 127))
					++utflen;
				else if (c > 2047)
					utflen += 3;
				else {
					utflen += 2;
				}
			}
			if (utflen > 65535) {
				throw new RuntimeException(
						"UTFDataFormatException: encoded string too long: "
								+ utflen + " bytes");
			}
			byte[] buff = new byte[utflen + 2];
			buff[(count++)] = (byte) (utflen >>> 8);
			buff[(count++)] = (byte) (utflen >>> 0);

			// Fast path for a leading run of plain ASCII; the next loop picks up at the first
			// character that needs more than one byte.
			int i = 0;
			for (i = 0; i < strlen; ++i) {
				c = str.charAt(i);
				if ((c < '\001') || (c > 127))
					break;
				buff[(count++)] = (byte) c;
			}

			for (; i < strlen; ++i) {
				c = str.charAt(i);
				if ((c >= '\001') && (c <= 127)) {
					buff[(count++)] = (byte) c;
				} else if (c > 2047) {
					// Three-byte form: 1110 plus the top 4 bits, then two continuation bytes of 10
					// plus 6 bits each.
					buff[(count++)] = (byte) (0xE0 | (c & 0xF000) >> 12);
					buff[(count++)] = (byte) (0x80 | (c & 0xFC0) >> 6);
					buff[(count++)] = (byte) (0x80 | (c & 0x3F) >> 0);
				} else {
					// Two-byte form: 110 plus the top 5 of 11 bits, then 10 plus the low 6, so 'é'
					// (0xE9) becomes 0xC3 0xA9.
					buff[(count++)] = (byte) (0xC0 | (c & 0x7C0) >> 6);
					buff[(count++)] = (byte) (0x80 | (c & 0x3F) >> 0);
				}
			}
			ensureCapacity(utflen + 2);
			System.arraycopy(buff, 0, this.data, this.position, utflen + 2);
			this.position += utflen + 2;
		} catch (Exception e) {
			logger.error("exception", e);
		}
	}

	/**
	 * Reverses writeUTF: reads the 2-byte count, copies that many bytes and advances position past
	 * them before decoding, so a malformed sequence throws an unchecked exception to the caller
	 * with the cursor already moved. If fewer bytes remain than the count, it returns an empty
	 * string and moves position to the end.
	 */
	public String readUTF() {
		int c;
		int char2;
		int char3;
		int utflen = ((readByte() & 0xFF) << 8) + ((readByte() & 0xFF) << 0);

		if (this.data.length < this.position + utflen) {
			this.position = this.data.length;
			return "";
		}
		byte[] bytearr = null;
		char[] chararr = null;

		bytearr = new byte[utflen];
		// Each character takes at least one byte, so utflen chars is always enough room.
		chararr = new char[utflen];

		int count = 0;
		int chararr_count = 0;

		System.arraycopy(this.data, this.position, bytearr, 0, bytearr.length);
		this.position += bytearr.length;
		while (count < utflen) {
			c = bytearr[(count)] & 0xFF;
			if (c > 127)
				break;
			++count;
			chararr[(chararr_count++)] = (char) c;
		}

		while (count < utflen) {
			c = bytearr[(count)] & 0xFF;
			// The high nibble picks the form: 0 to 7 is a single ASCII byte, 12 and 13 (110x)
			// start a two-byte character, and 14 (1110) starts a three-byte one; continuation
			// bytes (8 to 11) and 15 as a lead byte are rejected.
			switch (c >> 4) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				++count;
				chararr[(chararr_count++)] = (char) c;
				break;
			case 12:
			case 13:
				count += 2;
				if (count > utflen) {
					throw new RuntimeException(
							"UTFDataFormatException: malformed input: partial character at end");
				}
				char2 = bytearr[(count - 1)];
				if ((char2 & 0xC0) != 128) {
					throw new RuntimeException(
							"UTFDataFormatException: malformed input around byte "
									+ count);
				}
				chararr[(chararr_count++)] = (char) (((c & 0x1F) << 6) | (char2 & 0x3F));
				break;
			case 14:
				count += 3;
				if (count > utflen) {
					throw new RuntimeException(
							"UTFDataFormatException: malformed input: partial character at end");
				}
				char2 = bytearr[(count - 2)];
				char3 = bytearr[(count - 1)];
				if (((char2 & 0xC0) != 128) || ((char3 & 0xC0) != 128)) {
					throw new RuntimeException(
							"UTFDataFormatException: malformed input around byte "
									+ (count - 1));
				}
				chararr[(chararr_count++)] = (char) (((c & 0xF) << 12) | ((char2 & 0x3F) << 6) | ((char3 & 0x3F) << 0));
				break;
			default:
				throw new RuntimeException(
						"UTFDataFormatException: malformed input around byte "
								+ count);
			}
		}

		return new String(chararr, 0, chararr_count);
	}

	public void writeBytes(byte[] buff) {
		try {
			ensureCapacity(buff.length);
			System.arraycopy(buff, 0, this.data, this.position, buff.length);
			this.position += buff.length;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores n big-endian by filling the 8 slots from the last one backwards, taking the low byte
	 * each time, so 258 becomes 00 00 00 00 00 00 01 02.
	 */
	public void writeLong(long n) {
		try {
			ensureCapacity(8);
			for (int i = 8; i > 0; --i) {
				this.data[(this.position + i - 1)] = (byte) (n & 255L);
				n >>= 8L;
			}
			this.position += 8;
		} catch (Exception e) {
			logger.error("exception", e);
		}
	}

	/**
	 * Same backward big-endian fill as writeLong over 4 bytes, so 258 is stored as 00 00 01 02.
	 */
	public final void writeInt(int n) {
		try {
			ensureCapacity(4);
			for (int i = 4; i > 0; --i) {
				this.data[(this.position + i - 1)] = (byte) (n & 0xFF);
				n >>= 8;
			}
			this.position += 4;
		} catch (Exception e) {
			logger.error("exception", e);
		}
	}

	/**
	 * Stores the float's IEEE 754 bit pattern through writeInt, readable with readFloat.
	 */
	public void writeFloat(float n) {
		try {
			ensureCapacity(4);

			int intBits = Float.floatToIntBits(n);

			writeInt(intBits);
		} catch (Exception e) {
			logger.error("exception", e);
		}
	}

	public void writeDouble(double n) {
		try {
			ensureCapacity(8);

			long intBits = Double.doubleToLongBits(n);

			writeLong(intBits);
		} catch (Exception e) {
			logger.error("exception", e);
		}
	}

	/**
	 * Two-byte big-endian form matching readShort.
	 */
	public void writeShort(short n) {
		try {
			ensureCapacity(2);
			for (int i = 2; i > 0; --i) {
				this.data[(this.position + i - 1)] = (byte) (n & 0xFF);
				n = (short) (n >> 8);
			}
			this.position += 2;
		} catch (Exception e) {
			logger.error("exception", e);
		}
	}

	public void writeByte(byte n) {
		try {
			ensureCapacity(1);
			this.data[this.position] = n;
			this.position += 1;
		} catch (Exception e) {
			logger.error("exception", e);
		}
	}

	/**
	 * Returns a new array holding data1 followed by data2; if either is null the error is logged
	 * and null is returned.
	 */
	public static byte[] merge(byte[] data1, byte[] data2) {
		try {
			byte[] data = new byte[data1.length + data2.length];
			System.arraycopy(data1, 0, data, 0, data1.length);
			System.arraycopy(data2, 0, data, data1.length, data2.length);
			return data;
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return null;
	}
}
