package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.IndexPath;

/** A group path as a map key: two group paths are equal when their index paths are. */
public class GroupPath {
	private final IndexPath path;

	public GroupPath(IndexPath path) {
		this.path = path;
	}

	public IndexPath getIndexPath() {
		return path;
	}

	public boolean equals(Object other) {
		return other instanceof GroupPath && (path == null ? ((GroupPath) other).path == null : path.equals(((GroupPath) other).path));
	}

	public int hashCode() {
		return path == null ? 0 : path.hashCode();
	}
}
