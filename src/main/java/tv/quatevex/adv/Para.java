/*
 * Holds process-wide configuration and shared resources as static state: filesystem paths,
 * database settings, URL prefixes, feature flags, the log channels indexed by the LOG_ constants,
 * and a two-level lookup table loaded from the database. init must run before the rest: it fixes
 * the home path, creates the report and log directories, opens one Log per array slot, overrides
 * defaults from key=value lines in server.conf, opens the SQL connection and then calls reload to
 * fill paras. Other classes read values through getValue, write through logs[...], and call debug,
 * which writes only while the debug flag is set.
 */
package tv.quatevex.adv;

import com.quabevik.util.Log;
import com.quabevik.util.SQL;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Para {
	private static Logger logger = LoggerFactory.getLogger(Para.class.getName());
	public static final String mVersion = "1.2.0";

	public static boolean debug = false;
	public static String prix = "";
	public static String path_home = "/home/joyadv/";
	public static String path_report;
	public static int admin_port = 3099;

	// mysql
	public static String mysql_ip = "127.0.0.1";
	public static int mysql_port = 3306;
	public static String mysql_user = "root";
	public static String mysql_pass = "";
	public static String mysql_db = "addata";

	public static SQL sqlServer;
	/**
	 * Outer key is the md_lov key column and the inner map goes from code to value; reload fills
	 * it and getValue reads it.
	 */
	public static HashMap<String, HashMap<String, String>> paras = new HashMap<>();

	public static String serverprefix = "http://";
	public static String serverhost = "www.adhost.example/advapi";

	public static String requestPrix = "/advapi/v1/mdrequest?";
	public static String clickPrix = "/advapi/v1/mdclick?";
	public static String trackPrix = "/advapi/v1/mdtrack?";

	public static String monitorPrix = "/advapi/v1/monitor?";
	public static String wasuMonitorPrix = "/monitor?";

	public static String hisenseRequestPrix = "/hisense/request?";

	public static String mdclick = "v1/mdclick";
	public static String mdtrack = "v1/mdtrack";

	/**
	 * When true, Request.proc answers every call with the no-ads code before building a request.
	 */
	public static boolean MAD_MAINTENANCE = false;
	public static boolean MAD_CLICK_ALWAYS_EXTERNAL = false;

	// 记录监播的日志。
	public final static int LOG_MONITOR = 1;
	// 记录广告的信息，如果是网盟，应包括网盟的广告ID
	public final static byte LOG_ADV = 2;
	public final static int LOG_TRACK = 3;
	public final static int LOG_CLICK = 4;
	public final static int LOG_BASE = 10;
	public final static int LOG_SYSTEM = 11;
	public final static int LOG_HTTP = 12;
	public final static int LOG_DEBUG = 13;
	public final static int LOG_ERROR = 14;
	public final static int LOG_NOADS = 15;
	public final static int LOG_WASU = 16;

	/**
	 * Seventeen slots, so every LOG_ constant up to LOG_WASU = 16 is a valid index; init fills all
	 * slots, including the unnamed indices 0 and 5 to 9.
	 */
	public static Log[] logs = new Log[17];
	public final static byte[] values = new byte[1];

	public static void init() {
		try {
			// On Windows the home path gets a drive prefix and becomes d:/home/joyadv/; the report
			// and log paths are built from path_home afterwards, so this step must come first.
			if (System.getProperty("os.name").toUpperCase().contains("WINDOWS")) {
				prix = "d:";
				path_home = prix + path_home;
			}

			path_report = path_home + "report/";
			File file = new File(path_report);
			file.mkdirs();

			for (int i = 0; i < logs.length; i++) {
				logs[i] = Log.add(i, path_home + "logs/");
			}

			file = new File(path_home + "logs/");
			file.mkdirs();

			FileReader fr = new FileReader(path_home + "server.conf");
			BufferedReader br = new BufferedReader(fr);

			while (true) {
				String str = br.readLine();
				if (str == null) {
					break;
				}
				// Lines without '=' are skipped and unknown keys are ignored; for example,
				// mysql_port=3307 sets mysql_port to 3307.
				String[] tmp = str.split("=");
				if (tmp.length < 2) {
					continue;
				}

				if (tmp[0].equals("admin_port")) {
					// A non-numeric port throws into the outer catch, which skips the rest of the
					// file, the SQL connection and reload.
					admin_port = Integer.parseInt(tmp[1]);
				} else if (tmp[0].equals("mysql_ip")) {
					mysql_ip = tmp[1];
				} else if (tmp[0].equals("mysql_port")) {
					mysql_port = Integer.parseInt(tmp[1]);
				} else if (tmp[0].equals("mysql_user")) {
					mysql_user = tmp[1];
				} else if (tmp[0].equals("mysql_pass")) {
					mysql_pass = tmp[1];
				} else if (tmp[0].equals("mysql_db")) {
					mysql_db = tmp[1];
				} else if (tmp[0].equals("serverprefix")) {
					serverprefix = tmp[1];
				} else if (tmp[0].equals("serverhost")) {
					serverhost = tmp[1];
				}
			}
			br.close();

			// The connection uses the values after server.conf overrides, so it must follow the
			// loop.
			sqlServer = SQL.add(mysql_ip, mysql_port, mysql_user, mysql_pass, mysql_db);

			reload();
		} catch (Exception e) {
			logger.error("exception", e);
		}
	}

	/**
	 * Returns "" for an unknown type but null for a known type without that code, so callers must
	 * check for both.
	 */
	public static String getValue(String type, String code) {
		try {
			HashMap<String, String> map = paras.get(type);
			if (map == null) {
				return "";
			}
			return map.get(code);
		} catch (Exception e) {
			logger.error("exception", e);
			return "";
		}
	}

	/**
	 * Merges rows into paras without clearing it, so rows removed from the table stay, and a
	 * repeated key and code keeps the last value read. last and getRow count the rows; zero rows
	 * return early, otherwise beforeFirst rewinds the cursor for the loop.
	 */
	public static void reload() {
		try {
			String str = "select * from md_lov";
			ResultSet rs = sqlServer.select(str);
			rs.last();
			if (rs.getRow() == 0) {
				return;
			}
			rs.beforeFirst();
			while (rs.next()) {
				str = rs.getString("key");

				HashMap<String, String> map = paras.get(str);
				if (map == null) {
					map = new HashMap<>();
					paras.put(str, map);
				}
				map.put(rs.getString("code"), rs.getString("value"));
			}
		} catch (Exception e) {
			logger.error("exception", e);
		}
	}

	/**
	 * Logs the message, runs an external program with the message as an argument, waits for it to
	 * exit, then copies its standard output line by line to the logger; any failure is only
	 * logged.
	 */
	public static void sendErrorMsg(String message) {
		try {
			logger.info(message);

			String[] cmds = { "/usr/local/fetion/fetion", "--mobile=10000000001", "--pwd=YOUR_PASSWORD", "--to=10000000002", "--msg-utf8=\"" + message + "\"" };

			Process pro = Runtime.getRuntime().exec(cmds);
			pro.waitFor();
			InputStream in = pro.getInputStream();
			BufferedReader read = new BufferedReader(new InputStreamReader(in));
			String line = null;
			while ((line = read.readLine()) != null) {
				logger.info(line);
			}
		} catch (Exception e) {
			logger.error("exception", e);
		}
	}

	/**
	 * Writes to the LOG_DEBUG channel with the current Time.time stamp, and only while debug is
	 * true.
	 */
	public static void debug(String str) {
		if (debug) {
			logs[LOG_DEBUG].println(Time.time, str);
		}
	}

	public static void println(String str) {
		System.out.println(str);
	}

	/**
	 * Reports the admin port and database location without the user name or password.
	 */
	public static String status() {
		try {
			String str = "admin_port=" + admin_port + ",mysql_ip=" + mysql_ip + ",mysql_port=" + mysql_port + ",mysql_db=" + mysql_db + "\r\n";

			return str;
		} catch (Exception e) {
			logger.error("exception", e);
			return e.getMessage();
		}
	}
}
