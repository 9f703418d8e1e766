package com.dranetor.reports.totaller;

/** The totals of a cross-tab at a group path: its totals tree node. */
public class CrossTabTotals {
	private final CrossTabRange total;

	public CrossTabTotals(CrossTabRange total) {
		this.total = total;
	}

	public CrossTabRange getTotal() throws TotallerException {
		return total;
	}
}
