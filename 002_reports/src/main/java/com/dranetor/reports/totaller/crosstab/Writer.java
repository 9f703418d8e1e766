package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.IndexPath;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects what a totals tree writes for a record: the group and record it stands on, the group
 * path, the record range (depth, start, count) and the headers, footers, chains and breaks written,
 * as text lines in order.
 */
public class Writer {
	private int groupIndex;
	private int recordIndex;
	private IndexPath levelIndexes;
	private int depth;
	private int start;
	private int count;
	private final List lines = new ArrayList();

	public void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}

	public int getGroupIndex() {
		return groupIndex;
	}

	public void setRecordIndex(int recordIndex) {
		this.recordIndex = recordIndex;
	}

	public int getRecordIndex() {
		return recordIndex;
	}

	public void setLevelIndexes(IndexPath levelIndexes) {
		this.levelIndexes = levelIndexes;
	}

	public IndexPath getLevelIndexes() {
		return levelIndexes;
	}

	public void setRecordRange(int depth, int start, int count) {
		this.depth = depth;
		this.start = start;
		this.count = count;
	}

	public void writeHeader(int level) {
		lines.add("header " + level);
	}

	public void writeFooter(int level) {
		lines.add("footer " + level);
	}

	/** Writes a chain entry (level, record) and returns the number of lines written. */
	public int writeChain(int level, int record) {
		lines.add("chain " + level + " " + record);
		return lines.size();
	}

	public int writeBreak(int level, boolean repeated) {
		lines.add("break " + level + (repeated ? " repeated" : ""));
		return lines.size();
	}

	public List getLines() {
		return lines;
	}
}
