package com.dranetor.reports.totaller.crosstab;

import java.util.ArrayList;
import java.util.List;

/**
 * The "others" group of a level kept to its top N: it collects the groups that were not kept
 * (their records count for it) and, unless detached, reports to the level's collector.
 */
public class GroupHeaderSection extends ChildEntry {
	private final List groups = new ArrayList();
	private int overflowCount;
	private GroupCollector collector;

	public GroupHeaderSection(GroupLevel level) {
		super(null, null, level);
	}

	/** The number of groups not kept. */
	public int getOverflowCount() {
		return overflowCount;
	}

	public void setOverflowCount(int overflowCount) {
		this.overflowCount = overflowCount;
	}

	public void addGroup(ChildEntry group) {
		groups.add(group);
		recordCount += group.getRecordCount();
	}

	/** The collector the group reports to; null: detached. */
	public void attachTo(GroupCollector collector) {
		this.collector = collector;
	}

	public GroupCollector getCollector() {
		return collector;
	}

	/** The last collected group while it is still open, else null. */
	public ChildEntry getOpenEntry() {
		if (groups.isEmpty()) {
			return null;
		}
		ChildEntry last = (ChildEntry) groups.get(groups.size() - 1);
		return last.isOpen() ? last : null;
	}
}
