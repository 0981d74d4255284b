/*
 * Maps IPv4 addresses to location strings read from a database table, and converts between dotted
 * text and a 32-bit number. load fills a static 256 by 256 grid keyed by the first two octets;
 * each cell holds a list of ranges over the last two octets. getLocation walks the list for an
 * address and returns the first range that contains it.
 */
package com.quabevik.util;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IP {
	private static Logger logger = LoggerFactory.getLogger(IP.class.getName());

	private static ArrayList<IP>[][] ips;

	/**
	 * A row covers addresses from ip3.ip5 up to ip4.ip6 within its first-two-octet prefix, both
	 * ends inclusive.
	 */
	private short ip3;
	private short ip4;
	private short ip5;
	private short ip6;
	private String location;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void load(String sIP, int port, String user, String pass,
			String db, String table) {
		try {
			// The new grid replaces the old one before the query runs, so lookups during or after
			// a failed load see only the rows read so far.
			ips = new ArrayList[256][256];

			SQL sql = SQL.add(sIP, port, user, pass, db);
			ResultSet rs = sql.select("select * from " + table);
			if (rs == null) {
				return;
			}
			rs.last();
			if (rs.getRow() == 0) {
				return;
			}

			rs.beforeFirst();
			while (rs.next()) {
				IP ip = new IP();
				ip.ip3 = rs.getShort("ip3");
				ip.ip4 = rs.getShort("ip4");
				ip.ip5 = rs.getShort("ip5");
				ip.ip6 = rs.getShort("ip6");
				ip.location = rs.getString("location");
				short ip1 = rs.getShort("ip1");
				short ip2 = rs.getShort("ip2");
				if (ips[ip1][ip2] == null) {
					ips[ip1][ip2] = new ArrayList();
				}
				ips[ip1][ip2].add(ip);
			}
		} catch (Exception e) {
			logger.error("exception", e);
		}
	}
	
	private static String defaultLocation = "";

	public static String getLocation(String ip) {
		try {
			String[] tmp = ip.split("\\.");
			short ip1 = Short.parseShort(tmp[0]);
			short ip2 = Short.parseShort(tmp[1]);
			short ip3 = Short.parseShort(tmp[2]);
			short ip4 = 0;
			// A three-part address is accepted and treated as having fourth octet 0.
			if (tmp.length > 3) {
				ip4 = Short.parseShort(tmp[3]);
			}
			// Parts above 255 would overrun the grid; a negative part throws and lands in the
			// catch.
			if (ip1 > 255 || ip2 > 255) {
				return defaultLocation;
			}
			ArrayList<IP> list = ips[ip1][ip2];
			if (list == null) {
				return defaultLocation;
			}
			Iterator<IP> iter = list.iterator();
			while (iter.hasNext()) {
				IP detail = iter.next();
				// When both ends share the third octet, only the fourth octet is checked against
				// ip5..ip6. Otherwise a third octet strictly inside passes, the start octet needs
				// a fourth octet of at least ip5, and the end octet at most ip6. Range 10.100 to
				// 12.50 accepts 11.7, 10.150 and 12.30, but not 10.50.
				if (ip3 < detail.ip3 || ip3 > detail.ip4) {
					continue;
				}
				if (detail.ip3 == detail.ip4) {
					if (ip4 < detail.ip5 || ip4 > detail.ip6) {

					} else {
						return detail.location;
					}
				} else if (ip3 > detail.ip3 && ip3 < detail.ip4) {
					return detail.location;
				} else if (ip3 == detail.ip3 && ip4 >= detail.ip5) {
					return detail.location;
				} else if (ip3 == detail.ip4 && ip4 <= detail.ip6) {
					return detail.location;
				}
			}
			return defaultLocation;
		} catch (Exception e) {
			logger.error("exception", e);
			return defaultLocation;
		}
	}

	// 机器中的IP/32位/10进制数
	public static String getIP(long ip) {
		// Reads the low 32 bits, most significant byte first: 3232235777 gives 192.168.1.1.
		try {
			short ip1 = (short) ((ip >> 24) & 0xff);
			short ip2 = (short) ((ip >> 16) & 0xff);
			short ip3 = (short) ((ip >> 8) & 0xff);
			short ip4 = (short) (ip & 0xff);
			String str = ip1 + "." + ip2 + "." + ip3 + "." + ip4;
			return str;
		} catch (Exception e) {
			logger.error("exception", e);
			return defaultLocation;
		}
	}

	/**
	 * Needs at least four parts and ignores any extra ones; text that fails to parse yields 0.
	 */
	public static long getIP(String ip) {
		try {
			String[] tmp = ip.split("\\.");
			short ip1 = Short.parseShort(tmp[0]);
			short ip2 = Short.parseShort(tmp[1]);
			short ip3 = Short.parseShort(tmp[2]);
			short ip4 = Short.parseShort(tmp[3]);
			long l = (((long) ip1) << 24) + (ip2 << 16) + (ip3 << 8) + ip4;
			return l;
		} catch (Exception e) {
			logger.error("exception", e);
			return 0;
		}
	}
}
