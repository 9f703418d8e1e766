package com.dranetor.reports.totaller.crosstab;

/** A node of the totals tree: a level whose totals are distributed (see TotalUpdater). */
public interface TotalNode extends LevelNode {
}
