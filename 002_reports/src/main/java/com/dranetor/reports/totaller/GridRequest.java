package com.dranetor.reports.totaller;

import com.dranetor.reports.reportdefinition.CrossTabBase;

/** Asks for the value grid of a cross-tab at a place of the totals tree (two numbers locate it). */
public class GridRequest
{
	private final int first;
	private final int second;
	private final CrossTabBase reportObject;

	public GridRequest(int first, int second, CrossTabBase reportObject)
	{
		this.first = first;
		this.second = second;
		this.reportObject = reportObject;
	}

	public int getFirst()
	{
		return first;
	}

	public int getSecond()
	{
		return second;
	}

	public CrossTabBase getReportObject()
	{
		return reportObject;
	}

	public boolean equals(Object other)
	{
		if (!(other instanceof GridRequest))
			return false;
		GridRequest o = (GridRequest) other;
		return first == o.first && second == o.second && reportObject == o.reportObject;
	}

	public int hashCode()
	{
		return 31 * first + second + (reportObject == null ? 0 : System.identityHashCode(reportObject));
	}
}
