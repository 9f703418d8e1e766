package com.dranetor.reports.dataengine;

/** The base source an alert data source reads through: its ranges are those of the base's parameters. */
public class AlertDataSource
{
	private final DataSection base;

	AlertDataSource(DataSection base)
	{
		this.base = base;
	}

	public int getRangeCount()
	{
		return base.getParameters().getRangeCount();
	}
}
