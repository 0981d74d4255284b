/*
 * Writes two days of category 2 logs and one day of category 3 into a temporary directory;
 * readSingleLine then collects only the category 2 lines, three in all, into mSingleLine.
 */
package tv.quatevex.tmp;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class LogTest {
	@Test
	public void readSingleLineReadsAdRequestLogs() throws Exception {
		File dir = Files.createTempDirectory("logs").toFile();
		Files.write(new File(dir, "2015-07-06-2.log").toPath(), Arrays.asList("0,t,1.2.3.4,m1,1", "1,t,1.2.3.4,m2,1"));
		Files.write(new File(dir, "2015-07-07-2.log").toPath(), Arrays.asList("0,t,1.2.3.5,m1,1"));
		Files.write(new File(dir, "2015-07-07-3.log").toPath(), Arrays.asList("0,t,1.2.3.6,m1,1"));
		Log log = new Log(dir.getPath());
		log.readSingleLine();
		assertEquals(3, log.mSingleLine.size());
	}
}
