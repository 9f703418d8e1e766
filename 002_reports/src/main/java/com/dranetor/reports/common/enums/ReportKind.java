package com.dranetor.reports.common.enums;

/**
 * The kind of a report, by code: 0 a report not laid out in columns (standard), 1 multi-column.
 * SetMultiColumnInfoCommand changes kind 0 to multiColumn and leaves kinds 1 and 2 as they are.
 */
public enum ReportKind {
    standard(0), multiColumn(1);

    private final int value;

    private ReportKind(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }
}
