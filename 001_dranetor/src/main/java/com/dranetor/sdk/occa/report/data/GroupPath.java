package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelList;

/**
 * The position of a group instance: the index of the instance on each group level, outermost first.
 */
public class GroupPath extends ModelList<Number> implements IGroupPath {
	/** Reads the path from its text, the indexes separated by dashes, as "0-3-1"; "" is the empty path. */
	public void fromString(String text) {
		clear();
		for (String part : text.split("-")) {
			if (part.trim().length() > 0) {
				add(Integer.valueOf(part.trim()));
			}
		}
	}

	/** The indexes of the path, outermost first. */
	public int[] toIntArray() {
		int[] indexes = new int[size()];
		for (int i = 0; i < indexes.length; i++) {
			indexes[i] = get(i).intValue();
		}
		return indexes;
	}
}
