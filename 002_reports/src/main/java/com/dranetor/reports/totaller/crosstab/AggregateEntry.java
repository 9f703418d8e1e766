package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.value.FieldValue;

import java.util.ArrayList;
import java.util.List;

/** A group standing for several groups of the same value that were merged: it holds them. */
public class AggregateEntry extends ChildEntry {
	private final List entries = new ArrayList();

	public AggregateEntry(FieldValue groupValue, FieldValue displayValue, GroupLevel group) {
		super(groupValue, displayValue, group);
	}

	public boolean isAggregate() {
		return true;
	}

	/** Adds a merged group: its records count for this one. */
	public void addEntry(ChildEntry entry) {
		entries.add(entry);
		recordCount += entry.getRecordCount();
	}

	public int getEntryCount() {
		return entries.size();
	}

	public ChildEntry getEntry(int index) {
		return (ChildEntry) entries.get(index);
	}
}
