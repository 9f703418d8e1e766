package com.dranetor.reports.totaller.totals;

import com.dranetor.reports.totaller.data.DataSource;
import com.dranetor.reports.totaller.layout.LevelLayout;

/** The totals of a group level: its layout and the store of its summary values. */
public interface LevelTotals {
    LevelLayout getGroupSpec();

    DataSource getTotalStore();
}
