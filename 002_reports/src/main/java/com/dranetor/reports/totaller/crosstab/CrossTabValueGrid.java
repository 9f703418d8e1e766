package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.totaller.ChartValueGrid;
import com.dranetor.reports.totaller.layout.FieldList;

/** The value grid of a cross-tab chart: its settings are the field list it totals. */
public abstract class CrossTabValueGrid implements ChartValueGrid
{
	public FieldList getSettings()
	{
		return getFieldList();
	}
}
