/*
 * Runs the SQL helper against the local database: execute reports success as a boolean, update
 * holds a statement until flush sends it, and a failing execute leaves the connection's count of
 * active statements unchanged.
 */
package com.quabevik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;

import org.junit.Test;

import com.mysql.jdbc.MySQLConnection;

import tv.quatevex.adv.LocalServer;

public class SQLTest {
	/**
	 * Counts rows through select; the result set has to be advanced once before getInt can read
	 * the single value.
	 */
	private static int count(SQL sql) throws Exception {
		ResultSet rs = sql.select("select count(*) from sql_test");
		rs.next();
		return rs.getInt(1);
	}

	@Test
	public void selectBufferedUpdateAndExecute() throws Exception {
		SQL sql = LocalServer.sql();
		assertTrue(sql.execute("create or replace table sql_test (id int)"));
		assertTrue(sql.execute("insert into sql_test values (1)"));
		sql.update("insert into sql_test values (2)");
		// Only the row written by execute is visible here; the row passed to update appears after
		// flush.
		assertEquals(1, count(sql));
		sql.flush();
		assertEquals(2, count(sql));
		assertFalse(sql.execute("insert into no_such_table values (1)"));
		// execute leaves no statement open
		int open = sql.con.unwrap(MySQLConnection.class).getActiveStatementCount();
		// One successful and one failing execute between the two readings, so a statement left
		// open by either path would raise the count.
		sql.execute("insert into sql_test values (3)");
		sql.execute("insert into no_such_table values (1)");
		assertEquals(open, sql.con.unwrap(MySQLConnection.class).getActiveStatementCount());
		sql.execute("drop table sql_test");
	}
}
