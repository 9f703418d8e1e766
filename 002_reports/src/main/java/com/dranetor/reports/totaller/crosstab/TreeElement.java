package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.reportdefinition.SubreportLink;
import com.dranetor.reports.reportdefinition.SummaryField2;
import com.dranetor.reports.totaller.CrossTabCursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of a cross-tab's group tree: a group (or the root) with the level it lies in, the level of
 * the groups inside it, its records (first record and count), its group value and its summary
 * values, plus the value grids computed for it.
 */
public class TreeElement {
	/** The level this node is a group of (null for the root). */
	protected GroupLevel parentLevel;
	/** The groups inside this node (null: none). */
	protected GroupLevel childLevel;
	protected FieldValue value;
	protected int firstRecord;
	protected int recordCount;
	private final Map summaries = new HashMap();
	private final List grids = new ArrayList();
	private String format;
	private boolean descending;
	private boolean repeating;
	private boolean visible = true;

	protected TreeElement(GroupLevel parentLevel, FieldValue value) {
		this.parentLevel = parentLevel;
		this.value = value;
	}

	public int getDepth() {
		int depth = 0;
		for (GroupLevel level = parentLevel; level != null && level.getParentRecord() != null; level = level.getParentRecord().getParentLevel()) {
			depth++;
		}
		return parentLevel == null ? 0 : depth + 1;
	}

	public GroupLevel getParentLevel() {
		return parentLevel;
	}

	public GroupLevel getChildLevel() {
		return childLevel;
	}

	public void setChildLevel(GroupLevel childLevel) {
		this.childLevel = childLevel;
	}

	public int getChildCount() {
		return childLevel == null ? 0 : childLevel.groupCount();
	}

	/** The position of the node in its level. */
	public int getIndex() {
		return parentLevel == null ? 0 : parentLevel.indexOf(this);
	}

	public int getFirstRecord() {
		return firstRecord;
	}

	/** The number of records of the group. */
	public int getCount() {
		return recordCount;
	}

	/** The number of groups inside (at least one column for the node itself). */
	public int getWidth() {
		return Math.max(1, getChildCount());
	}

	public boolean isEmpty() {
		return recordCount == 0;
	}

	public boolean isRepeating() {
		return repeating;
	}

	public void setRepeating(boolean repeating) {
		this.repeating = repeating;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public FieldValue getValue() {
		return value;
	}

	public String getName() {
		return value == null ? "" : value.toString();
	}

	/** The value a linked subreport gets from the node: its group value. */
	public FieldValue getFormulaValue(SubreportLink link) {
		return value;
	}

	/** 0 for the root, 1 for a group. */
	public int getType() {
		return parentLevel == null ? 0 : 1;
	}

	/** The record the node starts at. */
	public int getPosition() {
		return firstRecord;
	}

	/** The node's order among its siblings. */
	public int getOrder() {
		return getIndex();
	}

	/** The node that holds this one's records (the node itself). */
	public TreeElement getContainer() {
		return this;
	}

	/** Whether records may still be added: see ChildEntry.isOpen. */
	public boolean isPartial() {
		return false;
	}

	public void setFormat(String format, boolean descending, boolean emptyStrings) {
		this.format = format;
		this.descending = descending;
	}

	public NumericValue getSummaryValue(SummaryField2 summary) {
		return (NumericValue) summaries.get(summary);
	}

	public void setSummaryValue(SummaryField2 summary, NumericValue value) {
		summaries.put(summary, value);
	}

	/** Keeps a value grid computed for the node. */
	public void addGrid(CrossTabCursor grid) {
		grids.add(grid);
	}

	/** The number of grids of the node. */
	public int getBaseIndex() {
		return grids.size();
	}

	public CrossTabCursor getNodeAt(int index, boolean absolute) {
		return index >= 0 && index < grids.size() ? (CrossTabCursor) grids.get(index) : null;
	}

	/** The node's grid of the cross-tab (its first one), or null. */
	public CrossTabCursor resolve(CrossTabReportObject object) {
		return getNodeAt(0, true);
	}
}
