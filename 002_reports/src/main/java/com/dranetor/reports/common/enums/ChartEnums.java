package com.dranetor.reports.common.enums;

/** The choices a chart offers for its labels, grid lines, legend and number formats. */
public final class ChartEnums {
    private ChartEnums() {
    }

    /** What the data points of a chart are labelled with. */
    public enum DataLabelType {
        NONE, VALUE, LABEL, LABEL_AND_VALUE
    }

    /** Which grid lines an axis shows. */
    public enum GridLineType {
        NONE, MAJOR, MINOR, MAJOR_AND_MINOR
    }

    /** What the legend shows for each entry. */
    public enum LegendLabelType {
        NONE, AMOUNT, PERCENTAGE, CUSTOM
    }

    /** Where the legend stands. */
    public enum LegendPosition {
        RIGHT, LEFT, BOTTOM, CUSTOM
    }

    /** The number format of axis or data labels. */
    public enum NumberFormatType {
        PERCENT, DATE
    }
}
