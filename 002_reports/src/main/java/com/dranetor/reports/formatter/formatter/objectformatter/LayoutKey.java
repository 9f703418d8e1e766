package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.dataengine.ObjectKey;

/**
 * The key of a grouped (container) layout: the section instance it lays out and the column it
 * starts in. Keys compare by both.
 */
final class LayoutKey {
	private final ObjectKey key;
	private final int column;

	LayoutKey(ObjectKey key, int column) {
		this.key = key;
		this.column = column;
	}

	public boolean equals(Object other) {
		if (!(other instanceof LayoutKey)) {
			return false;
		}
		LayoutKey o = (LayoutKey) other;
		return column == o.column && key.equals(o.key);
	}

	public int hashCode() {
		return key.hashCode() * 31 + column;
	}
}
