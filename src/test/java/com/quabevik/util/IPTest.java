/*
 * Loads IP location ranges from a throwaway copy of _ip and checks that getLocation returns the
 * code of the range holding an address, with an empty string outside every range, and that getIP
 * converts between dotted and numeric form.
 */
package com.quabevik.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import tv.quatevex.adv.LocalServer;

public class IPTest {
	@Test
	public void loadAndLocate() {
		SQL sql = LocalServer.sql();
		sql.execute("create or replace table ip_test like _ip");
		// 198.51.100.0-198.51.102.127, and 198.51.110.0-198.51.110.15
		sql.execute("insert into ip_test values (198,51,100,102,0,127,'310000'),(198,51,110,110,0,15,'440300')");
		IP.load("127.0.0.1", 3306, "joyadv", "joyadv", "addata", "ip_test");
		// The lookups below run after the drop, so they are answered from what load read and not
		// from the table.
		sql.execute("drop table ip_test");

		assertEquals("310000", IP.getLocation("198.51.101.200"));
		assertEquals("310000", IP.getLocation("198.51.102.127"));
		assertEquals("", IP.getLocation("198.51.102.128"));
		assertEquals("440300", IP.getLocation("198.51.110.15"));
		assertEquals("", IP.getLocation("198.51.110.16"));
		assertEquals("", IP.getLocation("192.0.2.1"));

		// 198·2^24 + 51·2^16 + 100·2^8 + 0 = 3325256704.
		assertEquals(3325256704L, IP.getIP("198.51.100.0"));
		assertEquals("198.51.100.0", IP.getIP(3325256704L));
	}
}
