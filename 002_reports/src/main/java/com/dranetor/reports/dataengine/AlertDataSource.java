package com.dranetor.reports.dataengine;


public class AlertDataSource {

	// DetailSection.java:539 return (p1 == null) ? 0 : p1.getRangeCount();
	public int getRangeCount()
	{
		return rangeCount;
	}

	private int rangeCount;
}
