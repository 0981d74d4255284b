/*
 * Stores string keys with object values in 10,000 buckets chosen by one hash of the key. Each
 * bucket holds three parallel arrays sorted by a second hash, and last counts the filled slots.
 * put and get find a slot by binary search on the second hash. reset, next, getKey and getValue
 * walk every entry through the shared cursor posKey1/posKey2, and over trims each bucket to its
 * filled length. Two keys with the same pair of hashes share one slot, so a later put replaces the
 * earlier value. No method is synchronized.
 */
package com.quabevik.util;

public class ArrayMap { // 读取顺序按put的key的hash排列
	/**
	 * keys, ids, values and last are all indexed by key1; a bucket's inner arrays are created on
	 * its first put and stay null until then.
	 */
	private String[][] keys = new String[10000][];
	private long[][] ids = new long[10000][];
	private Object[][] values = new Object[10000][];
	private int[] last = new int[10000];
	private int posKey1 = 0;
	private int posKey2 = 0;

	/**
	 * Drops every bucket and zeroes every count but leaves posKey1/posKey2 as they were, so reset
	 * is needed before iterating again.
	 */
	public void clear() {
		for (int i = 0; i < keys.length; i++)
			keys[i] = null;
		for (int i = 0; i < ids.length; i++)
			ids[i] = null;
		for (int i = 0; i < values.length; i++)
			values[i] = null;
		for (int i = 0; i < last.length; i++)
			last[i] = 0;
	}

