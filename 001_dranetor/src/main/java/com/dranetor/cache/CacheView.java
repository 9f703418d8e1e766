package com.dranetor.cache;

/** A view onto another cache: entries are read, stored and removed in that cache. */
class CacheView extends ObjectCache {
	private final ObjectCache cache;

	CacheView(ObjectCache cache) {
		this.cache = cache;
	}

	public void put(String key, Object obj, CacheConfig policy) {
		cache.put(key, obj, policy);
	}

	public Object get(String key) {
		return cache.get(key);
	}

	public void remove(String key) {
		cache.remove(key);
	}
}
