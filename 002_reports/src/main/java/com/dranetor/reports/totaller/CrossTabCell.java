package com.dranetor.reports.totaller;

/** A cell of a cross-tab's totals grid. */
public interface CrossTabCell
{
}
