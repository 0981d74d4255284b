/*
 * Starts and stops the ad server process and builds its admin status text. main runs start-up in a
 * fixed order: configuration and logs via Para.init, the clock thread, IP and block lists unless
 * in debug mode, the device, zone and campaign services, the named monitor and request handlers,
 * and finally the HTTP server on Para.admin_port. The three services are static fields so that
 * Request.proc can reach them.
 */
package tv.quatevex.adv;

import com.quabevik.util.IP;
import com.quabevik.util.Util;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.quatevex.monitor.Monitor;
import tv.quatevex.monitor.Name;
import tv.quatevex.request.RequestAd;
import tv.quatevex.service.CampaignService;
import tv.quatevex.service.DeviceService;
import tv.quatevex.service.ZoneService;

public class Server {
	private static Logger logger = LoggerFactory.getLogger(Server.class.getName());

	private static String version = "v_0.3.8[2015-07-06 14:48]";
	private static Time timer;

	public static long startTime;
	public static DeviceService deviceService = new DeviceService();
	public static ZoneService zoneService = new ZoneService();
	public static CampaignService campaignService = new CampaignService();

	public static void main(String[] args) {
		try {
			System.out.println("=======main======");
			Para.init();

			// Starts the one-second clock that keeps the Time fields current for log stamps.
			timer = new Time(1000);
			timer.start();

			Server.startTime = System.currentTimeMillis();
			System.out.println("=======main0======");
			// Debug mode skips loading the IP location table and the blocked IP and MAC lists.
			if (!Para.debug) {
				IP.load(Para.mysql_ip, Para.mysql_port, Para.mysql_user, Para.mysql_pass, Para.mysql_db, "_ip");

				Blocked.loadIP();
				Blocked.loadMac();
			}
			System.out.println("=======main1======");

			deviceService.startService();
			zoneService.startService();
			campaignService.startService();

			System.out.println("=======main2======");
			String str = "joyadv server " + Server.version + " start at " + Util.getDate(System.currentTimeMillis()) + ",memory=" + Runtime.getRuntime().maxMemory();
			Para.logs[Para.LOG_SYSTEM].println(Time.time, str);

			Monitor.init(Name.WASU);
			RequestAd.init(Name.HISENSE);
			HttpServer server = new HttpServer();

			server.start(Para.admin_port);
		} catch (Exception e) {
			logger.error("exception", e);
		}
	}

	/**
	 * Stops only the campaign service, logs the elapsed milliseconds, sleeps two seconds, then
	 * ends the JVM with status 0.
	 */
	public static void stop() {
		try {
			long time = System.currentTimeMillis();

			campaignService.stopService();

			String str = "stop waste=" + (System.currentTimeMillis() - time) + "ms";
			Para.logs[Para.LOG_SYSTEM].println(Time.time, str);
			Thread.sleep(2000);

			System.exit(0);
		} catch (Exception e) {
			logger.error("exception", e);
		}
	}

	/**
	 * Appends sections according to the parameters present: mac or ip adds block-list status, zone
	 * and device add those services' status, and ip adds a location line. On any exception,
	 * returns the exception message.
	 */
	public static String status(HashMap<String, String> paras) {
		try {
			StringBuilder sb = new StringBuilder();

			String str = "joyadv Server " + Server.version + ",admin port=" + Para.admin_port + ",path_home=" + Para.path_home + "\r\n" + "System time=" + Time.time + ",Server Start="
					+ Util.getDetailDate(Server.startTime) + "\r\n";
			sb.append(str);

			str = Para.status();
			sb.append(str);

			sb.append("\r\n");
			str = campaignService.status(paras);
			sb.append(str);

			if (paras.containsKey("mac") || paras.containsKey("ip")) {
				str = Blocked.status(paras);
				sb.append(str);
			}
			
			if (paras.containsKey("zone")) {
				str = zoneService.status(paras);
				sb.append(str);
			}

			if (paras.containsKey("device")) {
				str = deviceService.status(paras);
				sb.append(str);
			}

			if (paras.containsKey("ip")) {
				String ip = paras.get("ip");
				str = "ip=" + ip;
				// a numeric ip is converted to dotted form
				if (ip.indexOf(".") < 0) {
					// A non-numeric value throws here, and the caught exception's message becomes
					// the whole status text.
					ip = IP.getIP(Long.parseLong(ip));
					str += ",ip=" + ip;
				}

				str += ",location=" + IP.getLocation(ip) + "\r\n";
				sb.append(str);
			}
			return sb.toString();
		} catch (Exception e) {
			logger.error("exception", e);
			return e.getMessage();
		}
	}
}
