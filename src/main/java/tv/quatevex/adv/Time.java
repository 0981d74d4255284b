/*
 * Background thread that, every wait milliseconds, refreshes the shared static clock fields, tells
 * Log the current date and epoch second, and flushes the SQL connection when one exists. Other
 * classes read Time.time for log timestamps.
 */
package tv.quatevex.adv;

import com.quabevik.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Time extends Thread {
	private static Logger logger = LoggerFactory.getLogger(Time.class.getName());
	
	public static volatile int now;
	public static volatile String date;
	public static volatile String time;
	public static volatile short year;
	public static volatile byte month;
	public static volatile byte day;
	public static volatile byte hour;
	public static volatile byte min;
	
	public int wait = 0;
	public int max = 0;
	public int num = 0;

	public Time(int num) {
		this.wait = num;
	}

	public void run() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// An exception is logged and the inner loop restarts, so the thread never leaves run.
		while (true) {
			try {
				while (true) {
					// Fields are cut from fixed positions of the yyyy-MM-dd HH:mm:ss text:
					// characters 0-3 give the year, 5-6 the month, 8-9 the day, 11-12 the hour,
					// 14-15 the minute, and the first ten the date.
					Time.time = sdf.format(new Date());
					Time.year = Short.parseShort(time.substring(0, 4));
					Time.month = Byte.parseByte(time.substring(5, 7));
					Time.day = Byte.parseByte(time.substring(8, 10));
					Time.hour = Byte.parseByte(time.substring(11, 13));
					Time.min = Byte.parseByte(time.substring(14, 16));
					Time.date = Time.time.substring(0, 10);
					Time.now = (int) (System.currentTimeMillis() / 1000);

					// The fields are set before the first sleep, so readers see values as soon as
					// the thread has run once.
					sleep(this.wait);
					Log.fresh(Time.date, Time.now);
					if (Para.sqlServer != null) {
						Para.sqlServer.flush();
					}
				}
			} catch (Exception e) {
				logger.error("exception", e);
			}
		}
	}
}
