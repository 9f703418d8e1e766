package com.dranetor.reports.totaller.crosstab;

/**
 * A branch of a header level of a cross-tab layout: the records start..end it covers, the number
 * of grid cells it spans and the level of the branches under it (null at the bottom).
 */
public class TreeBranch {
	private final int startIndex;
	private final int endIndex;
	private final int span;
	private final TreeLevel childLevel;

	public TreeBranch(int startIndex, int endIndex, int span, TreeLevel childLevel) {
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.span = span;
		this.childLevel = childLevel;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public int getSpan() {
		return span;
	}

	public TreeLevel getChildLevel() {
		return childLevel;
	}
}
