package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.value.FieldValue;

/**
 * A repeating node of the group tree: its group is printed repeatCount times, each repeat taking
 * the node's rows again; sections and rows are counted from the node's first record.
 */
public class GroupTree extends TreeElement {
	private int repeatCount = 1;
	private int rowsPerRepeat = 1;

	public GroupTree(GroupLevel parentLevel, FieldValue value, int repeatCount) {
		super(parentLevel, value);
		this.repeatCount = Math.max(1, repeatCount);
		setRepeating(true);
	}

	public int getRepeatCount() {
		return repeatCount;
	}

	/** The number of rows one repeat takes. */
	public void setRowsPerRepeat(int rowsPerRepeat) {
		this.rowsPerRepeat = Math.max(1, rowsPerRepeat);
	}

	/** The repeat (section) the row at the offset from the first record lies in. */
	public int getSectionIndex(int offset) {
		return offset / rowsPerRepeat;
	}

	/** The row within its repeat of the row at the offset from the first record. */
	public int getRowIndex(int offset) {
		return offset % rowsPerRepeat;
	}
}
