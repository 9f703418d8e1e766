package com.dranetor.reports.formatter.rcmwrappers;

import java.util.ArrayList;

/**
 * A pool of reusable wrappers: obtainObject hands out a released wrapper when there is one and
 * makes a new one with newInstance otherwise.
 */
public abstract class ObjectPool {
	private final ArrayList free = new ArrayList();

	protected abstract ContentObjectBase newInstance();

	protected ContentObjectBase obtainObject() {
		if (free.isEmpty()) {
			return newInstance();
		}
		return (ContentObjectBase) free.remove(free.size() - 1);
	}

	protected void releaseObject(ContentObjectBase object) {
		free.add(object);
	}
}
