package com.dranetor.reports.totaller;


public class CrossTabTotals {

	// SectionObjectFormatter.java:256 formattedSection.setGroupTotal(info.getTotal());
	public Object getTotal()
	{
		return total;
	}

	private Object total;
}
