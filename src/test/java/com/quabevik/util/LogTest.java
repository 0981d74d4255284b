/*
 * Registers log category 99 under a temporary directory, writes two lines and flushes them with
 * fresh, expecting one file per day named date-category.log whose lines hold a running index, the
 * tag and the text, each ending in CRLF.
 */
package com.quabevik.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class LogTest {
	@Test
	public void bufferedAndWrittenPerDay() throws Exception {
		File dir = Files.createTempDirectory("log").toFile();
		Log log = Log.add(99, dir.getPath() + "/");
		log.println("t1", "first");
		log.println("t2", "second");
		String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		Log.fresh(date, (int) (System.currentTimeMillis() / 1000));
		assertEquals("0,t1,first\r\n1,t2,second\r\n", new String(Files.readAllBytes(new File(dir, date + "-99.log").toPath()), "UTF-8"));
	}
}
