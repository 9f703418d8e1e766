package com.dranetor.reports.totaller;

/** Keeps the value grids of a report's cross-tabs and charts; it is a totaller (a layout context's owner). */
public interface ValueGridManager extends Totaller
{
}
