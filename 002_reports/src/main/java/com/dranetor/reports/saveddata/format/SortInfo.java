package com.dranetor.reports.saveddata.format;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** The sorts of the saved records, in order, and how their strings compare. */
public class SortInfo {
	private final List entries = new ArrayList();
	private Comparator compareOptions;

	public int getEntryCount()
	{
		return entries.size();
	}

	public SortEntry getEntry(int index)
	{
		return (SortEntry) entries.get(index);
	}

	public void addEntry(SortEntry entry)
	{
		entries.add(entry);
	}

	/** How strings compare (null: by their natural order). */
	public Comparator getCompareOptions()
	{
		return compareOptions;
	}

	public void setCompareOptions(Comparator compareOptions)
	{
		this.compareOptions = compareOptions;
	}
}
