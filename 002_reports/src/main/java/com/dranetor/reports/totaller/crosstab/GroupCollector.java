package com.dranetor.reports.totaller.crosstab;

import java.util.ArrayList;
import java.util.List;

/** Collects the groups of a level as they are finished, in that order. */
public class GroupCollector {
	private final List groups = new ArrayList();

	public void collect(ChildEntry group)
	{
		groups.add(group);
	}

	public int getCount()
	{
		return groups.size();
	}

	public ChildEntry get(int index)
	{
		return (ChildEntry) groups.get(index);
	}
}
