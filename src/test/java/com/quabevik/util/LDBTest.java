/*
 * Exercises LDB in a temporary directory: put then get round-trips a value, add appends bytes to
 * the stored value, delete removes it, and get after close yields null rather than throwing.
 */
package com.quabevik.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;

public class LDBTest {
	@Test
	public void putGetAddDelete() throws Exception {
		LDB ldb = new LDB();
		assertTrue(ldb.setup(Files.createTempDirectory("ldb").toString(), "test", 8, 4, 100));
		byte[] key = "k".getBytes();
		assertTrue(ldb.put(key, new byte[] { 1, 2 }));
		assertArrayEquals(new byte[] { 1, 2 }, ldb.get(key));
		assertTrue(ldb.add(key, new byte[] { 3 }));
		assertArrayEquals(new byte[] { 1, 2, 3 }, ldb.get(key, false, false));
		ldb.delete(key);
		assertNull(ldb.get(key));
		ldb.close();
		assertNull(ldb.get(key));
	}
}
