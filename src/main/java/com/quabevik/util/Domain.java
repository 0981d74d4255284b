/*
 * Keeps an in-memory table of domain names and numeric ids read from a database table: a map of
 * level-1 names, a map of all other levels, and a name array indexed by id. load replaces the
 * three static references together. getID, getName and getDomain read them, while getDomains and
 * contains turn a "|"-separated list into ids for membership tests. Id 0 means no match, and
 * lookups return 0 or "" when a name is unknown or anything fails.
 */
package com.quabevik.util;

import java.sql.ResultSet;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Domain {
	private static Logger logger = LoggerFactory.getLogger(Domain.class
			.getName());

	private static HashMap<String, Integer> domains;
	private static HashMap<String, Integer> subdomains;
	private static String[] names;

	public static String load(String ip, int port, String user, String pass,
			String db) {
		SQL sql = SQL.add(ip, port, user, pass, db);
		return load(sql);
	}

	public static String load(SQL sql) {
		try {
			// The maps are filled locally and published only after the result set is read, so a
			// failed load keeps the previous tables and readers do not see a half-filled map.
			HashMap<String, Integer> domains = new HashMap<String, Integer>();
			HashMap<String, Integer> subdomains = new HashMap<String, Integer>();
			String[] names = Domain.names;

			ResultSet rs = sql.select("select * from domain where valid=1 order by id");
			// Rows come ordered by id, so the last row has the largest id and sizes names: a
			// largest id of 57 gives 58 slots. With no rows, names keeps its previous array while
			// both maps end up empty.
			rs.last();
			if (rs.getRow() != 0) {
				int id = rs.getInt("id");
				names = new String[id + 1];
				rs.beforeFirst();
				while (rs.next()) {
					String name = rs.getString("name");
					id = rs.getInt("id");
					if (rs.getInt("level") == 1) {
						domains.put(name, id);
					} else {
						subdomains.put(name, id);
					}
					names[id] = name;
				}
				names[0] = "";
			}
			rs.close();
			Domain.domains = domains;
			Domain.subdomains = subdomains;
			Domain.names = names;
			return "刷新成功";
		} catch (Exception e) {
			logger.error("exception", e);
			return e.getMessage();
		}
	}

	/**
	 * Before the first load the maps are null, so the lookup fails into the catch and returns 0
	 * after logging; a name present in both maps resolves through domains first.
	 */
	public static int getID(String name) {
		try {
			if (name.isEmpty()) {
				return 0;
			} else if (domains.containsKey(name)) {
				return domains.get(name);
			} else if (subdomains.containsKey(name)) {
				return subdomains.get(name);
			} else {
				return 0;
			}
		} catch (Exception e) {
			logger.error("name=" + name, e);
			return 0;
		}
	}

	/**
	 * Ids that are not in the table leave null slots in names, and these come back as "".
	 */
	public static String getName(int id) {
		try {
			if (id < 0 || id >= names.length) {
				return "";
			} else {
				String str = names[id];
				if (str != null) {
					return str;
				} else {
					return "";
				}
			}
		} catch (Exception e) {
			logger.error("id=" + id, e);
			return "";
		}
	}

	/**
	 * Unknown names become -1 instead of 0, so contains never matches them against the 0 that
	 * getID and getDomainID return for unknown input; a list with one known and one unknown name
	 * gives [id, -1].
	 */
	public static int[] getDomains(String domains) {
		try {
			if (domains == null || domains.length() == 0) {
				return null;
			} else {
				String[] tmp = domains.split("\\|");
				int[] nums = new int[tmp.length];
				for (int i = 0; i < tmp.length; i++) {
					String str = tmp[i].trim();
					nums[i] = getID(str);
					if (nums[i] == 0) {
						nums[i] = -1;
					}
				}
				return nums;
			}
		} catch (Exception e) {
			logger.error("domains=" + domains, e);
			return null;
		}
	}

	public static boolean contains(int[] domains, int id) {
		if (domains == null) {
			return false;
		}
		for (int i = 0; i < domains.length; i++) {
			if (domains[i] == id) {
				return true;
			}
		}
		return false;
	}

	public static int getDomainID(String url) {
		try {
			String domain = getDomain(url);
			return getID(domain);
		} catch (Exception e) {
			logger.error("url=" + url, e);
			return 0;
		}
	}

	public static String getDomain(String url) {
		// 取主机部分，去掉www.前缀；先查子域名表，再按后缀规则截取主域名并查域名表
		try {
			if (url.isEmpty()) {
				return "";
			}
			int a;
			String domain;
			a = url.indexOf("/");
			if (a == 0) {
				return "";
			} else if (a == -1) {
				domain = url;
			} else {
				domain = url.substring(0, a);
			}

			// A host ending in a digit, such as an IPv4 address or a trailing port, gets no
			// domain.
			if (domain.charAt(domain.length() - 1) >= '0'
					&& domain.charAt(domain.length() - 1) <= '9') {
				return "";
			}
			if (domain.startsWith("www.")) {
				domain = domain.substring(4);
			}

			if (subdomains != null && subdomains.containsKey(domain)) {
				return domain;
			}

			// Suffixes are tried in this order and the first match wins, so ".com.cn" must stay
			// before ".cn"; otherwise "example.com.cn" would be cut to "com.cn".
			String[] domainRules = (".com|.com.cn|.net|.org|.net.cn|.org.cn|.gov.cn|.cn|.cc")
					.split("\\|");
			int i = 0;
			for (i = 0; i < domainRules.length; i++) {
				if (domain.endsWith(domainRules[i])) {
					break;
				}
			}
			if (i == domainRules.length) {
				return "";
			}
			// A host that is only the suffix, like ".com", leaves no label before it and returns
			// "".
			if (domain.length() - domainRules[i].length() - 1 < 0) {
				return "";
			}
			// Keeps the last label before the suffix: for "news.example.com.cn" with ".com.cn",
			// the search starts at index 11, finds the dot at 4 and yields "example.com.cn", which
			// must also be in domains.
			a = domain.lastIndexOf(".", domain.length()
					- domainRules[i].length() - 1);
			if (a >= 0) {
				domain = domain.substring(a + 1);
			}
			if (domains != null && domains.containsKey(domain)) {
				return domain;
			} else {
				return "";
			}
		} catch (Exception e) {
			logger.error("url=" + url, e);
			return "";
		}
	}
}
