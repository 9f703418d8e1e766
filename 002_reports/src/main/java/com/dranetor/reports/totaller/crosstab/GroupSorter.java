package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.value.FieldValue;

import java.util.Comparator;

/**
 * Orders groups for a top N: by their sort value, largest first; with compareGroupValues, groups
 * of equal sort value are then ordered by group value.
 */
public class GroupSorter implements Comparator {
	private boolean compareGroupValues;

	public void setCompareGroupValues(boolean compareGroupValues) {
		this.compareGroupValues = compareGroupValues;
	}

	public int compare(Object a, Object b) {
		return compare((ChildEntry) a, (ChildEntry) b);
	}

	public int compare(ChildEntry a, ChildEntry b) {
		int order = -compareValues(a.links.sortValue, b.links.sortValue);
		if (order == 0 && compareGroupValues) {
			order = compareValues(a.getGroupValue(), b.getGroupValue());
		}
		return order;
	}

	/** Null values come first. */
	static int compareValues(FieldValue x, FieldValue y) {
		if (x == null || y == null) {
			return x == y ? 0 : (x == null ? -1 : 1);
		}
		return x.compareTo(y, null);
	}
}
