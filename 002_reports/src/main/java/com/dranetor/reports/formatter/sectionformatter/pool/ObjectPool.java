package com.dranetor.reports.formatter.sectionformatter.pool;

import java.util.ArrayList;

/** A pool of reusable objects: obtain hands out a released object when there is one, else a new one. */
public abstract class ObjectPool {
	private final ArrayList free = new ArrayList();

	protected abstract PoolObject createInstance();

	protected PoolObject obtain() {
		if (free.isEmpty()) {
			return createInstance();
		}
		return (PoolObject) free.remove(free.size() - 1);
	}

	protected void release(PoolObject object) {
		free.add(object);
	}
}
