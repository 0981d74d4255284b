/*
 * Subclasses CacheManager with a loadUnit that counts its calls and returns a unit only for keys
 * starting with known, to check that detail keeps a found unit, loads again on a miss, and that
 * status reports one pooled unit, three calls and one hit.
 */
package com.quabevik.util.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.quabevik.util.LDB;

public class CacheManagerTest {
	static class Units extends CacheManager {
		int loads;

		public void setDB(LDB db) {
		}

		public void load() {
		}

		public CacheUnit loadUnit(String key, int custop) {
			loads++;
			return key.startsWith("known") ? new CacheUnit() : null;
		}
	}

	@Test
	public void missLoadsHitIsCounted() {
		Units units = new Units();
		Object unit = units.detail("known1");
		// The second call for known1 returns the same object without calling loadUnit, which is
		// why loads ends at 2 after three detail calls.
		assertSame(unit, units.detail("known1"));
		assertNull(units.detail("other"));
		assertEquals(2, units.loads);
		assertTrue(units.status(), units.status().contains("pool=1,invoke=3,cache=1"));
	}
}
