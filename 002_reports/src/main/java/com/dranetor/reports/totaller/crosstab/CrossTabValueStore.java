package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.totaller.ChartValueGrid;
import com.dranetor.reports.totaller.CrossTabCursor;
import com.dranetor.reports.totaller.TotallerException;

import java.util.HashMap;
import java.util.Map;

/**
 * The value grids of a report's cross-tabs, kept per instance key (the instance's record) with
 * their places in the grid stream; a filter grid, when set, narrows what is looked up.
 */
public class CrossTabValueStore {
	private final ReportDefinition definition;
	/** key -> GridLocation */
	private final Map grids = new HashMap();
	private ChartValueGrid filter;
	private int version;

	private CrossTabValueStore(ReportDefinition definition) {
		this.definition = definition;
	}

	public static CrossTabValueStore create(ReportDefinition definition) {
		return new CrossTabValueStore(definition);
	}

	/** The grid kept for the key, or null. */
	public CrossTabCursor lookup(Object key) throws TotallerException {
		GridLocation location = (GridLocation) grids.get(key);
		return location == null ? null : location.grid;
	}

	/** Keeps the grid for the key; index and offset give its place in the grid stream (-1: none). */
	public void store(Object key, CrossTabCursor grid, int index, int offset) {
		grids.put(key, new GridLocation(grid, offset));
	}

	public void applyFilter(ChartValueGrid filter) {
		this.filter = filter;
	}

	public ChartValueGrid getFilter() {
		return filter;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getVersion() {
		return version;
	}

	/** Forgets the grids. */
	public void clear() {
		grids.clear();
	}

	public int size() {
		return grids.size();
	}
}
