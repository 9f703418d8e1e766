package com.dranetor.reports.totaller.crosstab;


public class CrossTabValueGrid {

	// DetailSection.java:109 gridHelper = new CrossTabGridHelper(grid.getContext(), ((CrossTabValueGrid)grid).getSettings());
	public Object getSettings()
	{
		return settings;
	}

	private Object settings;
}
