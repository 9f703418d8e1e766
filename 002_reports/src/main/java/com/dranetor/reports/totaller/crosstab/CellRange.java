package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.IndexPath;

import java.util.ArrayList;
import java.util.List;

/**
 * A range of the group tree that also lists its cells: the first and last list entries it covers
 * and, per cell, the list it is in and its length in rows.
 */
public class CellRange extends GroupTreeRange {
	private final int first;
	private final int last;
	/** int[] {list index, length} per cell */
	private final List cells = new ArrayList();

	public CellRange(CrossTabGroupTree tree, int recordIndex, IndexPath path, int first, int last) {
		super(tree, recordIndex, path);
		this.first = first;
		this.last = last;
	}

	public void addCell(int listIndex, int length) {
		cells.add(new int[] { listIndex, length });
	}

	public boolean hasCells() {
		return !cells.isEmpty();
	}

	public int getCellCount() {
		return cells.size();
	}

	public int getCellIndex(int cell) {
		return ((int[]) cells.get(cell))[0];
	}

	public int getCellLength(int cell) {
		return ((int[]) cells.get(cell))[1];
	}

	public int getFirst() {
		return first;
	}

	public int getLast() {
		return last;
	}
}
