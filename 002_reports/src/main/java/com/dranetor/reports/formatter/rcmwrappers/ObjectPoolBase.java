package com.dranetor.reports.formatter.rcmwrappers;

import java.util.ArrayList;

/**
 * A pool of reusable content objects: obtain hands out a released object when there is one and
 * makes a new one with createObject otherwise.
 */
public abstract class ObjectPoolBase {
	private final ArrayList free = new ArrayList();

	protected abstract ContentObjectBase createObject();

	protected ContentObjectBase obtain() {
		if (free.isEmpty()) {
			return createObject();
		}
		return (ContentObjectBase) free.remove(free.size() - 1);
	}

	protected void release(ContentObjectBase object) {
		free.add(object);
	}
}
