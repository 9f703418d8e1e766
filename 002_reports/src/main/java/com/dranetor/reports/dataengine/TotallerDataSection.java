package com.dranetor.reports.dataengine;

import com.dranetor.reports.totaller.ChartValueGrid;

/** A data section whose totals are kept by a totaller. */
public interface TotallerDataSection
{
    ChartValueGrid getTotaller();
}
