package com.dranetor.reports.reportdefinition;

/**
 * What graphics a report holds: ReportDefinition.collectGraphFlags notes whether there are charts
 * and maps.
 */
public class GraphicsFlags
{
	private boolean hasCharts;
	private boolean hasMaps;

	public void setHasCharts(boolean hasCharts)
	{
		this.hasCharts = hasCharts;
	}

	public void setHasMaps(boolean hasMaps)
	{
		this.hasMaps = hasMaps;
	}
}
