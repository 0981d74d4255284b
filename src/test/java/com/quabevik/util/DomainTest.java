/*
 * Fills the domain table through the SQL helper, reloads Domain from it and checks the lookups:
 * getDomain maps a host or URL to a loaded main domain, getDomainID maps it to that domain's id,
 * and getName maps an id back to the name.
 */
package com.quabevik.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import tv.quatevex.adv.LocalServer;

public class DomainTest {
	@Test
	public void loadAndLookUp() {
		SQL sql = LocalServer.sql();
		sql.execute("truncate domain");
		sql.execute("insert into domain values (1,'abc.com',1,0)");
		assertEquals("刷新成功", Domain.load(sql));

		sql.execute("truncate domain");
		sql.execute("insert into domain values (1,'abc.com',1,1),(2,'abc.net.cn',1,1),(3,'bbs.xyz.com',2,1)");
		assertEquals("刷新成功", Domain.load(sql));
		assertEquals("abc.com", Domain.getDomain("www.abc.com/index.html"));
		assertEquals("bbs.xyz.com", Domain.getDomain("bbs.xyz.com"));
		assertEquals("", Domain.getDomain("www.other.com"));
		// A subdomain resolves to the id of its loaded main domain, here abc.net.cn with id 2,
		// while an IP address and the unknown id 0 give 0 and an empty string.
		assertEquals(2, Domain.getDomainID("bbs.abc.net.cn"));
		assertEquals(0, Domain.getDomainID("192.0.2.1"));
		assertEquals("abc.net.cn", Domain.getName(2));
		assertEquals("", Domain.getName(0));

		// a reload that can't reach the database keeps the tables loaded before
		Domain.load("127.0.0.1", 1, "joyadv", "joyadv", "addata");
		assertEquals(2, Domain.getDomainID("bbs.abc.net.cn"));
		assertEquals("abc.net.cn", Domain.getName(2));
	}
}
