/*
 * Holds a sorted set of longs in an array padded with zeros, using the same binary search as
 * CookieArray: find gives -1 for a present value or else an insertion slot, and add and remove
 * keep the order by shifting the tail. last counts stored values, while size reports the array's
 * capacity. load builds a table of such sets from a file of big-endian longs, placing each value
 * in the set at index value modulo the table length.
 */
package com.quabevik.util.array;

import java.io.File;
import java.io.RandomAccessFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LongArray {
	private static Logger logger = LoggerFactory.getLogger(LongArray.class
			.getName());
	private long[] data;
	private int last;

	public LongArray(int len) {
		this.data = new long[len];
	}

	/**
	 * Takes the array as given and counts every element as stored, so it must already be sorted
	 * for find to work.
	 */
	public LongArray(long[] data) {
		this.data = data;
		this.last = data.length;
	}

	public long[] getData() {
		return this.data;
	}

	public int getSize() {
		return this.last;
	}

	/**
	 * Puts value at pos and sets last to pos + 1 without sorting or checking earlier slots, so
	 * values are expected in ascending order from index 0; a pos past the capacity is ignored.
	 */
	public void setData(int pos, long value) {
		if (pos >= this.data.length) {
			return;
		}
		this.data[pos] = value;
		this.last = pos + 1;
	}

	/**
	 * Uses 1000 buckets on Windows and 100000 elsewhere, so on other systems the value 123456
	 * lands in bucket 23456. A missing file gives the table with every bucket null.
	 */
	public static LongArray[] load(String path) {
		try {
			LongArray[] allCookies;
			if (System.getProperty("os.name").toUpperCase().contains("WINDOWS"))
				allCookies = new LongArray[1000];
			else {
				allCookies = new LongArray[100000];
			}

			File file = new File(path);
			if (!file.exists()) {
				return allCookies;
			}
			RandomAccessFile ra = new RandomAccessFile(file, "r");
			while (ra.getFilePointer() < file.length()) {
				byte[] buff;
				if (System.getProperty("os.name").toUpperCase()
						.contains("WINDOWS"))
					buff = new byte[80000];
				else {
					// Both chunk sizes are multiples of 8, so a full chunk holds whole longs.
					buff = new byte[800000000];
				}

				// Any part of the fresh buffer the read does not fill stays zero, and the first
				// value of zero or less ends the chunk, so the zero tail of the last chunk is
				// skipped.
				ra.read(buff);
				ByteArray in = new ByteArray(buff);
				while (in.remaining() > 0) {
					long cookie = in.readLong();
					if (cookie <= 0L) {
						break;
					}
					int ord = (int) (cookie % allCookies.length);
					LongArray cookies = allCookies[ord];

					if (cookies == null) {
						cookies = new LongArray(1000);

						allCookies[ord] = cookies;
					}
					cookies.add(cookie);
				}

			}
			ra.close();

			return allCookies;
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return null;
	}

	/**
	 * Capacity of the array, not the count of values; getSize gives the count.
	 */
	public int size() {
		if (this.data != null) {
			return this.data.length;
		}
		return 0;
	}

	public boolean exist(long num) {
		if (find(num) == -1) {
			return true;
		}
		return false;
	}

	public int find(long num) {
		try {
			int iIndex = 0;
			int iStart = 0;
			for (int iEnd = this.last; iEnd > iStart;) {
				iIndex = (iStart + iEnd) / 2;

				long unit = this.data[iIndex];

				if (num == unit) {
					return -1;
				}
				if ((unit == 0L) || (num < unit)) {
					iEnd = iIndex - 1;
				} else {
					if (num <= unit)
						continue;
					iStart = iIndex + 1;
				}

			}

			if ((iStart < this.data.length)
					&& (this.data[iStart] == num)) {
				return -1;
			}
			return iStart;
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return 0;
	}

	/**
	 * Returns the index of num, or -1 when absent.
	 */
	public int getPosition(long num) {
		try {
			int iIndex = 0;
			int iStart = 0;
			for (int iEnd = this.last; iEnd > iStart;) {
				iIndex = (iStart + iEnd) / 2;

				long unit = this.data[iIndex];

				if (num == unit) {
					return iIndex;
				}
				if ((unit == 0L) || (num < unit)) {
					iEnd = iIndex - 1;
				} else {
					if (num <= unit)
						continue;
					iStart = iIndex + 1;
				}

			}

			if (this.data[iStart] == num) {
				return iStart;
			}
			return -1;
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return -1;
	}

	/**
	 * Grows by 100 below length 100, otherwise by a quarter, whenever fewer than 100 spare slots
	 * remain past last. It then places num in the empty slot, before the larger value there, or
	 * just after a smaller one.
	 */
	private void add(long num, int iStart) {
		try {
			if (this.last + 100 >= this.data.length) {
				long[] oldData = this.data;
				this.data = new long[this.data.length < 100 ? this.data.length + 100 : this.data.length + this.data.length / 4];
				System.arraycopy(oldData, 0, this.data, 0, oldData.length);
			}
			long unit = this.data[iStart];

			if (unit == 0L) {
				this.data[iStart] = num;
			} else if (num < unit) {
				System.arraycopy(this.data, iStart, this.data, iStart + 1,
						this.data.length - iStart - 1);
				this.data[iStart] = num;
			} else {
				System.arraycopy(this.data, iStart + 1, this.data, iStart + 2,
						this.data.length - iStart - 2);
				this.data[(iStart + 1)] = num;
			}
			this.last += 1;
		} catch (Exception e) {
			logger.error("exception", e);
		}
	}

	/**
	 * Returns false and stores nothing when num is already present.
	 */
	public synchronized boolean add(long num) {
		int iStart = find(num);
		if (iStart >= 0) {
			add(num, iStart);
			return true;
		}
		return false;
	}

	/**
	 * On a match, shifts everything after it one slot left and zeroes the final slot, keeping the
	 * zero padding at the end.
	 */
	public synchronized boolean remove(long num) {
		try {
			int iStart = 0;
			for (int iEnd = this.last; iEnd > iStart;) {
				int iIndex = (iStart + iEnd) / 2;
				long unit = this.data[iIndex];

				if (num == unit) {
					System.arraycopy(this.data, iIndex + 1, this.data,
							iIndex, this.data.length - iIndex - 1);
					this.data[this.data.length - 1] = 0L;
					this.last -= 1;
					return true;
				}
				if ((unit == 0L) || (num < unit)) {
					iEnd = iIndex - 1;
				} else {
					if (num <= unit)
						continue;
					iStart = iIndex + 1;
				}

			}

			if ((iStart < this.data.length) && (this.data[iStart] == num)) {
				System.arraycopy(this.data, iStart + 1, this.data, iStart,
						this.data.length - iStart - 1);
				this.data[this.data.length - 1] = 0L;
				this.last -= 1;
				return true;
			}
			return false;
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return false;
	}

	/**
	 * Trims the array to the stored values, so size then equals getSize.
	 */
	public void over() {
		try {
			long[] oldData = this.data;
			this.data = new long[this.last];
			System.arraycopy(oldData, 0, this.data, 0, this.data.length);
		} catch (Exception e) {
			logger.error("exception", e);
		}
	}
}
