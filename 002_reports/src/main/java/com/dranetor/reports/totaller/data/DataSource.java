package com.dranetor.reports.totaller.data;

import com.dranetor.reports.totaller.layout.LevelLayout;
import com.dranetor.reports.totaller.totals.LevelTotals;

import java.util.HashMap;
import java.util.Map;

/**
 * Where the summary values of each level of a cross-tab's totals tree lie: per level (ordinal)
 * the offset of its values and their length in bytes.
 */
public class DataSource {
	/** level ordinal -> offset */
	private final Map offsets = new HashMap();
	/** level ordinal -> length */
	private final Map lengths = new HashMap();
	/** summary index -> the level it is totalled in */
	private final Map parents = new HashMap();

	public void setLength(int level, int length) {
		lengths.put(new Integer(level), new Integer(length));
	}

	/** The length of the level's values; 0 when not set. */
	public int getLength(int level) {
		Integer length = (Integer) lengths.get(new Integer(level));
		return length == null ? 0 : length.intValue();
	}

	/** The offset of the level's values; -1 when not set. */
	public int getOffset(int level) {
		Integer offset = (Integer) offsets.get(new Integer(level));
		return offset == null ? -1 : offset.intValue();
	}

	/** The summary at the index of the child level is totalled in the parent level. */
	public void updateParent(int summaryIndex, LevelTotals child, LevelTotals parent) {
		parents.put(new Integer(summaryIndex), parent);
	}

	/** The level the summary at the index is totalled in; null when none was set. */
	public LevelTotals getParent(int summaryIndex) {
		return (LevelTotals) parents.get(new Integer(summaryIndex));
	}

	public void setOffset(LevelLayout level, int offset) {
		offsets.put(new Integer(level.getLevel()), new Integer(offset));
	}
}
