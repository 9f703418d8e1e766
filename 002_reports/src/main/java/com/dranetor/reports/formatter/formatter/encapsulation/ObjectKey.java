package com.dranetor.reports.formatter.formatter.encapsulation;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Numbers shared property objects for the stored form: the first add of an object gives it the
 * next index (0, 1, ...); later adds of an equal object keep that index. The objects written are
 * kept in index order; add(key, stored) writes a reduced copy in place of the key.
 */
public class ObjectKey {
	private final Map indices = new HashMap();
	private final List written = new ArrayList();
	private final Set objects = new AbstractSet() {
		public Iterator iterator() {
			return written.iterator();
		}

		public int size() {
			return written.size();
		}
	};

	public void add(Object key) {
		add(key, key);
	}

	public void add(Object key, Object stored) {
		if (!indices.containsKey(key)) {
			indices.put(key, new Integer(indices.size()));
			written.add(stored);
		}
	}

	/** The index of the key, null when it was never added. */
	public Integer getIndex(Object key) {
		return (Integer) indices.get(key);
	}

	/** The objects to write, in index order. */
	public Set getObjects() {
		return objects;
	}
}
