package com.dranetor.reports.totaller;

/** Creates the cursors of a cross-tab's totals grid. */
public interface CrossTabCursorCreator
{
}
