package com.dranetor.cache;

/** Purges the expired entries of a cache once per timeout until it is told to stop. */
class CleanupThread extends Thread {
	private final ObjectCache cache;
	private final long timeout;
	private volatile boolean stopRequested = false;

	CleanupThread(ObjectCache cache, long timeout) {
		this.cache = cache;
		this.timeout = timeout;
	}

	void setStopRequested(boolean value) {
		stopRequested = value;
	}

	public void run() {
		while (!stopRequested) {
			try {
				Thread.sleep(timeout);
			}
			catch (InterruptedException e) {
				return;
			}
			if (!stopRequested) {
				cache.purge(false, true);
			}
		}
	}
}
