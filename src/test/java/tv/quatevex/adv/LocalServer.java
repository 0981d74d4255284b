/*
 * Starts the server under test once per JVM: it resets the md_ tables and _ip to a fixed set of
 * rows, writes a server.conf into a temporary home, runs Server.main on a background thread and
 * polls until the server answers. Tests then talk to it through get, a raw HTTP/1.1 client over a
 * socket, and wait on its daily log files through log. main runs the same server in a separate JVM
 * and takes the home directory as its argument.
 */
package tv.quatevex.adv;

import com.quabevik.util.SQL;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The server of the tests: test rows in the MariaDB that .ci/run starts, then Server.main in a thread. */
public class LocalServer {
	/**
	 * Admin port written into the shared server's config and used by get(path).
	 */
	public static final int PORT = 3199;
	/**
	 * Temporary home of the shared server; it stays null until start has run, which makes it the
	 * started flag as well.
	 */
	public static File home;

	/**
	 * Each call goes through SQL.add with the local database settings, the same ones that home
	 * writes into server.conf.
	 */
	public static SQL sql() {
		return SQL.add("127.0.0.1", 3306, "joyadv", "joyadv", "addata");
	}

	/**
	 * Run in order by start; each table is truncated before it is filled, so a rerun against the
	 * same database begins from the same rows, and any statement that fails aborts the start.
	 */
	static final String[] ROWS = {
			"truncate md_lov", "truncate md_block_mac", "truncate md_block_ip", "truncate md_zones", "truncate md_publications", "truncate md_ad_unit_device",
			"truncate md_devices", "truncate md_device_package_matrix", "truncate md_campaigns", "truncate md_campaign_targeting", "truncate md_ad_units",
			"truncate md_reporting", "truncate md_campaign_limit", "truncate md_campaign_paiqi", "truncate _ip",
			"insert into md_lov values ('screen_type','001','1920x1080'),('screen_type','002','1920x720')",
			"insert into md_block_mac values ('aa:bb:cc:dd:ee:01')",
			// 203.0.113.200 - 203.0.113.210
			"insert into md_block_ip values (3405803976,3405803986)",
			"insert into _ip values (203,0,113,113,0,255,'110100')",
			"insert into md_publications values (1,'pub',0),(20,'pub20',0)",
			"insert into md_zones (entry_id,publication_id,zone_hash,zone_name,zone_type,zone_width,zone_height) values (1,1,'zopen','open','open',0,0),"
					+ "(2,1,'zbanner','banner','banner',320,50),(3,1,'zinter','inter','interstitial',0,0),(4,1,'zgeo','geo','banner',728,90),(5,1,'zmini','mini','mini_interstitial',0,0),"
					+ "(6,1,'zquality','quality','banner',300,250),(7,20,'zpub','pub20','open',0,0),(8,1,'zprev','prev','previous',0,0)",
			"insert into md_devices values (1,1,'tvbrand','mv1','brand',0),(2,1,'tvx1','mv2','brand',0),(3,1,'tvx2','mv3','brand',0)",
			"insert into md_device_package_matrix values (1,7),(3,7)",
			// 1 runs everywhere, 2 has a quota for today, 3 only targets zone 99, 4 only the location 110100, 5 only devices with package 7
			"insert into md_campaigns (campaign_id,campaign_name,campaign_start,campaign_end,publication_target,country_target,quality_target) values (1,'c1','2000-01-01','2099-12-31',1,1,1),"
					+ "(2,'c2','2000-01-01','2099-12-31',1,1,1),(3,'c3','2000-01-01','2099-12-31',2,1,1),(4,'c4','2000-01-01','2099-12-31',1,2,1),(5,'c5','2000-01-01','2099-12-31',1,1,2)",
			// 6 is a video campaign for the category sports
			"insert into md_campaigns (campaign_id,campaign_name,campaign_start,campaign_end,video_target) values (6,'c6','2000-01-01','2099-12-31',1)",
			"insert into md_campaign_limit values (1,1,1000,1000,NULL),(2,1,1000,1000,NULL),(3,1,1000,1000,NULL),(4,1,1000,1000,NULL),(5,1,1000,1000,NULL),(6,1,1000,1000,NULL)",
			"insert into md_campaign_paiqi (campaign_id,day,num_origin) values (2,curdate(),5000)",
			"insert into md_campaign_targeting values (3,'placement','99'),(4,'geo','110100'),(5,'quality','7'),(6,'video','sports')",
			"insert into md_ad_units (adv_id,campaign_id,unit_hash,creative_unit_type,adv_type,adv_width,adv_height,adv_creative_url,adv_click_opentype,adv_status,adv_start,adv_end) values "
					+ "(1,1,'uopen','open',2,0,0,'http://cdn.example/open.mp4','external',1,'2000-01-01','2099-12-31'),"
					+ "(2,1,'ubanner','banner',2,320,50,'http://cdn.example/banner.png','external',1,'2000-01-01','2099-12-31'),"
					+ "(3,1,'uinter','interstitial',1,1920,1080,'http://cdn.example/inter.png','external',1,'2000-01-01','2099-12-31'),"
					+ "(4,3,'ufixed','open',2,0,0,'http://cdn.example/fixed.mp4','external',1,'2000-01-01','2099-12-31'),"
					+ "(5,4,'ugeo','banner',2,728,90,'http://cdn.example/geo.png','external',1,'2000-01-01','2099-12-31'),"
					+ "(7,5,'uquality','banner',2,300,250,'http://cdn.example/quality.png','external',1,'2000-01-01','2099-12-31'),"
					+ "(8,1,'usize','open',1,1920,720,'http://cdn.example/size.png','external',1,'2000-01-01','2099-12-31'),"
					+ "(9,3,'upause','open',2,0,0,'http://cdn.example/pause.mp4','external',1,'2000-01-01','2099-12-31'),"
					+ "(10,6,'uvideo','previous',2,0,0,'http://cdn.example/video.mp4','external',1,'2000-01-01','2099-12-31'),"
					+ "(11,1,'uplain','previous',2,0,0,'http://cdn.example/plain.mp4','external',1,'2000-01-01','2099-12-31'),"
					+ "(6,1,'umon','open',2,0,0,'http://cdn.example/mon.mp4','external',0,'2000-01-01','2099-12-31')",
			"insert into md_ad_unit_device values (4,'box-fixed','sn1','zopen'),(4,'box-gone','sn2','zopen'),(9,'box-pause','sn3','zopen')" };

