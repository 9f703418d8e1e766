package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.totaller.totals.LevelTotals;

/** A level of a cross-tab group tree whose totals are handed on to the level above. */
public interface LevelNode extends LevelTotals {
}
