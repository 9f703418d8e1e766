package com.dranetor.reports.totaller;

/** Keeps the value grids of a report's cross-tabs and charts. */
public interface ValueGridManager
{
}
