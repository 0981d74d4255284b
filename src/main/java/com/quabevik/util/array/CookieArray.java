/*
 * Maps long cookies to short locations with two parallel arrays sorted by cookie, where a zero
 * cookie marks an empty slot and last counts the filled entries. find locates a cookie by binary
 * search, or the slot next to where it belongs. add inserts at that slot, shifting both arrays
 * together, and getLocation searches the same way to return the paired location. over trims both
 * arrays to last once loading ends, and clear drops them.
 */
package com.quabevik.util.array;

public class CookieArray {
	private long[] cookies;
	private short[] locations;
	private int last;

	public CookieArray(int len) {
		this.cookies = new long[len];
		this.locations = new short[len];
	}

	public void clear() {
		this.cookies = null;
		this.locations = null;
	}

	public long[] getCookies() {
		return this.cookies;
	}

	public short[] getLocations() {
		return this.locations;
	}

	/**
	 * Returns -1 when num is already stored, otherwise a slot index near where it belongs, which
	 * add resolves by comparing against the cookie found there; after clear it returns 0.
	 */
	public int find(long num) {
		if (this.cookies == null) {
			return 0;
		}
		int iIndex = 0;
		int iStart = 0;
		for (int iEnd = this.last; iEnd > iStart;) {
			iIndex = (iStart + iEnd) / 2;
			long unit = this.cookies[iIndex];
			if (num == unit) {
				return -1;
			}
			// Zero slots are treated as larger than any cookie, so the search moves left over
			// unused space.
			if ((unit == 0L) || (num < unit)) {
				iEnd = iIndex - 1;
			} else {
				if (num <= unit)
					continue;
				iStart = iIndex + 1;
			}
		}
		if ((iStart < this.cookies.length) && (this.cookies[iStart] == num)) {
			return -1;
		}
		return iStart;
	}

	/**
	 * Returns 0 when the cookie is absent, the same value a stored location of 0 returns.
	 */
	public short getLocation(long cookie) {
		try {
			int iIndex = 0;
			int iStart = 0;
			for (int iEnd = this.last; iEnd > iStart;) {
				iIndex = (iStart + iEnd) / 2;

				long unit = this.cookies[iIndex];

				if (cookie == unit) {
					return this.locations[iIndex];
				}
				if ((unit == 0L) || (cookie < unit)) {
					iEnd = iIndex - 1;
				} else {
					if (cookie <= unit)
						continue;
					iStart = iIndex + 1;
				}

			}

			if ((iStart < this.cookies.length)
					&& (this.cookies[iStart] == cookie)) {
				return this.locations[iStart];
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Grows both arrays when iStart is past the end or fewer than 100 slots lie beyond last: by
	 * 100 below length 100, otherwise by a quarter, so 1000 slots become 1250. The new cookie then
	 * goes into an empty slot at iStart, before the cookie there if smaller, or right after it if
	 * larger, with the rest shifted one slot right.
	 */
	public boolean add(long cookie, short location, int iStart) {
		try {
			if ((iStart >= this.cookies.length)
					|| (this.last + 100 >= this.cookies.length)) {
				long[] oldCookies = this.cookies;
				int size = 0;
				if (this.cookies.length < 100)
					size = this.cookies.length + 100;
				else {
					size = this.cookies.length + this.cookies.length / 4;
				}
				this.cookies = new long[size];
				System.arraycopy(oldCookies, 0, this.cookies, 0,
						oldCookies.length);

				short[] oldLocations = this.locations;
				this.locations = new short[this.cookies.length];
				System.arraycopy(oldLocations, 0, this.locations, 0,
						oldLocations.length);
			}

			long unit = this.cookies[iStart];

			if (unit == 0L) {
				this.cookies[iStart] = cookie;
				this.locations[iStart] = location;
			} else if (cookie < unit) {
				System.arraycopy(this.cookies, iStart, this.cookies,
						iStart + 1, this.cookies.length - iStart - 1);
				this.cookies[iStart] = cookie;

				System.arraycopy(this.locations, iStart, this.locations,
						iStart + 1, this.locations.length - iStart - 1);
				this.locations[iStart] = location;
			} else {
				System.arraycopy(this.cookies, iStart + 1, this.cookies,
						iStart + 2, this.cookies.length - iStart - 2);
				this.cookies[(iStart + 1)] = cookie;

				System.arraycopy(this.locations, iStart + 1, this.locations,
						iStart + 2, this.locations.length - iStart - 2);
				this.locations[(iStart + 1)] = location;
			}
			this.last += 1;

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("iStart=" + iStart + ",cookies="
					+ this.cookies.length);
		}
		return false;
	}

	/**
	 * Returns false for a duplicate without changing anything.
	 */
	public boolean add(long cookie, short location) {
		try {
			int iStart = find(cookie);
			if (iStart < 0)
				return false;
			return add(cookie, location, iStart);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Cuts both arrays to last entries, so the next add takes the growth branch.
	 */
	public void over() {
		try {
			long[] oldCookies = this.cookies;
			this.cookies = new long[this.last];
			System.arraycopy(oldCookies, 0, this.cookies, 0, this.cookies.length);

			short[] oldLocations = this.locations;
			this.locations = new short[this.cookies.length];
			System.arraycopy(oldLocations, 0, this.locations, 0,
					this.locations.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
