package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.dataengine.TotallerDataSection;
import com.dranetor.reports.totaller.ChartValueGrid;
import com.dranetor.reports.totaller.layout.SummaryChart;

/** Builds the value grid a summary chart is drawn from. */
public final class ChartGridBuilder {
	private ChartGridBuilder() {
	}

	/** The chart reads the totals of its section: the section's totaller grid serves it. */
	public static ChartValueGrid build(SummaryChart chart, ChartValueGrid totaller, TotallerDataSection section) {
		return totaller;
	}
}
