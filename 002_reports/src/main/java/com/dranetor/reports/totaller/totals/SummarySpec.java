/*
 * Holds one summary as the totaller computes it: its summary field, the column its values fill and
 * how that column is sorted. SummaryEntry extends it through the protected constructor and answers
 * getField from its own summary field, so the field kept here stays null for those entries.
 */
package com.dranetor.reports.totaller.totals;

import com.dranetor.reports.reportdefinition.SummaryField2;
import com.dranetor.reports.totaller.data.FieldSummary;

/**
 * A summary of a group level as the totaller computes it: the summary field, the column its
 * values take and its sort state.
 */
public class SummarySpec extends FieldSummary {
    /** How the summary's column is sorted. */
    public static final class SortState {
        /**
         * These three instances are the only SortState values, since the constructor is private,
         * so states can be compared with ==; each one prints as its name.
         */
        public static final SortState NONE = new SortState("none");
        public static final SortState ASCENDING = new SortState("ascending");
        public static final SortState DESCENDING = new SortState("descending");

        private final String name;

        private SortState(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    private SummaryField2 field;
    /**
     * A new summary counts as unsorted until setSortState is called.
     */
    private SortState sortState = SortState.NONE;
    private int columnIndex;

    protected SummarySpec() {
    }

    public SummarySpec(SummaryField2 field, int columnIndex) {
        this.field = field;
        this.columnIndex = columnIndex;
    }

    public SummaryField2 getField() {
        return field;
    }

    public SortState getSortState() {
        return sortState;
    }

    public void setSortState(SortState sortState) {
        this.sortState = sortState;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    /**
     * The index is unboxed, so a null Integer throws NullPointerException.
     */
    public void setColumnIndex(Integer columnIndex) {
        this.columnIndex = columnIndex.intValue();
    }
}
