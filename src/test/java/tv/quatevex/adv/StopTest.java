/*
 * Starts a second server in a child JVM with its own port and home, stops it with cmd=2 and checks
 * that on the way out it writes campaign 50's amount left back to md_campaign_limit and logs a
 * stop line with its duration. Campaign 50 is inserted before the child starts, so the child loads
 * it at startup.
 */
package tv.quatevex.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.ResultSet;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.quabevik.util.SQL;

public class StopTest {
	private static final int PORT = 3198;

	/** cmd=2 exits the JVM: the server runs in a child JVM, with a campaign only it holds */
	@Test
	public void stopSavesLimitsAndLogs() throws Exception {
		SQL sql = LocalServer.sql();
		sql.execute("replace into md_campaigns (campaign_id,campaign_name,campaign_start,campaign_end,del_flg) values (50,'stop','2000-01-01','2099-12-31',0)");
		sql.execute("replace into md_campaign_limit values (50,1,100,77,NULL)");
		File home = LocalServer.home(PORT);
		Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), LocalServer.class.getName(), home.getPath() + "/")
				.redirectErrorStream(true).redirectOutput(new File(home, "out.txt")).start();
		try {
			// Waits up to about 30 seconds for the child to report the 77 it loaded.
			for (int i = 0; i < 300 && !LocalServer.get(PORT, "/?cmd=3&campaign=50").contains("total_amount_left=77"); i++) {
				Thread.sleep(100);
			}
			// Zeroing the row while the child holds 77 means that reading 77 afterwards shows the
			// stop wrote it back.
			sql.execute("update md_campaign_limit set total_amount_left=0 where campaign_id=50");
			LocalServer.get(PORT, "/?cmd=2");
			assertTrue(child.waitFor(30, TimeUnit.SECONDS));
			assertEquals(0, child.exitValue());

			ResultSet rs = sql.select("select total_amount_left from md_campaign_limit where campaign_id=50");
			rs.next();
			assertEquals(77, rs.getInt(1));
			assertTrue(LocalServer.log(home, Para.LOG_SYSTEM, ",stop waste=\\d+ms\r\n"));
		} finally {
			// Kills the child if it still runs and removes campaign 50, so the rows set up by
			// LocalServer are left as they were.
			child.destroyForcibly();
			sql.execute("delete from md_campaigns where campaign_id=50");
			sql.execute("delete from md_campaign_limit where campaign_id=50");
		}
	}
}
