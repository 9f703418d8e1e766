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

    /** The number format of axis or data labels; its position is the code the chart renderer takes. */
    public enum NumberFormatType {
        NO_DECIMAL, ONE_DECIMAL, TWO_DECIMAL, CURRENCY_NO_DECIMAL, CURRENCY_TWO_DECIMAL,
        PERCENT_NO_DECIMAL, PERCENT_ONE_DECIMAL, PERCENT_TWO_DECIMAL, CUSTOM,
        THOUSANDS_NO_DECIMAL, MILLIONS_NO_DECIMAL, CURRENCY_THOUSANDS, CURRENCY_MILLIONS, DATE;

        /** The format a percentage chart gives its value axis. */
        public static final NumberFormatType PERCENT = PERCENT_NO_DECIMAL;
    }
}
