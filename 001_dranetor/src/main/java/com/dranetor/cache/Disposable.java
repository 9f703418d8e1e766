package com.dranetor.cache;

/** A cached value that releases its resources when the cache drops it. */
public interface Disposable {
	/** Asked when the value has expired; false keeps it in the cache. */
	boolean isReadyToDispose();

	void dispose();
}
