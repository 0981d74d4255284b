/*
 * Checks the static helpers of Util, then rename, which replaces an existing target and leaves the
 * source file in place when the move fails.
 */
package com.quabevik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class UtilTest {
	@Test
	public void helpers() {
		// getIntDate packs yyyy-MM-dd as yyMMdd: 2015-07-06 gives 150706.
		assertEquals(150706, Util.getIntDate("2015-07-06"));
		// chInStr gives the index of an item in a dash-separated list, here 7 at position 1, and
		// -1 when the item is absent.
		assertEquals(1, Util.chInStr("7", "3-7-9"));
		assertEquals(-1, Util.chInStr(8, "3-7-9"));
		// getPara reads key#value pairs split by |; a missing key gives an empty string.
		assertEquals("2", Util.getPara("a#1|b#2", "b"));
		assertEquals("", Util.getPara("a#1|b#2", "c"));

		assertEquals("abc.com", Util.getMainDomain("news.abc.com/x"));
		assertEquals("abc.net.cn", Util.getMainDomain("www.abc.net.cn"));

		assertEquals(0x0a1b2c3d4e5L, Util.cookie("0a-1b-2c-3d-4e-5f"));
		assertEquals(0x123456789abcdefL, Util.cookie("123456789abcdef"));
	}

	@Test
	public void rename() throws Exception {
		File dir = Files.createTempDirectory("util").toFile();
		File src = new File(dir, "a.log");
		Files.write(src.toPath(), "a".getBytes());
		Files.write(new File(dir, "b.log").toPath(), "b".getBytes());
		Util.rename(src, dir + "/b.log");
		assertEquals("a", new String(Files.readAllBytes(new File(dir, "b.log").toPath())));

		// a move that fails keeps the file
		Files.write(src.toPath(), "c".getBytes());
		Util.rename(src, dir + "/no/c.log");
		assertTrue(src.exists());
	}
}
