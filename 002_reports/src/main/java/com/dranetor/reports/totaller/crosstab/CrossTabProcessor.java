package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.totaller.TotallerException;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds a cross-tab's records to its totals tree: the records processed are numbered from the
 * start index on; the layouts built for them are kept in order (the last set one is current).
 */
public class CrossTabProcessor {
	private final Object dataContext;
	private CrossTabBase tree;
	private final List records = new ArrayList();
	private final List layouts = new ArrayList();
	private CrosstabLayout layout;
	private int startIndex;
	private int endIndex = -1;
	private boolean finished;

	private CrossTabProcessor(Object dataContext) {
		this.dataContext = dataContext;
	}

	/** A processor for the data context (the detail level the cross-tab totals). */
	public static CrossTabProcessor create(Object dataContext) {
		return new CrossTabProcessor(dataContext);
	}

	/** The tree the records go to; processing starts again. */
	public void attach(CrossTabBase tree) {
		this.tree = tree;
		records.clear();
		startIndex = 0;
		endIndex = -1;
		finished = false;
	}

	public CrossTabBase getTree() {
		return tree;
	}

	/** Takes the next record. */
	public void process(CellRange record, Object collector) throws TotallerException {
		records.add(record);
		endIndex = startIndex + records.size() - 1;
	}

	public int getStartIndex() {
		return startIndex;
	}

	/** The last record taken; startIndex - 1 before any. */
	public int getEndIndex() {
		return endIndex;
	}

	/** The layout the records are applied to. */
	public void apply(CrosstabLayout layout) {
		this.layout = layout;
	}

	public void addLayout(CrosstabLayout layout) {
		layouts.add(layout);
	}

	public void setLayout(CrosstabLayout layout) throws TotallerException {
		this.layout = layout;
	}

	public CrosstabLayout getLayout() {
		return layout;
	}

	public List getLayouts() {
		return layouts;
	}

	public void finish() throws TotallerException {
		finished = true;
	}

	public boolean isFinished() {
		return finished;
	}
}
