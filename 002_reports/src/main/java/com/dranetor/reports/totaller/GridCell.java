package com.dranetor.reports.totaller;

/** A value cell read from a saved cross-tab grid. */
public interface GridCell
{
}
