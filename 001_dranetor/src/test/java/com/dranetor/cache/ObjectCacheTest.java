/*
 * Checks how ObjectCache purges entries by age. An entry whose config gives a max age of zero is
 * removed and disposed by purge, while a negative max age or no config keeps the entry. An expired
 * value that reports it is not ready to dispose stays through purge and is disposed only by clear.
 */
package com.dranetor.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ObjectCacheTest {

	/**
	 * A cache value that records whether dispose was called; ready is what it answers when asked
	 * if it may be disposed.
	 */
	static class Value implements Disposable {
		final boolean ready;
		boolean disposed;

		Value(boolean ready) {
			this.ready = ready;
		}

		public boolean isReadyToDispose() {
			return ready;
		}

		public void dispose() {
			disposed = true;
		}
	}

	/**
	 * A config with only the max age set; the tests use 0 for an entry that is already expired and
	 * -1 for one that is kept.
	 */
	private static CacheConfig maxAge(long minutes) {
		CacheConfig config = new CacheConfig();
		config.setMaxAge(minutes);
		return config;
	}

	@Test
	public void purgeDisposesExpiredEntriesAndKeepsOthers() {
		ObjectCache cache = new ObjectCache();
		Value expired = new Value(true);
		cache.put("expired", expired, maxAge(0));
		cache.put("never", "kept", maxAge(-1));
		cache.put("default", "kept too", null);

		cache.purge(false, true);

		assertNull(cache.get("expired"));
		assertTrue(expired.disposed);
		assertEquals("kept", cache.get("never"));
		assertEquals("kept too", cache.get("default"));
		cache.clear();
	}

	@Test
	public void expiredValueThatIsNotReadyStays() {
		ObjectCache cache = new ObjectCache();
		Value busy = new Value(false);
		cache.put("busy", busy, maxAge(0));

		cache.purge(false, true);

		assertSame(busy, cache.get("busy"));
		assertFalse(busy.disposed);
		// Unlike purge above, clear disposes the value even though it reported it was not ready.
		cache.clear();
		assertTrue(busy.disposed);
	}
}