	public boolean put(String key, Object value) {
		try {
			int key1 = key1(key);
			long key2 = key2(key);
			// The first insert into a bucket creates 200 slots; an id of 0 marks an empty slot.
			if (ids[key1] == null) {
				ids[key1] = new long[200];
				keys[key1] = new String[200];
				values[key1] = new Object[200];
			}
			// The search treats an id of 0 like a larger value, so empty slots sort after used
			// ones; iStart ends at or next to where key2 belongs, and the steps below settle
			// which.
			int i = 0, iStart = 0, iEnd = last[key1];
			while (iEnd > iStart) {
				i = (iStart + iEnd) / 2;
				long unit = ids[key1][i];
				if (key2 == unit) {
					values[key1][i] = value;
					return false;
				} else if (unit == 0 || key2 < unit) {
					iEnd = i - 1;
				} else if (key2 > unit) {
					iStart = i + 1;
				}
			}
			if (iStart < ids[key1].length && ids[key1][iStart] == key2) {
				values[key1][iStart] = value;
				return false;
			}
			// The empty branch means there is room; growth happens only when fewer than 100 slots
			// would stay free past last. Arrays under 100 long grow by 100, others by a quarter:
			// with 200 slots the grow happens at last = 100 and gives 250.
			if (iStart < ids[key1].length
					&& last[key1] + 100 < ids[key1].length) {
			} else {
				long[] oldIds = ids[key1];
				int size = 0;
				if (ids[key1].length < 100) {
					size = ids[key1].length + 100;
				} else {
					size = ids[key1].length + ids[key1].length / 4;
				}
				ids[key1] = new long[size];
				System.arraycopy(oldIds, 0, ids[key1], 0, oldIds.length);
				String[] oldKeys = keys[key1];
				keys[key1] = new String[size];
				System.arraycopy(oldKeys, 0, keys[key1], 0, oldKeys.length);
				Object[] oldValues = values[key1];
				values[key1] = new Object[ids[key1].length];
				System.arraycopy(oldValues, 0, values[key1], 0, oldValues.length);
			}
			// Inserts at iStart when that slot is empty or holds a larger id, otherwise just after
			// it; the shifts move later entries one place right into the spare slots the grow step
			// keeps.
			long unit = ids[key1][iStart];
			if (unit == 0) {
				ids[key1][iStart] = key2;
				keys[key1][iStart] = key;
				values[key1][iStart] = value;
			} else if (key2 < unit) {
				System.arraycopy(ids[key1], iStart, ids[key1], iStart + 1,
						ids[key1].length - iStart - 1);
				ids[key1][iStart] = key2;
				System.arraycopy(keys[key1], iStart, keys[key1], iStart + 1,
						keys[key1].length - iStart - 1);
				keys[key1][iStart] = key;
				System.arraycopy(values[key1], iStart, values[key1],
						iStart + 1, values[key1].length - iStart - 1);
				values[key1][iStart] = value;
			} else {
				System.arraycopy(ids[key1], iStart + 1, ids[key1], iStart + 2,
						ids[key1].length - iStart - 2);
				ids[key1][iStart + 1] = key2;
				System.arraycopy(keys[key1], iStart + 1, keys[key1],
						iStart + 2, keys[key1].length - iStart - 2);
				keys[key1][iStart + 1] = key;
				System.arraycopy(values[key1], iStart + 1, values[key1],
						iStart + 2, values[key1].length - iStart - 2);
				values[key1][iStart + 1] = value;
			}
			// Only a new key raises the count; replacing an existing value already returned false
			// above.
			last[key1]++;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Uses the same search as put; a missing key or any failure yields the Integer 0 rather than
	 * null, so a stored 0 looks the same as absence.
	 */
	public Object get(String key) {
		try {
			int key1 = key1(key);
			long key2 = key2(key);
			// For a bucket never written, ids[key1] is null, but last[key1] is 0, so the loop is
			// skipped and the null check below gives the not-found result.
			int i = 0, iStart = 0, iEnd = last[key1];
			while (iEnd > iStart) {
				i = (iStart + iEnd) / 2;
				long unit = ids[key1][i];
				if (key2 == unit) {
					return values[key1][i];
				} else if (unit == 0 || key2 < unit) {
					iEnd = i - 1;
				} else if (key2 > unit) {
					iStart = i + 1;
				}
			}
			if (ids[key1] != null && iStart < ids[key1].length && ids[key1][iStart] == key2) {
				return values[key1][iStart];
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Points the cursor just before the first entry of the lowest non-empty bucket; with no
	 * entries the cursor keeps its old position.
	 */
	public void reset() {
		for (int i = 0; i < ids.length; i++) {
			if (last[i] > 0) {
				posKey1 = i;
				posKey2 = -1;
				return;
			}
		}
	}

	/**
	 * Advances within the current bucket, then jumps to index 0 of the next bucket whose count is
	 * above zero; returns false when none follows, leaving the cursor on the last entry.
	 */
	public boolean next() {
		if (posKey2 + 1 < last[posKey1]) {
			posKey2++;
			return true;
		}

		if (posKey1 + 1 < ids.length) {
			for (int i = posKey1 + 1; i < ids.length; i++) {
				if (last[i] > 0) {
					posKey1 = i;
					posKey2 = 0;
					return true;
				}
			}
		}
		return false;
	}

	public String getKey() {
		try {
			return keys[posKey1][posKey2];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public Object getValue() {
		try {
			return values[posKey1][posKey2];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Cuts each allocated bucket to exactly last[i] slots, so any later put into such a bucket
	 * first takes the grow branch, since no spare slots remain.
	 */
	public void over() {
		try {
			for (int i = 0; i < ids.length; i++) {
				// 未使用的桶没有数组，跳过
				if (ids[i] == null) {
					continue;
				}
				long[] oldIds = ids[i];
				ids[i] = new long[last[i]];
				System.arraycopy(oldIds, 0, ids[i], 0, ids[i].length);
				String[] oldKeys = keys[i];
				keys[i] = new String[ids[i].length];
				System.arraycopy(oldKeys, 0, keys[i], 0, keys[i].length);
				Object[] oldValues = values[i];
				values[i] = new Object[ids[i].length];
				System.arraycopy(oldValues, 0, values[i], 0, values[i].length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Base-31 polynomial hash that wraps on int overflow, brought into 0..9999 by remainder and
	 * absolute value; "ab" gives 31*97 + 98 = 3105.
	 */
	private static int key1(String str) {
		int h = 0;
		for (int i = 0; i < str.length(); i++) {
			h = 31 * h + str.charAt(i);
		}
		h = Math.abs(h % 10000);
		h = h - h / 10000 * 10000;
		return h;
	}

	/**
	 * ELF-style hash: shifts in four bits per char and folds any bits 28-31 down by 24 places
	 * before clearing them; "ab" gives (97 << 4) + 98 = 1650.
	 */
	private static long key2(String str) {
		long hash = 0;
		long x = 0;
		for (int i = 0; i < str.length(); i++) {
			hash = (hash << 4) + str.charAt(i);
			if ((x = hash & 0xF0000000L) != 0) {
				hash ^= (x >> 24);
			}
			hash &= ~x;
		}
		return hash;
	}
}
