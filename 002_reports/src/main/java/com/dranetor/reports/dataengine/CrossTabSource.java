package com.dranetor.reports.dataengine;

/** Where a cross-tab's summary data comes from. */
interface CrossTabSource
{
}
