/*
 * Checks ArrayMap with String keys: put answers true for a new key and false when it overwrites,
 * get gives 0 for a missing key, and reset followed by next walks the entries.
 */
package com.quabevik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

public class ArrayMapTest {
	@Test
	public void putGetIterate() {
		ArrayMap map = new ArrayMap();
		assertTrue(map.put("alpha", 1));
		assertTrue(map.put("beta", 2));
		// its hash code is Integer.MIN_VALUE
		assertTrue(map.put("polygenelubricants", 3));
		assertFalse(map.put("alpha", 4));
		assertEquals(4, map.get("alpha"));
		assertEquals(3, map.get("polygenelubricants"));
		assertEquals(0, map.get("gamma"));

		HashMap<String, Object> seen = new HashMap<>();
		// Iteration starts with reset; getKey and getValue read the entry that the last successful
		// next moved to.
		map.reset();
		while (map.next()) {
			seen.put(map.getKey(), map.getValue());
		}
		assertEquals(3, seen.size());
		assertEquals(2, seen.get("beta"));
	}
}
