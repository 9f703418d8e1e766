package com.dranetor.reports.totaller;

/** The totals of a cross-tab grid. */
public interface GridTotals
{
}
