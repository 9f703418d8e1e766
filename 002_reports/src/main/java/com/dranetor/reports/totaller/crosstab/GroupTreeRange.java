package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.reportdefinition.SummaryField2;
import com.dranetor.reports.totaller.CrossTabCursor;
import com.dranetor.reports.totaller.CrossTabRange;
import com.dranetor.reports.totaller.TotallerException;

/**
 * A node of a cross-tab group tree seen through its summary records: the record (at recordIndex of
 * the level the path's depth names) gives where the group's rows lie; navigation goes by path.
 */
public class GroupTreeRange implements CrossTabRange {
	private final CrossTabGroupTree tree;
	private final int recordIndex;
	private final IndexPath path;
	private int offset;

	public GroupTreeRange(CrossTabGroupTree tree, int recordIndex, IndexPath path) {
		this.tree = tree;
		this.recordIndex = recordIndex;
		this.path = path;
	}

	private SummaryRecord record() {
		return tree.getGroup(getDepth()).getRecord(recordIndex);
	}

	public CrossTabRange getParent() {
		return getDepth() == 0 ? null : tree.createRangeFor(path.truncate(getDepth() - 1));
	}

	/** The groups below: as many as the next level has records within this group's rows. */
	public int getChildCount() {
		int count = 0;
		while (getChild(count) != null) {
			count++;
		}
		return count;
	}

	public CrossTabRange getChild(int index) {
		if (getDepth() + 1 >= tree.getFieldList().getLevelCount()) {
			return null;
		}
		IndexPath childPath = path.append(index);
		CrossTabRange child = tree.createRangeFor(childPath);
		return child != null && child.getPath().equals(childPath) ? child : null;
	}

	public CrossTabRange next() {
		if (getDepth() == 0) {
			return null;
		}
		CrossTabRange parent = getParent();
		return parent == null ? null : parent.getChild(path.getIndex(getDepth() - 1) + 1);
	}

	public int getDepth() {
		return path.getDepth();
	}

	public int getGroupLevel() {
		return getDepth();
	}

	public int getLevel() {
		return getDepth();
	}

	public IndexPath getPath() {
		return path;
	}

	public String getName() {
		try {
			return tree.getGroup(getDepth()).readSummary(recordIndex);
		} catch (TotallerException e) {
			return null;
		}
	}

	public String getLabel() {
		return getName();
	}

	public String getText() {
		return getName();
	}

	/** The group's value is its summary value at its level. */
	public FieldValue getValue() {
		try {
			return tree.getGroup(getDepth()).getSummaryValue(recordIndex);
		} catch (TotallerException e) {
			return null;
		}
	}

	public FieldValue getFieldValue(SummaryField2 summary) throws TotallerException {
		return tree.getGroup(getDepth()).getSummaryValue(recordIndex);
	}

	public int getStart(boolean relative) {
		int start = record().getStart();
		return relative ? start - offset : start;
	}

	public int getLength() {
		return record().getLength();
	}

	public int getEndIndex() {
		return getStart(false) + getLength() - 1;
	}

	public int getPosition() {
		return recordIndex;
	}

	public int getOffset() {
		return offset;
	}

	public void addOffset(int delta) {
		offset += delta;
	}

	public int getRecordNumber(boolean relative) {
		return relative ? recordIndex - offset : recordIndex;
	}

	public int getDataOffset(boolean relative) {
		return getStart(relative);
	}

	public int getRangeIndex(boolean relative) {
		return getRecordNumber(relative);
	}

	public boolean isBreakHeader() {
		return record().isBreakHeader();
	}

	/** The spilled grid of the group, if any. */
	public CrossTabCursor getCursor() {
		return null;
	}

	public CrossTabRange getSubRange(int mode) {
		return getChild(0);
	}
}
