package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.totaller.CrossTabRange;
import com.dranetor.reports.totaller.layout.FieldList;

/**
 * The summary data of a cross-tab as a tree (its root element) laid out by a field list; cursors
 * walk it by group path (one index per level, counted from the root).
 */
public class SummaryDataSource {
	private final FieldList fieldList;
	private final TreeElement root;

	public SummaryDataSource(FieldList fieldList, TreeElement root) {
		this.fieldList = fieldList;
		this.root = root;
	}

	public FieldList getFieldList() {
		return fieldList;
	}

	/** The element at the path, or null when the path leaves the tree. */
	TreeElement elementAt(IndexPath path) {
		TreeElement element = root;
		for (int i = 0; element != null && i < path.getDepth(); i++) {
			GroupLevel level = element.getChildLevel();
			int index = path.getIndex(i);
			element = (level == null || index < 0 || index >= level.groupCount()) ? null : level.nodeAt(index);
		}
		return element;
	}

	/** A cursor on the element at the path, or null. */
	public ReportTreeCursor getCursor(IndexPath path) {
		TreeElement element = elementAt(path);
		return element == null ? null : new ReportTreeCursor(this, element, path);
	}

	public CrossTabRange getRanges(IndexPath path) {
		return getCursor(path);
	}

	/** The node of the level (depth) at the index, under the first node of each level above. */
	public CrossTabRange getNode(int level, int index) {
		int[] indexes = new int[level];
		if (level > 0) {
			indexes[level - 1] = index;
		}
		return getCursor(new IndexPath(indexes));
	}

	/** The name of the group at the index of the first level. */
	public String getGroupName(int index) {
		GroupLevel level = root.getChildLevel();
		return level == null || index >= level.groupCount() ? null : level.nodeAt(index).getName();
	}
}
