/*
 * Tests the sorted arrays: LongArray keeps unique longs in ascending order and grows past its
 * capacity; CookieArray and MatchArray store a short location or a string alongside each sorted
 * key; ByteArray writes typed values and reads them back in the same order. content copies only
 * the first getSize values, because getData can hold unused slots beyond them.
 */
package com.quabevik.util.array;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ArraysTest {
	private static long[] content(LongArray array) {
		return Arrays.copyOf(array.getData(), array.getSize());
	}

	@Test
	public void longArray() {
		LongArray full = new LongArray(new long[] { 10, 20, 30, 40 });
		assertTrue(full.add(50));
		assertTrue(full.exist(50));
		// A duplicate answers false and leaves the array as it was; 25 then lands between 20 and
		// 30.
		assertFalse(full.add(20));
		assertTrue(full.add(25));
		assertArrayEquals(new long[] { 10, 20, 25, 30, 40, 50 }, content(full));

		LongArray small = new LongArray(new long[] { 10, 20, 30 });
		small.add(15);
		assertArrayEquals(new long[] { 10, 15, 20, 30 }, content(small));
		assertEquals(1, small.getPosition(15));
		// remove answers false for a value not held, such as 21.
		assertTrue(small.remove(20));
		assertFalse(small.remove(21));
		small.over();
		// After over, add still keeps order: with 10, 15, 30 left, 5 goes to the front.
		small.add(5);
		assertArrayEquals(new long[] { 5, 10, 15, 30 }, content(small));

		// From capacity 2, five adds in mixed order grow the array and end sorted as 1, 3, 5, 7,
		// 9.
		LongArray grown = new LongArray(2);
		for (long n : new long[] { 9, 3, 7, 1, 5 }) {
			grown.add(n);
		}
		assertArrayEquals(new long[] { 1, 3, 5, 7, 9 }, content(grown));

		LongArray set = new LongArray(3);
		// setData writes by index, and writing slots 0 to 2 brings the size to 3; values given in
		// order stay as given.
		set.setData(0, 10);
		set.setData(1, 20);
		set.setData(2, 30);
		assertEquals(3, set.getSize());
		set.over();
		assertArrayEquals(new long[] { 10, 20, 30 }, set.getData());
		// the largest value of a full array
		assertTrue(set.remove(30));
		assertFalse(set.exist(30));
	}

	@Test
	public void cookieArray() {
		CookieArray cookies = new CookieArray(2);
		for (long n : new long[] { 9, 3, 7, 1, 5 }) {
			assertTrue(cookies.add(n, (short) (n * 10)));
		}
		// A repeated key is refused and keeps its first location; getLocation gives 0 for a key
		// not held.
		assertFalse(cookies.add(7, (short) 1));
		assertEquals(50, cookies.getLocation(5));
		assertEquals(0, cookies.getLocation(4));
		cookies.over();
		assertArrayEquals(new long[] { 1, 3, 5, 7, 9 }, cookies.getCookies());
		assertArrayEquals(new short[] { 10, 30, 50, 70, 90 }, cookies.getLocations());
	}

	@Test
	public void matchArray() {
		MatchArray matchs = new MatchArray(2);
		for (long n : new long[] { 9, 3, 7, 1, 5 }) {
			assertTrue(matchs.add(n, "m" + n));
		}
		assertFalse(matchs.add(3, "again"));
		assertEquals("m7", matchs.getMatch(7));
		// getMatch gives an empty string for a key not held.
		assertEquals("", matchs.getMatch(8));
		matchs.over();
		assertArrayEquals(new long[] { 1, 3, 5, 7, 9 }, matchs.getCookies());
	}

	@Test
	public void byteArray() {
		// The int passed here is written first, which is why the reader's first readInt gives 7.
		ByteArray out = new ByteArray(7);
		out.writeLong(-2L);
		out.writeShort((short) 300);
		out.writeByte((byte) 5);
		out.writeDouble(1.5);
		out.writeUTF("广告ad");
		out.writeString("text");
		ByteArray in = new ByteArray(out.getData());
		assertEquals(7, in.readInt());
		assertEquals(-2L, in.readLong());
		assertEquals(300, (short) in.readShort());
		assertEquals(5, in.readByte());
		assertEquals(1.5, in.readDouble(), 0);
		assertEquals("广告ad", in.readUTF());
		assertEquals("text", in.readString());
		assertEquals(0, in.remaining());
		// Reading past the end gives 0 rather than throwing.
		assertEquals(0L, in.readLong());

		// the data of a read buffer stay whole, read or not
		byte[] data = out.getData();
		assertArrayEquals(data, new ByteArray(data).getData());
		in = new ByteArray(data);
		in.readInt();
		assertArrayEquals(data, in.getData());
	}
}