	/**
	 * The null check under the class lock lets several test classes call start while only the
	 * first one sets up rows and launches the server.
	 */
	public static synchronized void start() throws Exception {
		if (home != null) {
			return;
		}
		SQL sql = sql();
		for (String row : ROWS) {
			if (!sql.execute(row)) {
				throw new IllegalStateException(row);
			}
		}
		home = home(PORT);
		// Set before Server.main runs, in the same order that main below follows.
		Para.path_home = home.getPath() + "/";
		new Thread(() -> Server.main(new String[0])).start();
		// ready once the campaigns are loaded and their limits saved
		for (int i = 0; i < 300; i++) {
			ResultSet rs = sql.select("select count(*) from md_campaign_limit where last_refresh is null");
			rs.next();
			// get returns an empty string while nothing listens, so the check fails until the
			// admin port answers cmd=12; 300 tries of 100 ms give the server about 30 seconds.
			if (rs.getInt(1) == 0 && get("/?cmd=12").endsWith("version:1.2.0")) {
				return;
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("server not started");
	}

	/**
	 * Writes a minimal server.conf with the admin port and the local database settings into a
	 * fresh temporary directory, so each server gets its own home, config and logs.
	 */
	public static File home(int port) throws Exception {
		File dir = Files.createTempDirectory("joyadv").toFile();
		try (PrintWriter out = new PrintWriter(new File(dir, "server.conf"))) {
			out.println("admin_port=" + port + "\nmysql_ip=127.0.0.1\nmysql_port=3306\nmysql_user=joyadv\nmysql_pass=joyadv\nmysql_db=addata");
		}
		return dir;
	}

	/** the whole answer, status line and headers included; "" when the server closes without one */
	public static String get(int port, String path) {
		return get(port, path, "");
	}

	/** headers: more header lines, each ending in \r\n */
	public static String get(int port, String path, String headers) {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			OutputStream out = socket.getOutputStream();
			// The empty line after the extra headers ends the request.
			out.write(("GET " + path + " HTTP/1.1\r\nHost: localhost\r\n" + headers + "\r\n").getBytes(StandardCharsets.UTF_8));
			InputStream in = socket.getInputStream();
			byte[] buf = new byte[65536];
			int len = 0;
			// Reads until the server closes the connection or the 64 KiB buffer is full, where a
			// read of length zero returns 0 and ends the loop, so longer answers stop at 65536
			// bytes.
			for (int n; (n = in.read(buf, len, buf.length - len)) > 0;) {
				len += n;
			}
			return new String(buf, 0, len, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	public static String get(String path) {
		return get(PORT, path);
	}

	/** waits until today's log of the category holds a line that matches the pattern */
	public static boolean log(File home, int cate, String regex) throws Exception {
		// Log files are named yyyy-MM-dd-category.log under home/logs, so only lines written today
		// are seen.
		File file = new File(home, "logs/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "-" + cate + ".log");
		for (int i = 0; i < 50; i++) {
			// (?s) lets .* span line breaks, so the pattern may match anywhere in the file; the
			// file is reread every 100 ms for up to 50 tries, about 5 seconds.
			if (file.exists() && new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).matches("(?s).*" + regex + ".*")) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	public static boolean log(int cate, String regex) throws Exception {
		return log(home, cate, regex);
	}

	/**
	 * Entry point for a child JVM: args[0] is the home directory, given with a trailing slash as
	 * start builds it.
	 */
	public static void main(String[] args) {
		Para.path_home = args[0];
		Server.main(args);
	}
}
