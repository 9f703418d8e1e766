package com.dranetor.reports.totaller;


public class CrossTabTotals {

	public Object getTotal()
	{
		return total;
	}

	private Object total;
}
