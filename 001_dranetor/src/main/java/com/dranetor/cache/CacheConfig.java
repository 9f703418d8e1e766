package com.dranetor.cache;

/** How an object is kept in an ObjectCache: its size, its priority and its maximum age in minutes
  * (negative: never expires). */
public class CacheConfig {
	private int size      = 0;
	private int priority  = 0;
	private long maxAge   = 0;

	public int getSize() {
		return size;
	}

	public int getPriority() {
		return priority;
	}

	public long getMaxAge() {
		return maxAge;
	}

	public void setMaxAge(long value) {
		maxAge = value;
	}
}
